/*
 * Holds one menu item of a meal as read by Gson, with its name and its feeding unit.
 */
package com.syvobex.kinderparents.model.report.daily

import com.google.gson.annotations.SerializedName

/**
 * FeedingUnitId here is an Int, while FeedingsItem declares it as a String.
 */
data class MealItemsItem(

	@SerializedName("FeedingUnit")
	private val feedingUnit: String? = null,

	@SerializedName("StudentMealItemId")
	private val studentMealItemId: String? = null,

	@SerializedName("FeedingUnitId")
	val feedingUnitId: Int? = null,

	@SerializedName("MenuItemId")
	private val menuItemId: String? = null,

	@SerializedName("MenuItemName")
	val menuItemName: String? = null
)
