/*
 * Links one student photo to its media record; callers reach the image only through media, because
 * the ids and capture time are private.
 */
package com.syvobex.kinderparents.model.report.daily

import com.google.gson.annotations.SerializedName

/**
 * The list in MyActivities.photos holds these, so the URL path for display is activity, then
 * photo, then media.
 */
data class MyActivitiesPhoto(

	@field:SerializedName("StudentMediaId")
	private val studentMediaId: String? = null,

	@field:SerializedName("LessonPlanScheduleId")
	private val lessonPlanScheduleId: String? = null,

	@field:SerializedName("StudentId")
	private val studentId: String? = null,

	@field:SerializedName("MediaCapturedTime")
	private val mediaCapturedTime: String? = null,

	@field:SerializedName("Media")
	val media: MyActivitiesPhotoMedia? = null
)
