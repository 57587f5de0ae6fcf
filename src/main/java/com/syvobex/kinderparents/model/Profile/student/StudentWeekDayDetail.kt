package com.syvobex.kinderparents.model.profile.student

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * The weekdays the student attends. ProgramFragment sets the flags as the parent ticks the days
 * and sends them back; the request spells Saturday's key "IsSatuarday", and the same key is read
 * here.
 */
@SuppressLint("ParcelCreator")
data class StudentWeekDayDetail(
    @SerializedName("IsMonday")
    var isMonday: Boolean?,

    @SerializedName("IsTuesday")
    var isTuesday: Boolean?,

    @SerializedName("IsWednesday")
    var isWednesday: Boolean?,

    @SerializedName("IsThursday")
    var isThursday: Boolean?,

    @SerializedName("IsFriday")
    var isFriday: Boolean?,

    @SerializedName(value = "IsSatuarday", alternate = ["IsSaturday"])
    var isSaturday: Boolean?,

    @SerializedName("IsSunday")
    var isSunday: Boolean?
) : Parcelable {
    /**
     * Reads in exactly the order writeToParcel writes: Monday to Sunday.
     */
    constructor(source: Parcel) : this(
        source.readValue(Boolean::class.java.classLoader) as Boolean?,
        source.readValue(Boolean::class.java.classLoader) as Boolean?,
        source.readValue(Boolean::class.java.classLoader) as Boolean?,
        source.readValue(Boolean::class.java.classLoader) as Boolean?,
        source.readValue(Boolean::class.java.classLoader) as Boolean?,
        source.readValue(Boolean::class.java.classLoader) as Boolean?,
        source.readValue(Boolean::class.java.classLoader) as Boolean?
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // writeValue keeps a missing day null rather than false.
        dest.writeValue(isMonday)
        dest.writeValue(isTuesday)
        dest.writeValue(isWednesday)
        dest.writeValue(isThursday)
        dest.writeValue(isFriday)
        dest.writeValue(isSaturday)
        dest.writeValue(isSunday)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<StudentWeekDayDetail> =
            object : Parcelable.Creator<StudentWeekDayDetail> {
                override fun createFromParcel(source: Parcel): StudentWeekDayDetail {
                    return StudentWeekDayDetail(source)
                }

                override fun newArray(size: Int): Array<StudentWeekDayDetail?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
