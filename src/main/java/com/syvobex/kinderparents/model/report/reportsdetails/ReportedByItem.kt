/*
 * Gson fills the user id and name; only the name is public.
 */
package com.syvobex.kinderparents.model.report.reportsdetails

import com.google.gson.annotations.SerializedName

data class ReportedByItem(

	@SerializedName("UserId")
	private val userId: String? = null,

	@SerializedName("EmployeeName")
	val employeeName: String? = null
)
