/*
 * Wraps the object found under the MedicationDetails JSON key, or null.
 */
package com.syvobex.kinderparents.model.message

import com.google.gson.annotations.SerializedName

data class Data(

	@field:SerializedName("MedicationDetails")
	val medicationDetails: MedicationDetails? = null
)
