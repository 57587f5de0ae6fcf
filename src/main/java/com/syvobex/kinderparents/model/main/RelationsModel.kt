package com.syvobex.kinderparents.model.main

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so missing JSON keys stay null.
 */
@Entity
data class RelationsModel(
	@PrimaryKey
	@field:SerializedName( "RelationshipId" )
	var relationshipId: Int ?= null,

	@field:SerializedName( "Name" )
	var name: String ?= null,

	// Not in the API reply and never set: RelationDao orders by it, so all rows tie at 0.
	var weight: Int = 0
)
