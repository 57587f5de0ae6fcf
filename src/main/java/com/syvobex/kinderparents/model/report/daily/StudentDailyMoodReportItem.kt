/*
 * Carries one mood entry of a daily report, filled by Gson from the named JSON keys; only moodName
 * and pNGEmogiUrl are readable outside.
 */
package com.syvobex.kinderparents.model.report.daily

import com.google.gson.annotations.SerializedName

data class StudentDailyMoodReportItem(

	@SerializedName("StudentDailyMoodReportId")
	private val studentDailyMoodReportId: String? = null,

	@SerializedName("MoodId")
	private val moodId: Int? = null,

	@SerializedName("EmogiUrl")
	private val emogiUrl: String? = null,

	@SerializedName("MoodName")
	val moodName: String? = null,

	@SerializedName("PNGEmogiUrl")
	val pNGEmogiUrl: String? = null
)
