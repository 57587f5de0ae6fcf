package com.syvobex.kinderparents.model.main

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so missing JSON keys stay null.
 */
data class RelationsModel(
	@field:SerializedName( "RelationshipId" )
	var relationshipId: Int ?= null,

	@field:SerializedName( "Name" )
	var name: String ?= null
)
