/*
 * Holds one media entry as Gson reads it, with ids, type ids, a full address and a thumbnail
 * address.
 */
package com.syvobex.kinderparents.model.photos

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every field defaults to null, so a key missing from the JSON leaves that field null.
 */
data class Media(

    @field:SerializedName("MediaTypeId")
    val mediaTypeId: Int ?= null,

    @field:SerializedName("MediaId")
    val mediaId: String ?= null,

    @field:SerializedName("ThumbnailUrl")
    val thumbnailUrl: String ?= null,

    @field:SerializedName("MediaEntityTypeId")
    val mediaEntityTypeId: Int ?= null,

    @field:SerializedName("Url")
    val url: String ?= null
) : Serializable
