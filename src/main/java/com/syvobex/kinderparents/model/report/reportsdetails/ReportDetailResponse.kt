/*
 * Holds one report's details as read from JSON by Gson, with each @field:SerializedName string
 * binding a JSON key to the backing field Gson fills. Every property is nullable and defaults to
 * null. Since all constructor parameters have defaults, Kotlin also emits a no-argument
 * constructor, so any key absent from the JSON leaves its property null. Dates and times stay as
 * raw strings and are not parsed here, so callers must null-check and format them. ProfileMedia is
 * reused for both the profile and the photo media.
 */
package com.syvobex.kinderparents.model.report.reportsdetails

import com.google.gson.annotations.SerializedName

/**
 * Gson binds by the annotation string, not the property name, so a key string must match the JSON
 * exactly while the Kotlin name may differ: When maps to mWhen, since when is a Kotlin keyword,
 * and NotificationItem maps to notification. TransactionalEmailDetails and NotificationItem are
 * typed List<Any?>, so Gson fills them with its generic forms, such as maps for objects and Double
 * for numbers. Being a data class, copies and equality compare all of these fields.
 */
data class ReportDetailResponse(

	@field:SerializedName("TransactionalEmailDetails")
	val transactionalEmailDetails: List<Any?>? = null,

	@field:SerializedName("ReportedDate")
	val reportedDate: String? = null,

	@field:SerializedName("IsApprovedByParent")
	val isApprovedByParent: Boolean? = null,

	@field:SerializedName("TimeOut")
	val timeOut: String? = null,

	@field:SerializedName("IsApprovedByTeacher")
	val isApprovedByTeacher: Boolean? = null,

	@field:SerializedName("ParentName")
	val parentName: String? = null,

	@field:SerializedName("StudentId")
	val studentId: String? = null,

	@field:SerializedName("PlaceName")
	val placeName: String? = null,

	@field:SerializedName("ReportTypeId")
	val reportTypeId: Int? = null,

	@field:SerializedName("ClassroomName")
	val classroomName: String? = null,

	@field:SerializedName("MyTeacherTodayName")
	val myTeacherTodayName: String? = null,

	@field:SerializedName("ApprovedByParentId")
	val approvedByParentId: String? = null,

	@field:SerializedName("ReportedBy")
	val reportedBy: List<ReportedByItem?>? = null,

	@field:SerializedName("ClassroomId")
	val classroomId: String? = null,

	@field:SerializedName("IsApprovedByAdmin")
	val isApprovedByAdmin: Boolean? = null,

	@field:SerializedName("ProfileMedia")
	val profileMedia: ProfileMedia? = null,

	@field:SerializedName("TimeIn")
	val timeIn: String? = null,

	@field:SerializedName("DateOfAccident")
	val dateOfAccident: String? = null,

	@field:SerializedName("AdminName")
	val adminName: String? = null,

	@field:SerializedName("TeacherApproveDatetime")
	val teacherApproveDatetime: String? = null,

	@field:SerializedName("ParentApproveDatetime")
	val parentApproveDatetime: String? = null,

	@field:SerializedName("ReportId")
	val reportId: String? = null,

	@field:SerializedName("AdminApproveDatetime")
	val adminApproveDatetime: String? = null,

	@field:SerializedName("MyTeacherTodayId")
	val myTeacherTodayId: String? = null,

	@field:SerializedName("How")
	val how: String? = null,

	@field:SerializedName("When")
	val mWhen: String? = null,

	@field:SerializedName("ApprovedByAdminId")
	val approvedByAdminId: String? = null,

	@field:SerializedName("ApprovedByTeacherId")
	val approvedByTeacherId: String? = null,

	@field:SerializedName("IsEmployee")
	val isEmployee: Boolean? = null,

	@field:SerializedName("StudentName")
	val studentName: String? = null,

	@field:SerializedName("Where")
	val where: String? = null,

	@field:SerializedName("ActionTaken")
	val actionTaken: String? = null,

	@field:SerializedName("TeacherName")
	val teacherName: String? = null,

	@field:SerializedName("PhotoMedia")
	val photoMedia: ProfileMedia? = null,

	@field:SerializedName("IsVoid")
	val isVoid: Boolean? = null,

	@field:SerializedName("VoidComment")
	val voidComment: String? = null,

	@field:SerializedName("EmployeeId")
	val employeeId: String? = null,

	@field:SerializedName("EmployeeName")
	val employeeName: String? = null,

	@field:SerializedName("StaffPresent")
	val staffPresent: String? = null,

	@field:SerializedName("StudentPresent")
	val studentPresent: String? = null,

	@field:SerializedName("IsAmbulanceRequire")
	val isAmbulanceRequire: Boolean? = null,

	@field:SerializedName("HostpitalName")
	val hostpitalName: String? = null,

	@field:SerializedName("TeacherPresent")
	val teacherPresent: List<TeacherPresentItem?>? = null,

	@field:SerializedName("NotificationItem")
	val notification: List<Any?>? = null,

	@field:SerializedName("Comment")
	val comment: String? = null
)
