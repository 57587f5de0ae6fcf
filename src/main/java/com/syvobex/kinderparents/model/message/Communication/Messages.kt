/*
 * Pairs the paging details with the message items of one page.
 */
package com.syvobex.kinderparents.model.message.Communication

import com.google.gson.annotations.SerializedName

data class Messages(

	@field:SerializedName("PageData")
	val pageData: PageData? = null,

	@field:SerializedName("SourceData")
	val sourceData: List<SourceDataItem>? = null
)
