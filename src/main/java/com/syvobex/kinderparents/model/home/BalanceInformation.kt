/*
 * Gson model of a billing summary with a billing cycle label, per-parent balances and a family
 * total.
 */
package com.syvobex.kinderparents.model.home

import com.google.gson.annotations.SerializedName

/**
 * Only billingCycle is public. The balance list and the family total are private.
 */
data class BalanceInformation(

	@SerializedName("BillingCycle")
	val billingCycle: String? = "",

	@SerializedName("ParentBalanceInfo")
	private val parentBalanceInfo: ArrayList<ParentBalanceInfo>? = null,

	@SerializedName("FamilyBalance")
	private val familyBalance: Double? = null
)
