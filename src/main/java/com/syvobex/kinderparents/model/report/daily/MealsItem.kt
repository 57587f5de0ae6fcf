/*
 * Holds one meal entry of a daily report as Gson reads it, each property bound to its JSON key,
 * with the meal's own items nested as a list.
 */
package com.syvobex.kinderparents.model.report.daily

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so the class has a no-arg constructor and a missing LunchPNGMedia
 * key leaves a single space rather than null.
 */
data class MealsItem(

	@SerializedName("MealType")
	val mealType: String? = null,

	@SerializedName("LunchPNGMedia")
	val lunchPNGMedia: String = " ",

	@SerializedName("MealItems")
	val mealItems: List<MealItemsItem>? = null,

	@SerializedName("MealTypeId")
	private val mealTypeId: Int? = null,

	@SerializedName("Color")
	val color: String? = null,

	@SerializedName("LunchId")
	private val lunchId: String? = null,

	@SerializedName("LunchMedia")
	private val lunchMedia: String? = null,

	@SerializedName("StudentMealId")
	private val studentMealId: String? = null
)
