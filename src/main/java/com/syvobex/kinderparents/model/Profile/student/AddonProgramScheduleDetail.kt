/*
 * Holds one student's program schedule entry, as Gson fills it from the annotated JSON keys:
 * standard and custom start and end times, the customized and add-on flags, and a nested program
 * detail. It implements Parcelable so it can be passed between Android components. writeToParcel
 * writes the ten fields in a fixed order, and the Parcel constructor reads them back in that same
 * order. Any field added or moved must change both sides together.
 */
package com.syvobex.kinderparents.model.profile.student

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

@SuppressLint("ParcelCreator")
data class AddonProgramScheduleDetail(
    @SerializedName("StudentId")
    val studentId: String?,

    @SerializedName("ProgramScheduleId")
    val programScheduleId: String?,

    @SerializedName("ProgramScheduleName")
    val programScheduleName: String?,

    @SerializedName("ProgramScheduleStartTime")
    val programScheduleStartTime: String?,

    @SerializedName("ProgramScheduleEndTime")
    val programScheduleEndTime: String?,

    @SerializedName("IsProgramScheduleTimeCustomized")
    val isProgramScheduleTimeCustomized: Boolean?,

    @SerializedName("ProgramScheduleCustomStartTime")
    val programScheduleCustomStartTime: String?,

    @SerializedName("ProgramScheduleCustomEndTime")
    val programScheduleCustomEndTime: String?,

    @SerializedName("IsAddOnProgramSchedule")
    val isAddOnProgramSchedule: Boolean?,

    @SerializedName("StudentProgramDetail")
    val studentProgramDetail: StudentProgramDetail?
) : Parcelable {
    /**
     * Rebuilds the object from a Parcel, reading each value in the exact order writeToParcel wrote
     * it, so a mismatch would shift every later field.
     */
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readValue(Boolean::class.java.classLoader) as Boolean?,
        source.readString(),
        source.readString(),
        source.readValue(Boolean::class.java.classLoader) as Boolean?,
        source.readParcelable(StudentProgramDetail::class.java.classLoader)
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(studentId)
        dest.writeString(programScheduleId)
        dest.writeString(programScheduleName)
        dest.writeString(programScheduleStartTime)
        dest.writeString(programScheduleEndTime)
        // writeValue tags the value with its type, so a null flag comes back as null rather than
        // false.
        dest.writeValue(isProgramScheduleTimeCustomized)
        dest.writeString(programScheduleCustomStartTime)
        dest.writeString(programScheduleCustomEndTime)
        dest.writeValue(isAddOnProgramSchedule)
        // writeParcelable stores the nested detail's class name before its data, so readParcelable
        // in the constructor can rebuild it and a null detail reads back as null.
        dest.writeParcelable(studentProgramDetail, 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AddonProgramScheduleDetail> =
            object : Parcelable.Creator<AddonProgramScheduleDetail> {
                override fun createFromParcel(source: Parcel): AddonProgramScheduleDetail {
                    return AddonProgramScheduleDetail(source)
                }

                override fun newArray(size: Int): Array<AddonProgramScheduleDetail?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
