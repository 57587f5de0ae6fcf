/*
 * Holds a contact's names, email, mobile number and notification choices as Gson reads them from
 * JSON under the SerializedName keys.
 */
package com.syvobex.kinderparents.model.Profile.Contact

import com.google.gson.annotations.SerializedName

/**
 * The notification flags are Boolean?, so a missing key stays null, and callers must treat that
 * apart from false; addressId is only a string and holds no Address object.
 */
data class ContactDetail(

	@field:SerializedName("Email")
	val email: String? = null,

	@field:SerializedName("FirstName")
	val firstName: String? = null,

	@field:SerializedName("LastName")
	val lastName: String? = null,

	@field:SerializedName("MobileNotification")
	val mobileNotification: Boolean? = null,

	@field:SerializedName("GroupPractice")
	val groupPractice: String? = null,

	@field:SerializedName("MiddleName")
	val middleName: String? = null,

	@field:SerializedName("EmailNotification")
	val emailNotification: Boolean? = null,

	@field:SerializedName("AddressId")
	val addressId: String? = null,

	@field:SerializedName("Mobile")
	val mobile: String? = null,

	@field:SerializedName("ContactDetailId")
	val contactDetailId: String? = null
)
