/*
 * Records one quiet-time span with its start, end, duration and sleep quality text, all read as
 * strings from JSON.
 */
package com.syvobex.kinderparents.model.report.daily

import com.google.gson.annotations.SerializedName

/**
 * Duration arrives as a ready string, so nothing here computes it from startTime and endTime.
 */
data class QuietTimeItem(

	@SerializedName("EndTime")
	val endTime: String? = null,

	@SerializedName("QualityOfSleepId")
	private val qualityOfSleepId: Int? = null,

	@SerializedName("StartTime")
	val startTime: String? = null,

	@SerializedName("QualityOfSleep")
	val qualityOfSleep: String? = null,

	@SerializedName("StudentQuietTimeId")
	private val studentQuietTimeId: String? = null,

	@SerializedName("Duration")
	val duration: String? = null
)
