/*
 * Gson maps a logo's media JSON into the same four private fields ImageMedia has, so nothing is
 * readable from outside.
 */
package com.syvobex.kinderparents.model.switchschool

import com.google.gson.annotations.SerializedName

data class LogoMedia(

	@SerializedName("MediaId")
	private val mediaId: String? = null,

	@SerializedName("ThumbnailUrl")
	private val thumbnailUrl: String? = null,

	@SerializedName("MediaEntityTypeId")
	private val mediaEntityTypeId: Int? = null,

	@SerializedName("Url")
	private val url: String? = null
)
