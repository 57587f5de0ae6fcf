/*
 * Describes one activity in a daily report by tying its photos, start time, schedule log and
 * activity detail together under their JSON keys.
 */
package com.syvobex.kinderparents.model.report.daily

import com.google.gson.annotations.SerializedName

/**
 * Private fields such as EndTime and ClassroomName are still filled by Gson and count in equals,
 * hashCode and toString, though callers cannot read them.
 */
data class MyActivities(

    @field:SerializedName("Photos")
    val photos: List<MyActivitiesPhoto>? = null,

    @field:SerializedName("EndTime")
    private val endTime: String? = null,

    @field:SerializedName("ClassroomName")
    private val classroomName: String? = null,

    @field:SerializedName("StartTime")
    val startTime: String? = null,

    @field:SerializedName("ScheduleLogDetail")
    val scheduleLogDetail: ScheduleLogDetail? = null,

    @field:SerializedName("ActivityDetail")
    val activityDetail: ActivityDetail? = null
)
