/*
 * Gson maps the LunchDetail and LunchMenuCalendarId JSON keys onto these nullable fields, and a
 * missing key leaves null.
 */
package com.syvobex.kinderparents.model.lunchmenu

import com.google.gson.annotations.SerializedName

data class LunchMenuCalendarsItem(

	@field:SerializedName( "LunchDetail" )
	val lunchDetail: LunchDetail? = null,

	@field:SerializedName( "LunchMenuCalendarId" )
	val lunchMenuCalendarId: String? = null
)
