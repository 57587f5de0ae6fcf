/*
 * Holds one needed-supply entry read by Gson, keeping the used and remaining quantities as
 * nullable Ints.
 */
package com.syvobex.kinderparents.model.report.daily

import com.google.gson.annotations.SerializedName

/**
 * Keys missing from the JSON leave these fields null, so callers must handle null counts.
 */
data class ItemsNeededItem(

	@SerializedName("ItemNeededId")
	private val itemNeededId: String? = null,

	@SerializedName("QuantityUsed")
	val quantityUsed: Int? = null,

	@SerializedName("ItemName")
	val itemName: String? = null,

	@SerializedName("StudentItemNeededId")
	private val studentItemNeededId: String? = null,

	@SerializedName("QuantityRemaining")
	val quantityRemaining: Int? = null
)
