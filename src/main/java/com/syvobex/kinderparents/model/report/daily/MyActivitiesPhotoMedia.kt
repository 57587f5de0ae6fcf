/*
 * Carries the media record of an activity photo, where only the full url is readable from outside.
 */
package com.syvobex.kinderparents.model.report.daily

import com.google.gson.annotations.SerializedName

/**
 * The ThumbnailUrl and type ids are parsed but private, so a thumbnail is not available to callers
 * here.
 */
data class MyActivitiesPhotoMedia(

	@field:SerializedName("MediaTypeId")
	private val mediaTypeId: Int? = null,

	@field:SerializedName("MediaId")
	private val mediaId: String? = null,

	@field:SerializedName("Url")
	val url: String? = null,

	@field:SerializedName("ThumbnailUrl")
	private val ThumbnailUrl: String? = null,

	@field:SerializedName("MediaEntityTypeId")
	private val mediaEntityTypeId: Int? = null
)
