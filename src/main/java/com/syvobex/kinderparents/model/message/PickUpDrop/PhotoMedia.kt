/*
 * Describes one photo media item from JSON; the String properties default to an empty string when
 * a key is missing, and only url is public.
 */
package com.syvobex.kinderparents.model.message.PickUpDrop

import com.google.gson.annotations.SerializedName

data class PhotoMedia(
    @SerializedName("MediaId") private val mediaId: String = "",
    @SerializedName("ThumbnailUrl") private val thumbnailUrl: String = "",
    @SerializedName("MediaEntityTypeId") private val mediaEntityTypeId: Int? = null,
    @SerializedName("Url") val url: String = ""
)
