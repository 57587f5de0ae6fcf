/*
 * Wraps one ledger response from JSON. Outside code can read only the list of entries; the paging
 * details stay private.
 */
package com.syvobex.kinderparents.model.Profile.Ledger

import com.google.gson.annotations.SerializedName

data class Data(
    @SerializedName("PageData") private val PageData: PageData,
    @SerializedName("SourceData") val sourceData: List<SourceData>
)
