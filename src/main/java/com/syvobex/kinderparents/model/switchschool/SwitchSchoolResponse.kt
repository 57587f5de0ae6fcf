/*
 * Holds a school's profile as decoded by Gson: each @field:SerializedName binds a capitalised JSON
 * key such as "SchoolId" to the matching backing field. Dates and times stay raw strings, so
 * parsing and time-zone handling fall to callers, and Owners and Directors arrive as single
 * strings rather than lists.
 */
package com.syvobex.kinderparents.model.switchschool

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor Gson can call; keys
 * absent from the JSON leave their properties null, so each read, nested objects included, needs a
 * null check.
 */
data class SwitchSchoolResponse(

	@field:SerializedName("EmailId")
	val emailId: String? = null,

	@field:SerializedName("LinkedInId")
	val linkedInId: String? = null,

	@field:SerializedName("YouTubeId")
	val youTubeId: String? = null,

	@field:SerializedName("ImageMediaId")
	val imageMediaId: String? = null,

	@field:SerializedName("Address")
	val address: Address? = null,

	@field:SerializedName("LogoMediaId")
	val logoMediaId: String? = null,

	@field:SerializedName("ImageMedia")
	val imageMedia: ImageMedia? = null,

	@field:SerializedName("Website")
	val website: String? = null,

	@field:SerializedName("FinancialEndDate")
	val financialEndDate: String? = null,

	@field:SerializedName("TaxId")
	val taxId: String? = null,

	@field:SerializedName("GraduationMonth")
	val graduationMonth: Int? = null,

	@field:SerializedName("CurrentDateTime")
	val currentDateTime: String? = null,

	@field:SerializedName("Name")
	val name: String? = null,

	@field:SerializedName("Owners")
	val owners: String? = null,

	@field:SerializedName("SchoolCode")
	val schoolCode: Int? = null,

	@field:SerializedName("LogoMedia")
	val logoMedia: LogoMedia? = null,

	@field:SerializedName("Directors")
	val directors: String? = null,

	@field:SerializedName("FacebookId")
	val facebookId: String? = null,

	@field:SerializedName("TimeZoneId")
	val timeZoneId: Int? = null,

	@field:SerializedName("Fax")
	val fax: String? = null,

	@field:SerializedName("GraduationDay")
	val graduationDay: Int? = null,

	@field:SerializedName("SchoolId")
	val schoolId: String? = null,

	@field:SerializedName("TwitterId")
	val twitterId: String? = null,

	@field:SerializedName("FinancialStartDate")
	val financialStartDate: String? = null
)
