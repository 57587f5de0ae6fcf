/*
 * Holds the data part of an NFC check response, joining the parent and staff records parsed from
 * JSON.
 */
package com.syvobex.kinderparents.model.nfcDialog

import com.google.gson.annotations.SerializedName

/**
 * A missing key keeps its default: false for the verification flag, null for the others.
 */
data class Data(

	@field:SerializedName("IsVerified")
	private var isVerified: Boolean = false,

	@field:SerializedName("Parent")
	val parent: Parent? = null,

	@field:SerializedName("Pickup")
	private var pickup: Any? = null,

	@field:SerializedName("Staff")
	private var staff: Staff? = null
)
