/*
 * Holds one log entry for a lesson plan schedule, tied to that schedule through
 * LessonPlanScheduleId.
 */
package com.syvobex.kinderparents.model.home

import com.google.gson.annotations.SerializedName

data class ScheduleLogDetail(
    @SerializedName("LessonPlanScheduleLogId")
    val lessonPlanScheduleLogId: String? = null,
    @SerializedName("Description")
    val description: String? = null,
    @SerializedName("MaterialUsed")
    val materialUsed: Any? = null,
    @SerializedName("Objectives")
    val objectives: String? = null,
    @SerializedName("LessonPlanScheduleId")
    val lessonPlanScheduleId: String? = null,
)
