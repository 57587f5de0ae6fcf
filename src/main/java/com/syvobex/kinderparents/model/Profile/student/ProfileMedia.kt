/*
 * Holds one media record's id, full and thumbnail URLs and entity type number, mapped from JSON
 * keys by Gson.
 */
package com.syvobex.kinderparents.model.profile.student

import com.google.gson.annotations.SerializedName

data class ProfileMedia(
    @SerializedName("MediaId")
    val mediaId: String?,

    @SerializedName("Url")
    val url: String?,

    @SerializedName("ThumbnailUrl")
    val thumbnailUrl: String?,

    @SerializedName("MediaEntityTypeId")
    val mediaEntityTypeId: Int?
)
