/*
 * Gson-mapped media reference: an id, a Url, a ThumbnailUrl and an Int entity type, all null when
 * absent.
 */
package com.syvobex.kinderparents.model.message.PickUpDrop

import com.google.gson.annotations.SerializedName

data class ProfileMedia(

	@SerializedName("MediaId")
	val mediaId: String? = null,

	@SerializedName("ThumbnailUrl")
	val thumbnailUrl: String? = null,

	@SerializedName("MediaEntityTypeId")
	val mediaEntityTypeId: Int? = null,

	@SerializedName("Url")
	val url: String? = null
)
