/*
 * Gson-mapped response holding PageData and a SourceData list, each null when its key is absent.
 */
package com.syvobex.kinderparents.model.message.PickUpDrop

import com.google.gson.annotations.SerializedName

data class PickupDropoffResponse(

	@SerializedName("PageData")
	val pageData: PageData? = null,

	@SerializedName("SourceData")
	val sourceData: List<SourceDataItem>? = null
)
