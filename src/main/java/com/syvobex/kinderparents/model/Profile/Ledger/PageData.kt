/*
 * Holds the paging details of a ledger response. Gson maps them from JSON, and every field is
 * private, so outside code sees them only through equality and toString.
 */
package com.syvobex.kinderparents.model.Profile.Ledger

import com.google.gson.annotations.SerializedName

data class PageData(
    @SerializedName("HasNextPage") private val HasNextPage: Boolean,
    @SerializedName("HasPreviousPage") private val HasPreviousPage: Boolean,
    @SerializedName("PageNo") private val PageNo: Int,
    @SerializedName("PageSize") private val PageSize: Int,
    @SerializedName("TotalPages") private val TotalPages: Int,
    @SerializedName("TotalRecords") private val TotalRecords: Int
)
