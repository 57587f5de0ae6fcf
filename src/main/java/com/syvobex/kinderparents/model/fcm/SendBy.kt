/*
 * Describes who sent a notification message; it is nested inside the private sendBy field of Data.
 */
package com.syvobex.kinderparents.model.fcm

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * All fields are private and nullable, so callers read none of them directly. roleGroupId and
 * middleName are typed Any and take whatever JSON shape arrives.
 */
data class SendBy(
    @Expose
    @SerializedName("RoleGroupId")
    private val roleGroupId: Any? = null,

    @Expose
    @SerializedName("UserName")
    private val userName: String? = null,

    @Expose
    @SerializedName("UserId")
    private val userId: String? = null,

    @Expose
    @SerializedName("FirstName")
    private val firstName: String? = null,

    @Expose
    @SerializedName("LastName")
    private val lastName: String? = null,

    @Expose
    @SerializedName("Emails")
    private val emails: String? = null,

    @Expose
    @SerializedName("MiddleName")
    private val middleName: Any? = null
)
