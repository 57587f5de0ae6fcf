/*
 * Holds one parent's balance entry, which Gson fills from JSON keys such as "ParentId", "Balance"
 * and "IsPrimary".
 */
package com.syvobex.kinderparents.model.home

import com.google.gson.annotations.SerializedName

data class ParentBalanceInfo(
    @SerializedName("ParentId")
    val parentId: String? = null,
    @SerializedName("ParentName")
    val parentName: String? = null,
    @SerializedName("Balance")
    val balance: Double? = null,
    @SerializedName("IsPrimary")
    val isPrimary: Boolean? = null,
)
