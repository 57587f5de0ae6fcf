/*
 * The same class is both a Gson reply model and a Room table keyed by FeedingTypeId. FoodTypes and
 * FeedingUnits hold untyped JSON items as List<Any>, and absent keys leave null.
 */
package com.syvobex.kinderparents.model.main

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

@Entity
data class FeedingTypeModel(

	@field:SerializedName( "FoodTypes" )
	var foodTypes: List<Any>? = null,

	@PrimaryKey
	@field:SerializedName( "FeedingTypeId" )
	var feedingTypeId: Int? = null,

	@field:SerializedName( "FeedingUnits" )
	var feedingUnits: List<Any>? = null,

	@field:SerializedName( "Name" )
	var name: String? = null
)
