/*
 * Gson maps a profile from JSON: name parts and a full name, an active flag, media, and Gender as
 * an Int. DOB, EINumber and SSNumber stay raw strings, so any parsing is left to callers. Media
 * comes both as a nested ProfileMedia and as profileMediaId. profileMediaId defaults to an empty
 * string rather than null, while every other missing key reads as null.
 */
package com.syvobex.kinderparents.model.message.PickUpDrop

import com.google.gson.annotations.SerializedName

data class Profile(

	@SerializedName("ProfileId")
	val profileId: String? = null,

	@SerializedName("ProfileMedia")
	val profileMedia: ProfileMedia? = null,

	@SerializedName("FirstName")
	val firstName: String? = null,

	@SerializedName("DOB")
	val dOB: String? = null,

	@SerializedName("IsActive")
	val isActive: Boolean? = null,

	@SerializedName("FullName")
	val fullName: String? = null,

	@SerializedName("EINumber")
	val eINumber: String? = null,

	@SerializedName("ProfileMediaId")
	val profileMediaId: String = "",

	@SerializedName("LastName")
	val lastName: String? = null,

	@SerializedName("Gender")
	val gender: Int? = null,

	@SerializedName("MiddleName")
	val middleName: String? = null,

	@SerializedName("SSNumber")
	val sSNumber: String? = null,

	@SerializedName("Profile 2019-07-24 18:19:24.722 7072-7166/com.syvobex.kinderparents E/KinderLinkParent: ====== Media")
	val garbledProfileMedia: Any? = null
)
