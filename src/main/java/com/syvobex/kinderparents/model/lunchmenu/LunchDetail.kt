/*
 * Flat Gson model of one lunch: meal type, name, servings, time, items and photo.
 */
package com.syvobex.kinderparents.model.lunchmenu

import com.google.gson.annotations.SerializedName

data class LunchDetail(

	@field:SerializedName("Serving")
	private val serving: Int? = null,

	@field:SerializedName("TimeServed")
	private val timeServed: String? = null,

	@field:SerializedName("MealTypeId")
	val mealTypeId: Int? = null,

	@field:SerializedName("LunchId")
	private val lunchId: String? = null,

	@field:SerializedName("MenuItems")
	private val menuItems: List<Any?>? = null,

	@field:SerializedName("MealTypeName")
	private val mealTypeName: String? = null,

	@field:SerializedName("PhotoMedia")
	private val photoMedia: PhotoMedia? = null,

	@field:SerializedName("Name")
	val name: String? = null
)
