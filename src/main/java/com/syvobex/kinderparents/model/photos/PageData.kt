/*
 * Carries paging counters and next or previous flags as Gson reads them from a response.
 */
package com.syvobex.kinderparents.model.photos

import com.google.gson.annotations.SerializedName

/**
 * Unlike the item classes this is not Serializable, and every value defaults to null when absent.
 */
data class PageData(

    @SerializedName("PageSize")
    val pageSize: Int?=null,

    @SerializedName("TotalRecords")
    val totalRecords: Int?=null,

    @SerializedName("PageNo")
    val pageNo: Int?=null,

    @SerializedName("TotalPages")
    val totalPages: Int?=null,

    @SerializedName("HasPreviousPage")
    val hasPreviousPage: Boolean?=null,

    @SerializedName("HasNextPage")
    val hasNextPage: Boolean?=null
)
