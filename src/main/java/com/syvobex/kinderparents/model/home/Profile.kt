/*
 * Carries a person's profile fields, which Gson reads from capitalized JSON keys, with the picture
 * nested as a ProfileMedia object.
 */
package com.syvobex.kinderparents.model.home

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable and defaults to null, so a missing key or a JSON null leaves it null,
 * and callers must check before use.
 */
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
    val profileMediaId: String? = null,
    @SerializedName("LastName")
    val lastName: String? = null,
    @SerializedName("Gender")
    val gender: Int? = null,
    @SerializedName("MiddleName")
    val middleName: String? = null,
    @SerializedName("SSNumber")
    val sSNumber: String? = null,
)
