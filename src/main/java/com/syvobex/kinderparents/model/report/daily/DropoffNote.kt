/*
 * Holds a drop-off note that Gson parses from the JSON keys named in each SerializedName
 * annotation.
 */
package com.syvobex.kinderparents.model.report.daily

import com.google.gson.annotations.SerializedName

data class DropoffNote(

	@SerializedName("LastDiaperChangeTime")
	private val lastDiaperChangeTime: String? = null,

	@SerializedName("Comments")
	val comments: String? = null,

	@SerializedName("LastFedTime")
	private val lastFedTime: String? = null
)
