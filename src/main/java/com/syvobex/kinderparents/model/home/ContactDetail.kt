/*
 * Holds one contact's email, mobile, names, notification flags and ids, filled by Gson from the
 * JSON keys named in each @SerializedName annotation.
 */
package com.syvobex.kinderparents.model.home

import com.google.gson.annotations.SerializedName

/**
 * Every parameter defaults to null, so Kotlin also emits a no-argument constructor. Gson can build
 * through it, and any key missing from the JSON stays null.
 */
data class ContactDetail (
    
    @SerializedName("Email")
    var email: String? = null,

    @SerializedName("FirstName")
    private val firstName: String? = null,

    @SerializedName("LastName")
    private val lastName: String? = null,

    @SerializedName("MobileNotification")
    var mobileNotification: Boolean? = null,

    @SerializedName("GroupPractice")
    private val groupPractice: String? = null,

    @SerializedName("MiddleName")
    private val middleName: String? = null,

    @SerializedName("EmailNotification")
    var emailNotification: Boolean? = null,

    @SerializedName("AddressId")
    private val addressId: String? = null,

    @SerializedName("Mobile")
    var mobile: String? = null,

    @SerializedName("ContactDetailId")
    private val contactDetailId: String? = null
)
