/*
 * Holds one activity decoded by Gson, carrying image URLs, a color code and a name; every field
 * defaults to null.
 */
package com.syvobex.kinderparents.model.report.daily

import com.google.gson.annotations.SerializedName

/**
 * Only lessonPlanActivityId is a var, reassignable after decoding.
 */
data class ActivityDetail(
	@field:SerializedName("ImageName")
	val imageName: String? = null,

	@field:SerializedName("LessonPlanActivityId")
	var lessonPlanActivityId: Int? = null,

	@field:SerializedName("ImageUrl")
	val imageUrl: String? = null,

	@field:SerializedName("PNGImageUrl")
	val pNGImageUrl: String? = null,

	@field:SerializedName("ColorCode")
	val colorCode: String? = null,

	@field:SerializedName("Name")
	val name: String? = null
)
