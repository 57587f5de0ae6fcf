/*
 * Gson model for the ProfileMedia object of UnScheduleMessageData, holding a media id, an entity
 * type id, a file name, and full and thumbnail URLs.
 */
package com.syvobex.kinderparents.model.nfcDialog.CheckInOutUnScheduleMessage

import com.google.gson.annotations.SerializedName

data class ProfileMedia(
    @SerializedName("FileName")
    private var fileName: String,
    @SerializedName("MediaEntityTypeId")
    private var mediaEntityTypeId: Int,
    @SerializedName("MediaId")
    private var mediaId: String,
    @SerializedName("ThumbnailUrl")
    private var thumbnailUrl: String,
    @SerializedName("Url")
    private var url: String
)
