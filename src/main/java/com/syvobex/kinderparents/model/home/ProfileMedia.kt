/*
 * Describes one media item with its full and thumbnail URLs, nested in Profile under the
 * "ProfileMedia" key.
 */
package com.syvobex.kinderparents.model.home

import com.google.gson.annotations.SerializedName

data class ProfileMedia(
    @SerializedName("MediaId")
    val mediaId: String? = null,
    @SerializedName("ThumbnailUrl")
    val thumbnailUrl: String? = null,
    @SerializedName("MediaEntityTypeId")
    val mediaEntityTypeId: Int? = null,
    @SerializedName("Url")
    val url: String? = null,
)
