/*
 * Holds one notification record decoded by Gson, with each property bound to its PascalCase JSON
 * key through SerializedName on the backing field. Every property is nullable with a null default,
 * so a key missing from the payload stays null.
 */
package com.syvobex.kinderparents.model.report

import com.google.gson.annotations.SerializedName

/**
 * The three approval flags are separate nullable Booleans, so null differs from false; Date and
 * UpdatedDateTime stay unparsed strings.
 */
data class ReportsNotificationResponse(
	@field:SerializedName("IsApprovedByAdmin")
	val isApprovedByAdmin: Boolean? = null,
	@field:SerializedName("PendingTaskSubTypeId")
	val pendingTaskSubTypeId: Int? = null,
	@field:SerializedName("Description")
	val description: String? = null,
	@field:SerializedName("IsApprovedByParent")
	val isApprovedByParent: Boolean? = null,
	@field:SerializedName("IsApprovedByTeacher")
	val isApprovedByTeacher: Boolean? = null,
	@field:SerializedName("Date")
	val date: String? = null,
	@field:SerializedName("StudentId")
	val studentId: String? = null,
	@field:SerializedName("EntityId")
	val entityId: String? = null,
	@field:SerializedName("PendingTaskTypeId")
	val pendingTaskTypeId: Int? = null,
	@field:SerializedName("FamilyId")
	val familyId: String? = null,
	@field:SerializedName("UpdatedDateTime")
	val updatedDateTime: String? = null,
	@field:SerializedName("MemberName")
	val memberName: String? = null,
	@field:SerializedName("EmployeeId")
	val employeeId: String? = null,
	@field:SerializedName("EntityName")
	val entityName: String? = null
)
