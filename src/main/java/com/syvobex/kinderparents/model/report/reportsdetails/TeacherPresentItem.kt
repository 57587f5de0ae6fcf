/*
 * Gson fills an employee's id and name; only the name can be read from outside.
 */
package com.syvobex.kinderparents.model.report.reportsdetails

import com.google.gson.annotations.SerializedName

data class TeacherPresentItem(

	@SerializedName("EmployeeId")
	private val employeeId: String? = null,

	@SerializedName("EmployeeName")
	val employeeName: String? = null
)
