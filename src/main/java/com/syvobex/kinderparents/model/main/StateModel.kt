/*
 * Serves as both a Gson model and a Room table row for a state, keyed by stateId. There are no
 * defaults, so Gson builds it without a constructor: a missing StateId becomes 0 and the others
 * null.
 */
package com.syvobex.kinderparents.model.main

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

@Entity
data class StateModel(

	@field:SerializedName("CountryId")
	val countryId: Int?,

	@PrimaryKey
	@field:SerializedName("StateId")
	val stateId: Int,

	@field:SerializedName("StateCode")
	val stateCode: String?,

	@field:SerializedName("Name")
	val name: String?
)
