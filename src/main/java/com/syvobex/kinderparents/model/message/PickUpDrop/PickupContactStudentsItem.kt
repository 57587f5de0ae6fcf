/*
 * Gson-mapped student link: an id and an active flag, each null when absent.
 */
package com.syvobex.kinderparents.model.message.PickUpDrop

import com.google.gson.annotations.SerializedName

data class PickupContactStudentsItem(

	@SerializedName("IsActive")
	val isActive: Boolean? = null,

	@SerializedName("StudentId")
	val studentId: String? = null
)
