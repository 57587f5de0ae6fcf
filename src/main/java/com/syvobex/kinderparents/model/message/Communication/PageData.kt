/*
 * Describes where one page sits within a paged message list, as Gson maps it from the reply.
 */
package com.syvobex.kinderparents.model.message.Communication

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable and defaults to null when its key is absent, so callers must null-check
 * flags such as hasNextPage.
 */
data class PageData(

	@field:SerializedName("PageSize")
	val pageSize: Int? = null,

	@field:SerializedName("TotalRecords")
	val totalRecords: Int? = null,

	@field:SerializedName("PageNo")
	val pageNo: Int? = null,

	@field:SerializedName("TotalPages")
	val totalPages: Int? = null,

	@field:SerializedName("HasPreviousPage")
	val hasPreviousPage: Boolean? = null,

	@field:SerializedName("HasNextPage")
	val hasNextPage: Boolean? = null
)
