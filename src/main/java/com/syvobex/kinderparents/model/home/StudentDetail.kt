/*
 * Holds one student's profile, enrollment and classroom data as parsed from JSON by Gson, with
 * each SerializedName giving the exact key that fills its field. Nested objects map to
 * ProfileMedia, StudentProgramScheduleDetail and EnrollmentStatus. The two status maps are typed
 * Any?, so Gson gives back a generic map, list or primitive, with JSON numbers read as Double.
 */
package com.syvobex.kinderparents.model.home

import com.google.gson.annotations.SerializedName
import com.syvobex.kinderparents.model.profile.student.StudentProgramScheduleDetail

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor that Gson can call. A
 * key missing from the JSON keeps its default: a single space for firstName and middleName, an
 * empty string for lastName, and null for the rest.
 */
data class StudentDetail(

	@field:SerializedName("ProfileId")
	val profileId: String? = null,

	@field:SerializedName("ProfileMedia")
	val profileMedia: ProfileMedia? = null,

	@field:SerializedName("StudentProgramScheduleDetail")
	val studentProgramScheduleDetail: StudentProgramScheduleDetail? = null,

	@field:SerializedName("FirstName")
	var firstName: String = " ",

	@field:SerializedName("IsActive")
	val isActive: Boolean? = null,

	@field:SerializedName("ProgramCategoryName")
	val programCategoryName: String? = null,

	@field:SerializedName("IsCurrentlyEnrolled")
	val isCurrentlyEnrolled: Boolean? = null,

	@field:SerializedName("PrevStudEnrollmentStatusMap")
	val prevStudEnrollmentStatusMap: Any? = null,

	@field:SerializedName("IsPreviouslyEnrolled")
	val isPreviouslyEnrolled: Boolean? = null,

	@field:SerializedName("Gender")
	val gender: Int? = null,

	@field:SerializedName("MiddleName")
	var middleName: String = " ",

	@field:SerializedName("SSNumber")
	val sSNumber: String? = null,

	@field:SerializedName("StudentId")
	val studentId: String? = null,

	@field:SerializedName("EnrollmentStatusId")
	val enrollmentStatusId: Int? = null,

	@field:SerializedName("NextStudEnrollmentStatusMap")
	val nextStudEnrollmentStatusMap: Any? = null,

	@field:SerializedName("EnrollmentStatus")
	val enrollmentStatus: EnrollmentStatus? = null,

	@field:SerializedName("DOB")
	val dOB: String? = null,

	@field:SerializedName("ClassroomName")
	val classroomName: String? = null,

	@field:SerializedName("ProgramCategoryId")
	val programCategoryId: String? = null,

	@field:SerializedName("IsNextEnrolled")
	val isNextEnrolled: Boolean? = null,

	@field:SerializedName("LastName")
	var lastName: String = "",

	@field:SerializedName("LivingWithParents")
	val livingWithParents: List<String>? = null,

	@field:SerializedName("ClassroomId")
	val classroomId: String? = null
)
