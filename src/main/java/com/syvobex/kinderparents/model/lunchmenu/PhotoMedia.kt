/*
 * Holds one media item read by Gson: an id, full and thumbnail URLs, and an integer entity type.
 * Every field is nullable, so absent keys simply stay null.
 */
package com.syvobex.kinderparents.model.lunchmenu

import com.google.gson.annotations.SerializedName

data class PhotoMedia(

	@field:SerializedName("MediaId")
	val mediaId: String? = null,

	@field:SerializedName("ThumbnailUrl")
	val thumbnailUrl: String? = null,

	@field:SerializedName("MediaEntityTypeId")
	val mediaEntityTypeId: Int? = null,

	@field:SerializedName("Url")
	val url: String? = null
)
