/*
 * Represents one schedule slot of a program. Gson fills it and it is passed through Parcels, with
 * a checked flag that has no JSON key. The Parcel constructor must read the six values in the
 * order writeToParcel writes them. startTime, endTime and isCheckedTime are mutable yet take part
 * in equals and hashCode. Changing one while the object sits in a hash-based set, or serves as a
 * map key, makes it unreachable there.
 */
package com.syvobex.kinderparents.model.profile.student.program

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class ProgramScheduleGetByProgram(
    @SerializedName("ProgramScheduleId")
    val programScheduleId: String?,
    @SerializedName("ProgramId")
    val programId: String?,
    @SerializedName("StartTime")
    var startTime: String?,
    @SerializedName("EndTime")
    var endTime: String?,
    @SerializedName("Name")
    val name: String?,
    var isCheckedTime: Boolean,
) : Parcelable {
    /**
     * The flag travels as an int: 1 becomes true and any other value false, matching the 1/0
     * written below.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt() == 1
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(programScheduleId)
        parcel.writeString(programId)
        parcel.writeString(startTime)
        parcel.writeString(endTime)
        parcel.writeString(name)
        // The flag cannot be null, so a plain int is enough here instead of writeValue.
        parcel.writeInt(if (isCheckedTime == true) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is ProgramScheduleGetByProgram) {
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
        if (this.isCheckedTime != other.isCheckedTime) {
            return false
        }
        return true
    }

    /**
     * Uses explicit null checks, with each null field adding 0. With all strings null and
     * isCheckedTime true, the result is 31*0+1 = 1.
     */
    override fun hashCode(): Int {
        var result = 0
        result = 31 * result + (this.programScheduleId?.hashCode() ?: 0)
        result = 31 * result + (this.programId?.hashCode() ?: 0)
        result = 31 * result + (this.startTime?.hashCode() ?: 0)
        result = 31 * result + (this.endTime?.hashCode() ?: 0)
        result = 31 * result + (this.name?.hashCode() ?: 0)
        result = 31 * result + (if (this.isCheckedTime) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "ProgramScheduleGetByProgram(programScheduleId=$programScheduleId, programId=$programId, startTime=$startTime, endTime=$endTime, name=$name, isCheckedTime=$isCheckedTime)"
    }

    companion object {
        /**
         * This is the static field Android looks up to rebuild instances through the Parcel
         * constructor.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<ProgramScheduleGetByProgram> = object : Parcelable.Creator<ProgramScheduleGetByProgram> {
            override fun createFromParcel(parcel: Parcel): ProgramScheduleGetByProgram {
                return ProgramScheduleGetByProgram(parcel)
            }

            // Creates an array of nulls for the framework to fill when unparcelling arrays of this
            // type.
            override fun newArray(size: Int): Array<ProgramScheduleGetByProgram?> {
                return arrayOfNulls(size)
            }
        }
    }
}
