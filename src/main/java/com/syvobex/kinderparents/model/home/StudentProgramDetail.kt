/*
 * Describes one program a student is in, as read from JSON by Gson. Every field is nullable and
 * stays null when its key is missing.
 */
package com.syvobex.kinderparents.model.home

import com.google.gson.annotations.SerializedName

data class StudentProgramDetail(

	@field:SerializedName("IsAddOn")
	val isAddOn: Boolean? = null,

	@field:SerializedName("NoOfDays")
	val noOfDays: Int? = null,

	@field:SerializedName("ProgramId")
	val programId: String? = null,

	@field:SerializedName("ProgramName")
	val programName: String? = null,

	@field:SerializedName("IsTypeOfBillingCycle")
	val isTypeOfBillingCycle: Boolean? = null
)
