/*
 * Carries paging details from a JSON response, which Gson reads through the @SerializedName keys.
 */
package com.syvobex.kinderparents.model.message

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable, so callers must handle a missing page count or next-page flag
 * themselves.
 */
data class PageData(
    @SerializedName("PageSize")
    val pageSize: Int? = null,

    @SerializedName("TotalRecords")
    val totalRecords: Int? = null,

    @SerializedName("PageNo")
    val pageNo: Int? = null,

    @SerializedName("TotalPages")
    val totalPages: Int? = null,

    @SerializedName("HasPreviousPage")
    val hasPreviousPage: Boolean? = null,

    @SerializedName("HasNextPage")
    val hasNextPage: Boolean? = null
)
