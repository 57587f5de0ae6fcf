/*
 * One lunch menu start date with its calendar entries, mapped from JSON by Gson.
 */
package com.syvobex.kinderparents.model.lunchmenu

import com.google.gson.annotations.SerializedName

data class DataItem(

	@field:SerializedName("StartDate")
	val startDate: String? = null,

	@field:SerializedName("LunchMenuCalendars")
	val lunchMenuCalendars: List<LunchMenuCalendarsItem?>? = null
)
