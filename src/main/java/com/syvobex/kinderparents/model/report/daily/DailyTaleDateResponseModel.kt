/*
 * Wraps a single date string decoded by Gson, null when absent.
 */
package com.syvobex.kinderparents.model.report.daily

import com.google.gson.annotations.SerializedName

data class DailyTaleDateResponseModel(
	@field:SerializedName("Date")
	val date: String? = null
)
