/*
 * Carries a contact's email, mobile, names and notification flags, each read by Gson from its
 * annotated key and null when absent.
 */
package com.syvobex.kinderparents.model.message.PickUpDrop

import com.google.gson.annotations.SerializedName

/**
 * Private properties cannot be read outside the class, but Gson still fills them and data class
 * equality still compares them.
 */
data class ContactDetail(
    @SerializedName("Email") val email: String? = null,
    @SerializedName("FirstName") private val firstName: String? = null,
    @SerializedName("LastName") private val lastName: String? = null,
    @SerializedName("MobileNotification") val mobileNotification: Boolean? = null,
    @SerializedName("GroupPractice") private val groupPractice: Any? = null,
    @SerializedName("MiddleName") private val middleName: String? = null,
    @SerializedName("EmailNotification") val emailNotification: Boolean? = null,
    @SerializedName("AddressId") private val addressId: String? = null,
    @SerializedName("Mobile") val mobile: String? = null,
    @SerializedName("ContactDetailId") val contactDetailId: String? = null
)
