/*
 * Top-level notification message parsed by Gson. It wraps the Data payload together with a title,
 * message text, school ID and a numeric notification field.
 */
package com.syvobex.kinderparents.model.fcm

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * All fields default to null. roleGroupId and userId are private and reach callers only through
 * toString and equality.
 */
data class NotificationModel(
    @Expose
    @SerializedName("RoleGroupId")
    private val roleGroupId: Int? = null,

    @Expose
    @SerializedName("notification")
    val notification: Int? = null,

    @Expose
    @SerializedName("data")
    val data: Data? = null,

    @Expose
    @SerializedName("UserId")
    private val userId: String? = null,

    @Expose
    @SerializedName("titlemessage")
    val titlemessage: String? = null,

    @Expose
    @SerializedName("message")
    val message: String? = null,

    @Expose
    @SerializedName("SchoolId")
    val schoolId: String? = null
)
