/*
 * Holds one feeding entry read by Gson, with the meals it contains given as nested MealsItem
 * objects.
 */
package com.syvobex.kinderparents.model.report.daily

import com.google.gson.annotations.SerializedName

/**
 * All parameters default to null, so keys missing from the JSON stay null. Private properties have
 * no getter but still count in equals, hashCode and toString.
 */
data class FeedingsItem(

	@SerializedName("FeedingType")
	val feedingType: String? = null,

	@SerializedName("FoodType")
	val foodType: String? = null,

	@SerializedName("Comment")
	private val comment: String? = null,

	@SerializedName("StudentFeedingId")
	private val studentFeedingId: String? = null,

	@SerializedName("FoodTypeId")
	val foodTypeId: Int? = null,

	@SerializedName("FeedingUnit")
	val feedingUnit: String? = null,

	@SerializedName("FeedingTypeId")
	val feedingTypeId: Int? = null,

	@SerializedName("FeedingUnitId")
	private val feedingUnitId: String? = null,

	@SerializedName("Quantity")
	val quantity: String? = null,

	@SerializedName("Time")
	val time: String? = null,

	@SerializedName("Meals")
	val meals: List<MealsItem>? = null,

	@SerializedName("FeedTypeMediaUrl")
	private val feedTypeMediaUrl: String? = null,

	@SerializedName("FeedTypeMediaPNGUrl")
	val feedTypeMediaPNGUrl: String? = null
)
