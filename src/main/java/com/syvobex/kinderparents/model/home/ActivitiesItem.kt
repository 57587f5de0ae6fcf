/*
 * Holds one scheduled activity as Gson reads it from JSON keys such as StartTime and
 * ActivityDetail, plus two mutable progress flags.
 */
package com.syvobex.kinderparents.model.home

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor and absent keys stay
 * null or false. The private fields have no accessor here.
 */
data class ActivitiesItem(

	@SerializedName("Photos")
	private val photos: Any? = null,

	@SerializedName("EndTime")
	private val endTime: String? = null,

	@SerializedName("ClassroomName")
	private val classroomName: Any? = null,

	@SerializedName("StartTime")
	val startTime: String? = null,

	@SerializedName("ScheduleLogDetail")
	private val scheduleLogDetail: ScheduleLogDetail? = null,

	@SerializedName("ActivityDetail")
	val activityDetail: ActivityDetail? = null,

	var showStartProgress : Boolean = false,
	var showEndProgress : Boolean = false
)
