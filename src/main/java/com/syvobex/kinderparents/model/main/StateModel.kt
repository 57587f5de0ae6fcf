package com.syvobex.kinderparents.model.main

import com.google.gson.annotations.SerializedName

/**
 * No defaults here; a missing StateId deserializes as zero, not null.
 */
data class StateModel(

	@field:SerializedName("CountryId")
	val countryId: Int?,

	@field:SerializedName("StateId")
	val stateId: Int,

	@field:SerializedName("StateCode")
	val stateCode: String?,

	@field:SerializedName("Name")
	val name: String?
)
