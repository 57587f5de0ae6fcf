/*
 * Describes one media item of a daily report as read by Gson; only thumbnailUrl is readable, other
 * keys stay private.
 */
package com.syvobex.kinderparents.model.report.daily

import com.google.gson.annotations.SerializedName

data class StudentMedia(

	@SerializedName("MediaId")
	private val mediaId: String? = null,

	@SerializedName("ThumbnailUrl")
	val thumbnailUrl: String? = null,

	@SerializedName("MediaEntityTypeId")
	private val mediaEntityTypeId: Int? = null,

	@SerializedName("Url")
	private val url: String? = null
)
