/*
 * Holds one medication-related record that Gson fills from JSON, with each property bound to a
 * JSON key by its SerializedName annotation instead of by its Kotlin name. Every property is
 * nullable and defaults to null, so a key that is absent from the payload, or sent as JSON null,
 * leaves that property null rather than failing the parse. Callers must null-check each value they
 * read. The class only stores data and runs no logic of its own. Nested objects and lists come
 * from the NoteMedia and MedicationScheduleLogResponse keys.
 */
package com.syvobex.kinderparents.model.message

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

/**
 * Because every constructor parameter has a default, Kotlin also emits a no-argument constructor,
 * which Gson can call before it sets fields by reflection. Properties marked private are still
 * filled and still count in the generated equals, hashCode and toString, but other code cannot
 * read them. Fields typed Any hold whatever generic value Gson builds, such as a map, list, string
 * or double. TimeToGive1 to TimeToGive3 are kept as raw strings and are not parsed here.
 */
data class SourceDataItem(

        @SerializedName("DoctorName")
        val doctorName: String? = null,

        @SerializedName("ActionTypeId")
        val actionTypeId: Int? = null,

        @SerializedName("StopInstructions")
        val stopInstructions: String? = null,

        @SerializedName("PrescriptionNo")
        val prescriptionNo: String? = null,

        @SerializedName("NoteMediaId")
        val noteMediaId: String? = null,

        @SerializedName("IsRequestedByParent")
        private val isRequestedByParent: Boolean? = null,

        @SerializedName("Gender")
        private val gender: Int? = null,

        @SerializedName("Dosage")
        val dosage: String? = null,

        @SerializedName("CurrentClassroomId")
        private val currentClassroomId: String? = null,

        @SerializedName("ActionTakenByName")
        private val actionTakenByName: String? = null,

        @SerializedName("StudentId")
        private val studentId: String? = null,

        @SerializedName("StartDate")
        val startDate: String? = null,

        @SerializedName("ActionTypeName")
        private val actionTypeName: String? = null,

        @SerializedName("CurrentClassroomName")
        private val currentClassroomName: Any? = null,

        @SerializedName("DOB")
        private val dOB: String? = null,

        @SerializedName("ClassroomName")
        private val classroomName: String? = null,

        @SerializedName("MedicationName")
        val medicationName: String? = null,

        @SerializedName("ClassroomId")
        private val classroomId: String? = null,

        @SerializedName("MedicationReasons")
        val medicationReasons: String? = null,

        @SerializedName("ProfileMedia")
        private val profileMedia: Any? = null,

        @SerializedName("FirstName")
        private val firstName: Any? = null,

        @SerializedName("NoteMedia")
        val noteMedia: NoteMedia? = null,

        @SerializedName("TimeToGive3")
        val timeToGive3: String? = null,

        @SerializedName("TimeToGive2")
        val timeToGive2: String? = null,

        @SerializedName("IsAcceptTermsCondition")
        val isAcceptTermsCondition: Boolean? = null,

        @SerializedName("TimeToGive1")
        val timeToGive1: String? = null,

        @SerializedName("MiddleName")
        private val middleName: Any? = null,

        @SerializedName("EndDate")
        val endDate: String? = null,

        @SerializedName("MedicationReactions")
        val medicationReactions: String? = null,

        @SerializedName("ReasonForCancel")
        private val reasonForCancel: Any? = null,

        @SerializedName("MedicationDetailId")
        val medicationDetailId: String? = null,

        @SerializedName("DosageInstructions")
        val dosageInstructions: String? = null,

        @SerializedName("ApprovedByAdminId")
        val approvedByAdminId: String? = null,

        @SerializedName("TypeOfMedication")
        private val typeOfMedication: String? = null,

        @SerializedName("ApprovedBy")
        private val approvedBy: Any? = null,

        @SerializedName("RequestedByParentId")
        private val requestedByParentId: String? = null,

        @SerializedName("LastName")
        private val lastName: Any? = null,

        @SerializedName("RequestedBy")
        val requestedBy: String? = null,

        @SerializedName("StudentName")
        private val studentName: Any? = null,

        @SerializedName("AcceptedDateOn")
        val acceptedDateOn: String? = null,

        @SerializedName("MedicationScheduleLogResponse")
        val medicationScheduleLogResponse: ArrayList<MedicationScheduleLogResponse>? = null
)
