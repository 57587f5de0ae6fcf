/*
 * Room row caching one student's lesson plan text for a date, with completion and sync flags.
 */
package com.syvobex.kinderparents.model.lessonplan

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "local_lesson_plan_model")
data class LocalLessonPlanModel(
    @ColumnInfo(name = "student_id") val studentId: String,
    @ColumnInfo(name = "date") val lessonPlanDate: String,
    val isCompleted: Boolean,
    val isSynced: Boolean,
    val updatedOn: Long?,
    val lessonPlanData: String?
) {
    /**
     * Left at 0 so Room assigns a new id on insert.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0
}
