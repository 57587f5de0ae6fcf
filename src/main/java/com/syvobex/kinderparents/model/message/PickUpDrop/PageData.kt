/*
 * Holds paging metadata for a list response: page number and size, record and page totals, and
 * previous/next flags.
 */
package com.syvobex.kinderparents.model.message.PickUpDrop

import com.google.gson.annotations.SerializedName

/**
 * All properties are private, so code outside this class cannot read them.
 */
data class PageData(
    @SerializedName("PageSize") private val pageSize: Int? = null,
    @SerializedName("TotalRecords") private val totalRecords: Int? = null,
    @SerializedName("PageNo") private val pageNo: Int? = null,
    @SerializedName("TotalPages") private val totalPages: Int? = null,
    @SerializedName("HasPreviousPage") private val hasPreviousPage: Boolean? = null,
    @SerializedName("HasNextPage") private val hasNextPage: Boolean? = null
)
