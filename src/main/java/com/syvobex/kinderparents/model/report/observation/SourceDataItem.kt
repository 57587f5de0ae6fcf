/*
 * One observation record in the list response, filled by Gson from the named JSON keys; every
 * parameter defaults to null, so any key absent from the payload stays null.
 */
package com.syvobex.kinderparents.model.report.observation

import com.google.gson.annotations.SerializedName

/**
 * Only isApprovedByParent, reportId and mWhen are readable outside; mWhen holds the When key,
 * since a plain when name would need backticks as a Kotlin keyword, and the Any? fields take
 * whatever JSON type Gson finds.
 */
data class SourceDataItem(

	@SerializedName("Comment")
	private val comment: String? = null,

	@SerializedName("IsEditable")
	private val isEditable: Boolean? = null,

	@SerializedName("IsApprovedByParent")
	val isApprovedByParent: Boolean? = null,

	@SerializedName("IsCompleted")
	private val isCompleted: Boolean? = null,

	@SerializedName("ReportedById")
	private val reportedById: String? = null,

	@SerializedName("ReportId")
	val reportId: String? = null,

	@SerializedName("StudentId")
	private val studentId: String? = null,

	@SerializedName("PlaceName")
	private val placeName: Any? = null,

	@SerializedName("IsVoid")
	private val isVoid: Boolean? = null,

	@SerializedName("When")
	val mWhen: String? = null,

	@SerializedName("ClassroomName")
	private val classroomName: String? = null,

	@SerializedName("VoidComment")
	private val voidComment: Any? = null,

	@SerializedName("DateofObservation")
	private val dateofObservation: String? = null,

	@SerializedName("EmployeeId")
	private val employeeId: Any? = null,

	@SerializedName("Where")
	private val where: String? = null,

	@SerializedName("ReportedBy")
	private val reportedBy: String? = null,

	@SerializedName("ClassroomId")
	private val classroomId: String? = null
)
