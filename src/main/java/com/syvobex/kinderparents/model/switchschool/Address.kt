/*
 * Gson maps one address JSON object onto fifteen private fields, with coordinates kept as the
 * strings sent.
 */
package com.syvobex.kinderparents.model.switchschool

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin gives the class a no-argument constructor and any key
 * missing from the JSON stays null. No field is readable from outside, yet equals, hashCode and
 * toString still use all fifteen.
 */
data class Address(

	@SerializedName("Zip")
	private val zip: String? = null,

	@SerializedName("StateName")
	private val stateName: String? = null,

	@SerializedName("StateId")
	private val stateId: Int? = null,

	@SerializedName("CityName")
	private val cityName: String? = null,

	@SerializedName("WorkPlace")
	private val workPlace: String? = null,

	@SerializedName("PhoneExtension")
	private val phoneExtension: String? = null,

	@SerializedName("AddressLine2")
	private val addressLine2: String? = null,

	@SerializedName("AddressLine1")
	private val addressLine1: String? = null,

	@SerializedName("Phone1")
	private val phone1: String? = null,

	@SerializedName("AddressTypeId")
	private val addressTypeId: Int? = null,

	@SerializedName("CityId")
	private val cityId: Int? = null,

	@SerializedName("Long")
	private val long: String? = null,

	@SerializedName("AddressTypeName")
	private val addressTypeName: String? = null,

	@SerializedName("AddressId")
	private val addressId: String? = null,

	@SerializedName("Lat")
	private val lat: String? = null
)
