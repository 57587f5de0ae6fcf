/*
 * Gson model for a student record that carries an unscheduled check-in or check-out message,
 * combining the nested EnrollmentStatus, ProfileMedia and StudentProgramScheduleDetail objects.
 * Only studentId and unScheduleMessage are public, so they are the only values outside code can
 * read. Every other property is private and shows up only through the data class's generated
 * equals, hashCode and toString.
 */
package com.syvobex.kinderparents.model.nfcDialog.CheckInOutUnScheduleMessage

import com.google.gson.annotations.SerializedName

/**
 * Gson builds this class without its constructor, so a key missing from the JSON leaves even a
 * non-null property null at runtime; only unScheduleMessage is declared nullable.
 * EnrollmentStatusId and StudentId also appear inside the nested EnrollmentStatus and
 * StudentProgramScheduleDetail, each copy is read on its own, and nothing here checks that they
 * match.
 */
data class UnScheduleMessageData(
    @SerializedName("ClassroomId")
    private var classroomId: String,
    @SerializedName("ClassroomName")
    private var classroomName: String,
    @SerializedName("DOB")
    private var dOB: String,
    @SerializedName("EnrollmentStatus")
    private var enrollmentStatus: EnrollmentStatus,
    @SerializedName("EnrollmentStatusId")
    private var enrollmentStatusId: Int,
    @SerializedName("FirstName")
    private var firstName: String,
    @SerializedName("Gender")
    private var gender: Int,
    @SerializedName("IsActive")
    private var isActive: Boolean,
    @SerializedName("IsCurrentlyEnrolled")
    private var isCurrentlyEnrolled: Boolean,
    @SerializedName("IsFamilyActive")
    private var isFamilyActive: Boolean,
    @SerializedName("IsNextEnrolled")
    private var isNextEnrolled: Boolean,
    @SerializedName("IsPotential")
    private var isPotential: Boolean,
    @SerializedName("IsPreviouslyEnrolled")
    private var isPreviouslyEnrolled: Boolean,
    @SerializedName("LastName")
    private var lastName: String,
    @SerializedName("LivingWithParents")
    private var livingWithParents: List<String>,
    @SerializedName("MiddleName")
    private var middleName: String,
    @SerializedName("NextStudEnrollmentStatusMap")
    private var nextStudEnrollmentStatusMap: Any,
    @SerializedName("PrevStudEnrollmentStatusMap")
    private var prevStudEnrollmentStatusMap: Any,
    @SerializedName("ProfileId")
    private var profileId: String,
    @SerializedName("ProfileMedia")
    private var profileMedia: ProfileMedia,
    @SerializedName("ProgramCategoryId")
    private var programCategoryId: String,
    @SerializedName("ProgramCategoryName")
    private var programCategoryName: String,
    @SerializedName("SSNumber")
    private var sSNumber: String,
    @SerializedName("StudentId")
    val studentId: String,
    @SerializedName("StudentProgramScheduleDetail")
    private var studentProgramScheduleDetail: StudentProgramScheduleDetail,
    @SerializedName("UnScheduleMessage")
    val unScheduleMessage: String?
)
