/*
 * Holds one add-on program schedule parsed by Gson, plus a selection flag. equals, hashCode and
 * toString all cover the five JSON fields and that flag, so toggling the flag makes two otherwise
 * identical entries unequal.
 */
package com.syvobex.kinderparents.model.profile.student.program

import com.google.gson.annotations.SerializedName

class GetAllAddonProgramSchedules {

    @SerializedName("ProgramScheduleId")
    val programScheduleId: String? = null

    @SerializedName("ProgramId")
    private val programId: String? = null

    @SerializedName("StartTime")
    private val startTime: String? = null

    @SerializedName("EndTime")
    private val endTime: String? = null

    @SerializedName("Name")
    val name: String? = null

    /**
     * Has no SerializedName, so Gson matches it only by this exact field name; when the JSON lacks
     * that key it stays false.
     */
    var isCheckAddon: Boolean = false

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is GetAllAddonProgramSchedules) {
            return false
        }

        if (this.programScheduleId != other.programScheduleId) {
            return false
        }
        if (this.programId != other.programId) {
            return false
        }
        if (this.startTime != other.startTime) {
            return false
        }
        if (this.endTime != other.endTime) {
            return false
        }
        if (this.name != other.name) {
            return false
        }
        if (this.isCheckAddon != other.isCheckAddon) {
            return false
        }

        return true
    }

    /**
     * Folds each field with the factor 31, and Kotlin's nullable hashCode counts a null String as
     * 0. With every field null and isCheckAddon true, the result is 31*0+1 = 1.
     */
    override fun hashCode(): Int {
        var result = 0
        result = 31 * result + this.programScheduleId.hashCode()
        result = 31 * result + this.programId.hashCode()
        result = 31 * result + this.startTime.hashCode()
        result = 31 * result + this.endTime.hashCode()
        result = 31 * result + this.name.hashCode()
        result = 31 * result + (if (this.isCheckAddon) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "GetAllAddonProgramSchedules(programScheduleId=$programScheduleId, programId=$programId, startTime=$startTime, endTime=$endTime, name=$name, isCheckAddon=$isCheckAddon)"
    }


}
