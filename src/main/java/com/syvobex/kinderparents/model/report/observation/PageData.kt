/*
 * Paging details that Gson reads into an observation list response; every field is private and
 * nullable, so a key missing from the JSON leaves it null.
 */
package com.syvobex.kinderparents.model.report.observation

import com.google.gson.annotations.SerializedName

data class PageData(

	@SerializedName("PageSize")
	private val pageSize: Int? = null,

	@SerializedName("TotalRecords")
	private val totalRecords: Int? = null,

	@SerializedName("PageNo")
	private val pageNo: Int? = null,

	@SerializedName("TotalPages")
	private val totalPages: Int? = null,

	@SerializedName("HasPreviousPage")
	private val hasPreviousPage: Boolean? = null,

	@SerializedName("HasNextPage")
	private val hasNextPage: Boolean? = null
)
