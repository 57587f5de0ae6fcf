/*
 * Room row holding one student's lunch menu text for a date, plus completion and sync flags.
 */
package com.syvobex.kinderparents.model.lunchmenu

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "local_lunch_menu_model")
data class LocalLunchMenuModel(
    @ColumnInfo(name = "student_id") val studentId: String,
    @ColumnInfo(name = "date") val lunchMenuDate: String,
    val isCompleted: Boolean,
    val isSynced: Boolean,
    val updatedOn: Long?,
    val lunchMenuData: String?
) {
    /**
     * Zero means Room generates the id on insert.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0
}
