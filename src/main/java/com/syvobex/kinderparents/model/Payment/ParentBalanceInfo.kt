package com.syvobex.kinderparents.model.Payment

import com.google.gson.annotations.SerializedName

/**
 * There is no no-arg constructor, so Gson fills the fields without running it and a missing key
 * leaves a non-null property null. isCurrentUser maps from its own field name.
 */
data class ParentBalanceInfo (

    @SerializedName("Balance")
    val Balance: Double,

    @SerializedName("IsPrimary")
    private val IsPrimary: Boolean,

    @SerializedName("LedgerId")
    val LedgerId: String,

    @SerializedName("ParentId")
    val ParentId: String,

    @SerializedName("ParentName")
    val ParentName: String,

    @SerializedName("IsSetAutoPayment")
    val IsSetAutoPayment: Boolean,

    @SerializedName("AutoPaymentPendingStatus")
    val AutoPaymentPendingStatus: String,

    private val isCurrentUser: Boolean,


)
