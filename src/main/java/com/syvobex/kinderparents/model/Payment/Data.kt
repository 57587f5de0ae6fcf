/*
 * Gson-mapped balance response: per-parent entries in parentBalanceInfo, with BillingCycle and
 * FamilyBalance kept private.
 */
package com.syvobex.kinderparents.model.Payment

import com.google.gson.annotations.SerializedName

data class Data (
    @SerializedName("BillingCycle")
    private val BillingCycle: Any,

    @SerializedName("FamilyBalance")
    private val FamilyBalance: Double,

    @SerializedName("ParentBalanceInfo")
    val parentBalanceInfo: List<ParentBalanceInfo>

)
