/*
 * Gson maps one media JSON object here; only the thumbnail and full URLs are public, while the id
 * and type stay private.
 */
package com.syvobex.kinderparents.model.report.reportsdetails

import com.google.gson.annotations.SerializedName

data class ProfileMedia(

	@SerializedName("MediaId")
	private val mediaId: String? = null,

	@SerializedName("ThumbnailUrl")
	val thumbnailUrl: String? = null,

	@SerializedName("MediaEntityTypeId")
	private val mediaEntityTypeId: Int? = null,

	@SerializedName("Url")
	val url: String? = null
)
