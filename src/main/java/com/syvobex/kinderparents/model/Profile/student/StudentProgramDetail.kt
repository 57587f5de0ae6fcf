/*
 * Describes one program a student is enrolled in, built by Gson from JSON and passable between
 * Android components as a Parcelable. writeToParcel and the Parcel constructor must handle the
 * five fields in the same order, and CREATOR connects that constructor to the framework's
 * unparceling. equals and hashCode are structural over all five fields.
 */
package com.syvobex.kinderparents.model.profile.student

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * All properties are nullable, so a JSON reply that lacks any of these keys still produces an
 * instance, with null in that property.
 */
class StudentProgramDetail(
    @SerializedName("ProgramId")
    val programId: String?,

    @SerializedName("ProgramName")
    val programName: String?,

    @SerializedName("NoOfDays")
    val noOfDays: Int?,

    @SerializedName("IsAddOn")
    val isAddOn: Boolean?,

    @SerializedName("IsTypeOfBillingCycle")
    val isTypeOfBillingCycle: Boolean?
) : Parcelable {
    /**
     * Reads back in write order: two strings, then three boxed values. readValue returns whatever
     * writeValue tagged, so a null Int or Boolean comes back as null.
     */
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString(),
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readValue(Boolean::class.java.classLoader) as Boolean?,
        source.readValue(Boolean::class.java.classLoader) as Boolean?
    )

    override fun describeContents() = 0

    /**
     * writeValue, unlike writeInt, records a type tag, so null stays distinct from 0 or false
     * after the round trip.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(programId)
        writeString(programName)
        writeValue(noOfDays)
        writeValue(isAddOn)
        writeValue(isTypeOfBillingCycle)
    }


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is StudentProgramDetail) return false

        if (programId != other.programId) return false
        if (programName != other.programName) return false
        if (noOfDays != other.noOfDays) return false
        if (isAddOn != other.isAddOn) return false
       return isTypeOfBillingCycle == other.isTypeOfBillingCycle
    }

    /**
     * Example: programId and programName null, noOfDays 5, the rest null gives 0, 0, 5, 155, then
     * 4805.
     */
    override fun hashCode(): Int {
        var result = programId?.hashCode() ?: 0
        result = 31 * result + (programName?.hashCode() ?: 0)
        result = 31 * result + (noOfDays?.hashCode() ?: 0)
        result = 31 * result + (isAddOn?.hashCode() ?: 0)
        result = 31 * result + (isTypeOfBillingCycle?.hashCode() ?: 0)
        return result
    }


    override fun toString(): String {
        return "StudentProgramDetail(programId=$programId, programName=$programName, noOfDays=$noOfDays, isAddOn=$isAddOn, isTypeOfBillingCycle=$isTypeOfBillingCycle)"
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a plain static field, which is where the Parcelable
         * framework looks for it.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<StudentProgramDetail> = object :
            Parcelable.Creator<StudentProgramDetail> {
            override fun createFromParcel(source: Parcel): StudentProgramDetail =
                StudentProgramDetail(source)

            // Returns an all-null array of the requested size for the framework to fill.
            override fun newArray(size: Int): Array<StudentProgramDetail?> = arrayOfNulls(size)
        }
    }
}
