/*
 * Holds one day's working hours for a school. Gson fills it and it moves between components as a
 * Parcelable. The five fields are written and read back in the same order, with the nullable
 * dayOfWeek and isWorking going through writeValue/readValue so null survives. equals and hashCode
 * cover the same five fields.
 */
package com.syvobex.kinderparents.model.profile.student.program

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class SchoolWorkingHour(
    @SerializedName("SchoolWorkingHourId")
    val schoolWorkingHourId: String?,
    @SerializedName("DayOfWeek")
    val dayOfWeek: Int?,
    @SerializedName("IsWorking")
    val isWorking: Boolean?,
    @SerializedName("StartTime")
    val startTime: String?,
    @SerializedName("EndTime")
    val endTime: String?,
) : Parcelable {
    /**
     * Field order here must mirror writeToParcel exactly; swapping the two readString calls for
     * the times would silently exchange start and end.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as Int?,
        parcel.readValue(Boolean::class.java.classLoader) as Boolean?,
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(schoolWorkingHourId)
        // writeValue tags the value's type, so readValue can return a null day instead of 0.
        parcel.writeValue(dayOfWeek)
        parcel.writeValue(isWorking)
        parcel.writeString(startTime)
        parcel.writeString(endTime)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is SchoolWorkingHour) {
            return false
        }

        if (this.schoolWorkingHourId != other.schoolWorkingHourId) {
            return false
        }
        if (this.dayOfWeek != other.dayOfWeek) {
            return false
        }
        if (this.isWorking != other.isWorking) {
            return false
        }
        if (this.startTime != other.startTime) {
            return false
        }
        if (this.endTime != other.endTime) {
            return false
        }

        return true
    }

    /**
     * Folds fields with 31 using Kotlin's null-safe hashCode, so nulls count as 0. For example, if
     * only dayOfWeek = 1 is set, the running result goes 0, 1, 31, 961 and ends at 29791.
     */
    override fun hashCode(): Int {
        var result = 0
        result = 31 * result + this.schoolWorkingHourId.hashCode()
        result = 31 * result + this.dayOfWeek.hashCode()
        result = 31 * result + this.isWorking.hashCode()
        result = 31 * result + this.startTime.hashCode()
        result = 31 * result + this.endTime.hashCode()
        return result
    }

    override fun toString(): String {
        return "SchoolWorkingHour(schoolWorkingHourId=$schoolWorkingHourId, dayOfWeek=$dayOfWeek, isWorking=$isWorking, startTime=$startTime, endTime=$endTime)"
    }

    companion object {
        /**
         * Android finds this static CREATOR to rebuild instances from a Parcel.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<SchoolWorkingHour> = object : Parcelable.Creator<SchoolWorkingHour> {
            override fun createFromParcel(parcel: Parcel): SchoolWorkingHour {
                return SchoolWorkingHour(parcel)
            }

            override fun newArray(size: Int): Array<SchoolWorkingHour?> {
                return arrayOfNulls(size)
            }
        }
    }
}
