/*
 * Holds one day's lesson plan for a student and classroom, read by Gson from capitalized JSON
 * keys.
 */
package com.syvobex.kinderparents.model.home

import com.google.gson.annotations.SerializedName

/**
 * If the Activities key is missing, activities stays an empty list rather than null.
 */
data class LessonPlanDetail(
    @SerializedName("Activities")
    val activities: ArrayList<ActivitiesItem> = arrayListOf(),
    @SerializedName("Day") val day: String? = null,
    @SerializedName("Date") val date: String? = null,
    @SerializedName("StudentId") val studentId: String? = null,
    @SerializedName("ClassroomId") val classroomId: String? = null
)
