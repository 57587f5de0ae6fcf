/*
 * Describes how an activity is shown: its name, colour code and image URLs, decoded by Gson from
 * the matching JSON keys.
 */
package com.syvobex.kinderparents.model.home

import com.google.gson.annotations.SerializedName

/**
 * imageName and imageUrl are private, so other code reads only the id, PNG URL, colour code and
 * name.
 */
data class ActivityDetail(

	@SerializedName("ImageName")
	private val imageName: String? = null,

	@SerializedName("LessonPlanActivityId")
	val lessonPlanActivityId: Int? = null,

	@SerializedName("ImageUrl")
	private val imageUrl: String? = null,

	@SerializedName("PNGImageUrl")
	val pNGImageUrl: String? = null,

	@SerializedName("ColorCode")
	val colorCode: String? = null,

	@SerializedName("Name")
	val name: String? = null
)
