/*
 * Maps one ledger entry from JSON through Gson's SerializedName keys. Callers can read only the
 * amount, closing balance, created date, description, reason name and type name. The other fields
 * are private, but Gson still fills them by reflection, and they count in equality and toString.
 */
package com.syvobex.kinderparents.model.Profile.Ledger

import com.google.gson.annotations.SerializedName

/**
 * Fields typed Any take whatever shape the JSON gives: a string, number, map, list or null.
 * createdDate stays raw text, and nothing here parses it.
 */
data class SourceData(
    @SerializedName("Amount") val amount: Double,
    @SerializedName("ClosingBalance") val closingBalance: Double,
    @SerializedName("CreatedDate") val createdDate: String,
    @SerializedName("Description") val description: String,
    @SerializedName("IsVoid") private val IsVoid: Boolean,
    @SerializedName("LedgerId") private val LedgerId: String,
    @SerializedName("LedgerTransactionId") private val LedgerTransactionId: String,
    @SerializedName("ModifiedBy") private val ModifiedBy: String,
    @SerializedName("OpeningBalance") private val OpeningBalance: Double,
    @SerializedName("PaymentModeName") private val PaymentModeName: String,
    @SerializedName("PaymentModeTypeId") private val PaymentModeTypeId: Any,
    @SerializedName("ReceiptNo") private val ReceiptNo: Any,
    @SerializedName("TimeZoneName") private val TimeZoneName: Any,
    @SerializedName("TransactionReasonId") private val TransactionReasonId: Int,
    @SerializedName("TransactionReasonName") val transactionReasonName: String,
    @SerializedName("TransactionTypeId") private val TransactionTypeId: Int,
    @SerializedName("TransactionTypeName") val transactionTypeName: String
)
