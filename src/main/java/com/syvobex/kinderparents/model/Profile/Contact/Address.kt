/*
 * Holds one address record as Gson reads it from JSON, with each property bound to the capitalized
 * key in its SerializedName annotation and left null when that key is absent or null.
 */
package com.syvobex.kinderparents.model.Profile.Contact

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-arg constructor for Gson to use; the Any?
 * properties keep whatever JSON type arrives, such as a Double, String or map.
 */
data class Address(

	@field:SerializedName("Zip")
	val zip: String? = null,

	@field:SerializedName("StateName")
	val stateName: String? = null,

	@field:SerializedName("StateId")
	val stateId: Int? = null,

	@field:SerializedName("CityName")
	val cityName: Any? = null,

	@field:SerializedName("WorkPlace")
	val workPlace: String? = null,

	@field:SerializedName("PhoneExtension")
	val phoneExtension: Int? = null,

	@field:SerializedName("AddressLine2")
	val addressLine2: String? = null,

	@field:SerializedName("AddressLine1")
	val addressLine1: String? = null,

	@field:SerializedName("Phone1")
	val phone1: String? = null,

	@field:SerializedName("AddressTypeId")
	val addressTypeId: Int? = null,

	@field:SerializedName("CityId")
	val cityId: Int? = null,

	@field:SerializedName("Long")
	val long: Any? = null,

	@field:SerializedName("AddressTypeName")
	val addressTypeName: Any? = null,

	@field:SerializedName("AddressId")
	val addressId: String? = null,

	@field:SerializedName("Lat")
	val lat: Any? = null
)
