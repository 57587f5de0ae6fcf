/*
 * Pairs the reply's PageData with its list of SourceData items. Either one stays null when its key
 * is absent.
 */
package com.syvobex.kinderparents.model.message

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class MedicationDetails(

	@field:SerializedName("PageData")
	val pageData: PageData? = null,

	@field:SerializedName("SourceData")
	val sourceData: ArrayList<SourceDataItem>? = null
)
