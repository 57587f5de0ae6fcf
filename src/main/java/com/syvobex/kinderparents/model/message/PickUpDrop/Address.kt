/*
 * Holds one postal address read by Gson from the JSON keys named in each SerializedName
 * annotation; every property defaults to null, so a missing key leaves it null.
 */
package com.syvobex.kinderparents.model.message.PickUpDrop

import com.google.gson.annotations.SerializedName

/**
 * Lat, Long and PhoneExtension are typed Any?, so Gson stores whatever JSON type arrives, such as
 * a Double for a number.
 */
data class Address(
    @SerializedName("Zip") val zip: String? = null,
    @SerializedName("StateName") val stateName: String? = null,
    @SerializedName("StateId") val stateId: Int? = null,
    @SerializedName("CityName") val cityName: String? = null,
    @SerializedName("WorkPlace") val workPlace: String? = null,
    @SerializedName("PhoneExtension") private val phoneExtension: Any? = null,
    @SerializedName("AddressLine2") val addressLine2: String? = null,
    @SerializedName("AddressLine1") val addressLine1: String? = null,
    @SerializedName("Phone1") val phone1: String? = null,
    @SerializedName("AddressTypeId") private val addressTypeId: Int? = null,
    @SerializedName("CityId") val cityId: Int? = null,
    @SerializedName("Long") private val long: Any? = null,
    @SerializedName("AddressTypeName") private val addressTypeName: String? = null,
    @SerializedName("AddressId") val addressId: String? = null,
    @SerializedName("Lat") private val lat: Any? = null
)
