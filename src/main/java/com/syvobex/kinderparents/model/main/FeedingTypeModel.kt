package com.syvobex.kinderparents.model.main

import com.google.gson.annotations.SerializedName

/**
 * Untyped lists: Gson fills them with maps, strings and doubles.
 */
data class FeedingTypeModel(

	@field:SerializedName( "FoodTypes" )
	var foodTypes: List<Any>? = null,

	@field:SerializedName( "FeedingTypeId" )
	var feedingTypeId: Int? = null,

	@field:SerializedName( "FeedingUnits" )
	var feedingUnits: List<Any>? = null,

	@field:SerializedName( "Name" )
	var name: String? = null
)
