package com.syvobex.kinderparents.model.lessonplan

data class LocalLessonPlanModel(
    val studentId: String,
    val lessonPlanDate: String,
    val isCompleted: Boolean,
    val isSynced: Boolean,
    val updatedOn: Long?,
    val lessonPlanData: String?
) {
    /**
     * This is declared in the body, so it is left out of equals, hashCode, copy and toString. Two
     * rows that differ only by id compare equal.
     */
    var id: Int = 0
}
