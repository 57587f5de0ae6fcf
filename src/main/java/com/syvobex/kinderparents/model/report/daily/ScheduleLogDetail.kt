/*
 * Holds the lesson log text for an activity: its description, materials used and objectives, with
 * the log and schedule ids kept private.
 */
package com.syvobex.kinderparents.model.report.daily

import com.google.gson.annotations.SerializedName

/**
 * description is a var, so it alone can be changed after parsing, while the other fields stay
 * fixed.
 */
data class ScheduleLogDetail(

	@SerializedName("LessonPlanScheduleLogId")
	private val lessonPlanScheduleLogId: String? = null,

	@SerializedName("Description")
	var description: String? = null,

	@SerializedName("MaterialUsed")
	val materialUsed: String? = null,

	@SerializedName("Objectives")
	val objectives: String? = null,

	@SerializedName("LessonPlanScheduleId")
	private val lessonPlanScheduleId: String? = null
)
