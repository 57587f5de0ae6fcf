/*
 * Describes one media item read by Gson from JSON: its ids, numeric type codes, and full and
 * thumbnail URLs.
 */
package com.syvobex.kinderparents.model.home

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable, so absent keys read as null.
 */
data class Media(
    @SerializedName("MediaTypeId")
    val mediaTypeId: Int? = null,
    @SerializedName("MediaId")
    val mediaId: String? = null,
    @SerializedName("ThumbnailUrl")
    val thumbnailUrl: String? = null,
    @SerializedName("MediaEntityTypeId")
    val mediaEntityTypeId: Int? = null,
    @SerializedName("Url")
    val url: String? = null
)
