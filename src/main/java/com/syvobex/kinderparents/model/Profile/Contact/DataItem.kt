/*
 * Pairs one ContactDetail with one Address for a single JSON element, and either may be null.
 */
package com.syvobex.kinderparents.model.Profile.Contact

import com.google.gson.annotations.SerializedName

data class DataItem(

	@field:SerializedName("ContactDetail")
	val contactDetail: ContactDetail? = null,

	@field:SerializedName("Address")
	val address: Address? = null
)
