/*
 * Immutable record of one dynamic permission form entry as received in JSON. It holds the parent,
 * student, family and employee it concerns, its subject and content, attached media, and flags for
 * sign-off and accepted terms. Dates stay as raw strings and are never parsed here.
 */
package com.syvobex.kinderparents.model.profile.permission

import com.google.gson.annotations.SerializedName
import com.syvobex.kinderparents.model.home.Media

/**
 * Every parameter has a null default, so Kotlin emits a no-arg constructor. Gson then leaves any
 * absent key as null, and callers must null-check each property. The annotations target backing
 * fields because Gson maps keys to fields.
 */
data class Response(

	@field:SerializedName("ParentId")
	val parentId: String? = null,

	@field:SerializedName("DynamicPermissionTypeId")
	val dynamicPermissionTypeId: Int? = null,

	@field:SerializedName("CreatedBy")
	val createdBy: String? = null,

	@field:SerializedName("DynamicPermissionFormEntryId")
	val dynamicPermissionFormEntryId: String? = null,

	@field:SerializedName("Subject")
	val subject: String? = null,

	@field:SerializedName("DynamicPermissionFormConfigrationId")
	val dynamicPermissionFormConfigrationId: String? = null,

	@field:SerializedName("StudentId")
	val studentId: String? = null,

	@field:SerializedName("AttachedMedia")
	val attachedMedia: Media? = null,

	@field:SerializedName("AcceptedDate")
	val acceptedDate: String? = null,

	@field:SerializedName("IsSignOff")
	val isSignOff: Boolean? = null,

	@field:SerializedName("Content")
	val content: String? = null,

	@field:SerializedName("FamilyId")
	val familyId: String? = null,

	@field:SerializedName("CreatedDate")
	val createdDate: String? = null,

	@field:SerializedName("IsAcceptTermsAndCondition")
	val isAcceptTermsAndCondition: Boolean? = null,

	@field:SerializedName("EmployeeId")
	val employeeId: String? = null,

	@field:SerializedName("DynamicPermissionFormConfigrationRevisedId")
	val dynamicPermissionFormConfigrationRevisedId: String? = null
)
