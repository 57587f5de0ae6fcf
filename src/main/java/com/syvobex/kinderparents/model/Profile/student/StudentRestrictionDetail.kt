package com.syvobex.kinderparents.model.profile.student

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * One allergy/restriction row of the student profile. The parent edits only the note and the
 * active flag, through setRestrictionNote and setActive; the edited list is sent back by
 * ProfileApiRepo.editRestriction.
 */
@SuppressLint("ParcelCreator")
data class StudentRestrictionDetail(
    @SerializedName("RestrictionId")
    val restrictionId: Int?,

    @SerializedName("RestrictionName")
    val restrictionName: String?,

    @SerializedName("RestrictionNote")
    private var note: String?,

    @SerializedName("IsActive")
    private var active: Boolean?
) : Parcelable {

    val restrictionNote: String?
        get() = note

    val isActive: Boolean?
        get() = active

    fun setRestrictionNote(restrictionNote: String) {
        note = restrictionNote
    }

    fun setActive(isActive: Boolean) {
        active = isActive
    }

    /**
     * Reads in exactly the order writeToParcel writes.
     */
    constructor(source: Parcel) : this(
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readString(),
        source.readString(),
        source.readValue(Boolean::class.java.classLoader) as Boolean?
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // writeValue keeps a null id or flag null when read back.
        dest.writeValue(restrictionId)
        dest.writeString(restrictionName)
        dest.writeString(note)
        dest.writeValue(active)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<StudentRestrictionDetail> =
            object : Parcelable.Creator<StudentRestrictionDetail> {
                override fun createFromParcel(source: Parcel): StudentRestrictionDetail {
                    return StudentRestrictionDetail(source)
                }

                override fun newArray(size: Int): Array<StudentRestrictionDetail?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
