/*
 * Gson-mapped balance entry for one parent: ledger and parent ids, name, balance and auto-payment
 * state.
 */
package com.syvobex.kinderparents.model.Payment

import com.google.gson.annotations.SerializedName

data class ParentBalanceInfo (

    @SerializedName("Balance")
    val balance: Double,

    @SerializedName("IsPrimary")
    private val IsPrimary: Boolean,

    @SerializedName("LedgerId")
    val ledgerId: String,

    @SerializedName("ParentId")
    val parentId: String,

    @SerializedName("ParentName")
    val parentName: String,

    @SerializedName("IsSetAutoPayment")
    val isSetAutoPayment: Boolean,

    @SerializedName("AutoPaymentPendingStatus")
    val autoPaymentPendingStatus: String,

    private val isCurrentUser: Boolean,


)
