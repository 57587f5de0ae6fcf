/*
 * Gson-mapped saved payment method: mode id, card or bank account ids and numbers, and a
 * recurring-payment flag.
 */
package com.syvobex.kinderparents.model.Payment

import com.google.gson.annotations.SerializedName

/**
 * Every field has a default, so PaymentModel() gives null ids and recurringPaymentConfigured
 * false.
 */
data class PaymentModel (
    @SerializedName("PaymentModeId")
    private val paymentModeId: Int? = null,

    @SerializedName("CreditCardInfoId")
    private val creditCardInfoId: String? = null,

    @SerializedName("CreditCardNumber")
    private val creditCardNumber: String? = null,

    @SerializedName("BankAccountInfoId")
    private val bankAccountInfoId: String? = null,

    @SerializedName("RecurringPaymentConfigured")
    private val recurringPaymentConfigured: Boolean= false,

    @SerializedName("BankAccountNumber")
    private val bankAccountNumber: String? = null,
)
