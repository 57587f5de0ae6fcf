/*
 * Maps one media item from JSON through Gson, keeping the ids and URLs as strings.
 */
package com.syvobex.kinderparents.model.message

import com.google.gson.annotations.SerializedName

/**
 * Each property defaults to null when its key is missing.
 */
data class NoteMedia(
    @SerializedName("MediaId")
    val mediaId: String? = null,

    @SerializedName("ThumbnailUrl")
    val thumbnailUrl: String? = null,

    @SerializedName("MediaEntityTypeId")
    val mediaEntityTypeId: Int? = null,

    @SerializedName("Url")
    val url: String? = null
)
