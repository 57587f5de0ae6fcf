/*
 * Links one student media record to its Media, capture time, caption, classroom and
 * StudentDetails, as Gson reads them from JSON.
 */
package com.syvobex.kinderparents.model.home

import com.google.gson.annotations.SerializedName

/**
 * caption is Any?, so Gson fills it with whatever JSON value arrives, and callers must check its
 * type.
 */
data class MediaDetailItem(
    @SerializedName("StudentMediaId") val studentMediaId: String? = null,
    @SerializedName("Media") val media: Media? = null,
    @SerializedName("MediaCapturedTime") val mediaCapturedTime: String? = null,
    @SerializedName("Caption") val caption: Any? = null,
    @SerializedName("ClassroomId") val classroomId: String? = null,
    @SerializedName("StudentDetails") val studentDetails: StudentDetails? = null
)
