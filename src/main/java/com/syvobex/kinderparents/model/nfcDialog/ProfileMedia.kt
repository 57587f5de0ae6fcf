/*
 * Holds the media record attached to a student; only the thumbnail address is public, and the
 * other fields stay private.
 */
package com.syvobex.kinderparents.model.nfcDialog

import com.google.gson.annotations.SerializedName

/**
 * File name is typed Any, so Gson stores whatever JSON value arrives there, such as a string or a
 * map.
 */
data class ProfileMedia(

	@field:SerializedName("FileName")
	private val fileName: Any,

	@field:SerializedName("MediaEntityTypeId")
	private val mediaEntityTypeId: Int,

	@field:SerializedName("MediaId")
	private val mediaId: String,

	@field:SerializedName("ThumbnailUrl")
	val thumbnailUrl: String,

	@field:SerializedName("Url")
	private val url: String
)
