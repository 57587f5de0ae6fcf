/*
 * Top-level Gson result of an observation list: paging details plus the observation rows in
 * sourceData.
 */
package com.syvobex.kinderparents.model.report.observation

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class ObservationListResponse(

	@SerializedName("PageData")
	private val pageData: PageData? = null,

	@SerializedName("SourceData")
	val sourceData: ArrayList<SourceDataItem>? = null
)
