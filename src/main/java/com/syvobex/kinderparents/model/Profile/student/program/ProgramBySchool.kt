/*
 * Describes a program offered by a school. Gson fills it from the annotated JSON keys, and it is
 * passed between Android components as a Parcelable. writeToParcel and the Parcel constructor must
 * handle the six fields in the same order, and CREATOR rebuilds instances through that
 * constructor. equals and hashCode both use all six fields, so they stay consistent.
 */
package com.syvobex.kinderparents.model.profile.student.program

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class ProgramBySchool(
    @SerializedName("ProgramId")
    val programId: String?,
    @SerializedName("NoOfDays") val noOfDays: Int?,
    @SerializedName("Name") val name: String?,
    @SerializedName("IsAddOn") val isAddOn: Boolean?,
    @SerializedName("IsTypeOfBillingCycle") val isTypeOfBillingCycle: Boolean?,
    @SerializedName("SchoolId") val schoolId: String?
) : Parcelable {
    /**
     * Reads back in the exact order writeToParcel writes; reordering either side would put values
     * in the wrong fields. The nullable Int and Booleans come through readValue, which gives null
     * when null was written.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as Int?,
        parcel.readString(),
        parcel.readValue(Boolean::class.java.classLoader) as Boolean?,
        parcel.readValue(Boolean::class.java.classLoader) as Boolean?,
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(programId)
        // writeValue rather than writeInt keeps a null day count distinct from zero on the reading
        // side.
        parcel.writeValue(noOfDays)
        parcel.writeString(name)
        parcel.writeValue(isAddOn)
        parcel.writeValue(isTypeOfBillingCycle)
        parcel.writeString(schoolId)
    }

    /**
     * Zero declares that the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is ProgramBySchool) {
            return false
        }
        if (this.programId != other.programId) {
            return false
        }
        if (this.noOfDays != other.noOfDays) {
            return false
        }
        if (this.name != other.name) {
            return false
        }
        if (this.isAddOn != other.isAddOn) {
            return false
        }
        if (this.isTypeOfBillingCycle != other.isTypeOfBillingCycle) {
            return false
        }
        if (this.schoolId != other.schoolId) {
            return false
        }

        return true
    }

    /**
     * Combines fields with the factor 31, with a null field counting as 0, so an instance whose
     * fields are all null hashes to 0.
     */
    override fun hashCode(): Int {
        var result = 0
        result = 31 * result + this.programId.hashCode()
        result = 31 * result + this.noOfDays.hashCode()
        result = 31 * result + this.name.hashCode()
        result = 31 * result + this.isAddOn.hashCode()
        result = 31 * result + this.isTypeOfBillingCycle.hashCode()
        result = 31 * result + this.schoolId.hashCode()
        return result
    }

    override fun toString(): String {
        return "ProgramBySchool(programId=$programId, noOfDays=$noOfDays, name=$name, isAddOn=$isAddOn, isTypeOfBillingCycle=$isTypeOfBillingCycle, schoolId=$schoolId)"
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static Java field, which is where Android looks for it
         * when unparcelling.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<ProgramBySchool> = object : Parcelable.Creator<ProgramBySchool> {
            override fun createFromParcel(parcel: Parcel): ProgramBySchool {
                return ProgramBySchool(parcel)
            }

            override fun newArray(size: Int): Array<ProgramBySchool?> {
                return arrayOfNulls(size)
            }
        }
    }


}
