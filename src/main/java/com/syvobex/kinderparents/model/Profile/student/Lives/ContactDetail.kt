/*
 * Holds a person's contact data parsed from JSON, with an Address and possibly another
 * ContactDetail nested inside it.
 */
package com.syvobex.kinderparents.model.profile.student.Lives

import com.google.gson.annotations.SerializedName

/**
 * contactDetail has this same type, so a nested "ContactDetail" object is parsed recursively and
 * the chain ends wherever the JSON stops nesting. addressId and address are separate keys, and
 * nothing here keeps them in step.
 */
data class ContactDetail(
    @SerializedName("ContactDetail")
    val contactDetail: ContactDetail? = null,
    @SerializedName("Address")
    val address: Address? = null,
    @SerializedName("Email")
    val email: String? = null,
    @SerializedName("FirstName")
    val firstName: String? = null,
    @SerializedName("LastName")
    val lastName: String? = null,
    @SerializedName("MobileNotification")
    val mobileNotification: Boolean? = null,
    @SerializedName("GroupPractice")
    val groupPractice: Any? = null,
    @SerializedName("MiddleName")
    val middleName: String? = null,
    @SerializedName("EmailNotification")
    val emailNotification: Boolean? = null,
    @SerializedName("AddressId")
    val addressId: String? = null,
    @SerializedName("Mobile")
    val mobile: String? = null,
    @SerializedName("ContactDetailId")
    val contactDetailId: String? = null
)
