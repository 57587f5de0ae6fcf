/*
 * Links a student to one program schedule, holding default and custom start and end times and
 * nesting the StudentProgramDetail the schedule belongs to. Gson fills every field from JSON. Only
 * the schedule id, the customization flag, the custom times and the nested program have public
 * getters, each with a private setter. The remaining private fields feed only equals, hashCode and
 * toString, which cover all ten fields.
 */
package com.syvobex.kinderparents.model.profile.student

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * As in StudentDetail, silences lint's CREATOR check; no CREATOR is declared here.
 */
@SuppressLint("ParcelCreator")
class StudentProgramScheduleDetail : Parcelable {

    @SerializedName("StudentId")
    private var studentId: String? = null

    @SerializedName("ProgramScheduleId")
    var programScheduleId: String? = null
        private set


    @SerializedName("ProgramScheduleName")
    private var programScheduleName: String? = null

    /**
     * Times are stored as raw strings; this class does no parsing or format checks on them.
     */
    @SerializedName("ProgramScheduleStartTime")
    private var programScheduleStartTime: String? = null

    @SerializedName("ProgramScheduleEndTime")
    private var programScheduleEndTime: String? = null

    /**
     * Nullable, so a reply without this key gives null, which is a distinct value from false in
     * equals and hashCode.
     */
    @SerializedName("IsProgramScheduleTimeCustomized")
    var isProgramScheduleTimeCustomized: Boolean? = null
        private set

    @SerializedName("ProgramScheduleCustomStartTime")
    var programScheduleCustomStartTime: String? = null
        private set

    @SerializedName("ProgramScheduleCustomEndTime")
    var programScheduleCustomEndTime: String? = null
        private set

    @SerializedName("IsAddOnProgramSchedule")
    private var isAddOnProgramSchedule: Boolean? = null

    /**
     * Maps a nested JSON object onto StudentProgramDetail, using that class's own SerializedName
     * keys.
     */
    @SerializedName("StudentProgramDetail")
    var studentProgramDetail: StudentProgramDetail? = null
        private set

    override fun writeToParcel(dest: Parcel, flags: Int) {
        TODO("Not yet implemented")
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The nested program is compared through StudentProgramDetail.equals, which is structural, so
     * two schedules holding separate but equal-valued program objects still match.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is StudentProgramScheduleDetail) return false

        if (studentId != other.studentId) return false
        if (programScheduleId != other.programScheduleId) return false
        if (programScheduleName != other.programScheduleName) return false
        if (programScheduleStartTime != other.programScheduleStartTime) return false
        if (programScheduleEndTime != other.programScheduleEndTime) return false
        if (isProgramScheduleTimeCustomized != other.isProgramScheduleTimeCustomized) return false
        if (programScheduleCustomStartTime != other.programScheduleCustomStartTime) return false
        if (programScheduleCustomEndTime != other.programScheduleCustomEndTime) return false
        if (isAddOnProgramSchedule != other.isAddOnProgramSchedule) return false
       return studentProgramDetail == other.studentProgramDetail
    }

    /**
     * Folds the nested program's hash in last, matching equals; a null nested object adds 0.
     * Example: if only programScheduleId is set, with hash h, the result is h times 31 to the
     * eighth power, with Int overflow wrapping silently.
     */
    override fun hashCode(): Int {
        var result = studentId?.hashCode() ?: 0
        result = 31 * result + (programScheduleId?.hashCode() ?: 0)
        result = 31 * result + (programScheduleName?.hashCode() ?: 0)
        result = 31 * result + (programScheduleStartTime?.hashCode() ?: 0)
        result = 31 * result + (programScheduleEndTime?.hashCode() ?: 0)
        result = 31 * result + (isProgramScheduleTimeCustomized?.hashCode() ?: 0)
        result = 31 * result + (programScheduleCustomStartTime?.hashCode() ?: 0)
        result = 31 * result + (programScheduleCustomEndTime?.hashCode() ?: 0)
        result = 31 * result + (isAddOnProgramSchedule?.hashCode() ?: 0)
        result = 31 * result + (studentProgramDetail?.hashCode() ?: 0)
        return result
    }





    /**
     * The nested program prints through its own toString, so its five fields appear inside this
     * string.
     */
    override fun toString(): String {
        return "StudentProgramScheduleDetail(studentId=$studentId, programScheduleId=$programScheduleId, programScheduleName=$programScheduleName, programScheduleStartTime=$programScheduleStartTime, programScheduleEndTime=$programScheduleEndTime, isProgramScheduleTimeCustomized=$isProgramScheduleTimeCustomized, programScheduleCustomStartTime=$programScheduleCustomStartTime, programScheduleCustomEndTime=$programScheduleCustomEndTime, isAddOnProgramSchedule=$isAddOnProgramSchedule, studentProgramDetail=$studentProgramDetail)"
    }


}
