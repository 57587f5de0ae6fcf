/*
 * Holds the fields Gson reads for a photo notification: student, media, classroom and family ids,
 * names and a date.
 */
package com.syvobex.kinderparents.model.photos

import com.google.gson.annotations.SerializedName

/**
 * Classroom name, family id and classroom id are private, so Gson still fills them but Kotlin
 * callers cannot read them.
 */
data class PhotosNotificationDialogResponse(

    @SerializedName("MediaTypeId")
    val mediaTypeId: Int?= null,

    @SerializedName("ClassroomName")
    private val classroomName: String?= null,

    @SerializedName("FamilyId")
    private val familyId: String?= null,

    @SerializedName("StudentMediaId")
    val studentMediaId: String?= null,

    @SerializedName("StudentName")
    val studentName: String?= null,

    @SerializedName("Date")
    val date: String?= null,

    @SerializedName("ClassroomId")
    private val classroomId: String?= null,

    @SerializedName("StudentId")
    val studentId: String?= null
)
