/*
 * Carries one address record, with its lines, city, state, zip, phone, type and coordinates,
 * mapped by Gson from capitalised JSON keys. The ids, lines, zip and phone are var and can be set
 * after parsing. The names, workplace, extension and coordinates are val.
 */
package com.syvobex.kinderparents.model.home

import com.google.gson.annotations.SerializedName

/**
 * lat and long are kept as strings. They are private, as are workPlace, phoneExtension and
 * addressTypeName, so only Gson and the generated data-class members reach them. addressId is a
 * String while the other ids are Int.
 */
data class Address(

    @SerializedName("Zip")
    var zip: String? = null,

    @SerializedName("StateName")
    val stateName: String? = null,

    @SerializedName("StateId")
    var stateId: Int? = null,

    @SerializedName("CityName")
    val cityName: String? = null,

    @SerializedName("WorkPlace")
    private val workPlace: String? = null,

    @SerializedName("PhoneExtension")
    private val phoneExtension: String? = null,

    @SerializedName("AddressLine2")
    var addressLine2: String? = null,

    @SerializedName("AddressLine1")
    var addressLine1: String? = null,

    @SerializedName("Phone1")
    var phone1: String? = null,

    @SerializedName("AddressTypeId")
    var addressTypeId: Int? = null,

    @SerializedName("CityId")
    var cityId: Int? = null,

    @SerializedName("Long")
    private val long: String? = null,

    @SerializedName("AddressTypeName")
    private val addressTypeName: String? = null,

    @SerializedName("AddressId")
    var addressId: String? = null,

    @SerializedName("Lat")
    private val lat: String? = null
)
