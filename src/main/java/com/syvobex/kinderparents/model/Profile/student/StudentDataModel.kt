/*
 * Holds a student's enrollment snapshot, mapped by Gson from the annotated JSON keys. It covers
 * the classroom, program category, status and pending-change flag, plus the main schedule, a list
 * of add-on schedules, weekday detail and a restriction list. It implements Parcelable so the
 * whole tree can cross component boundaries. Nested objects go through their own Parcelable code,
 * and the two lists go through their item types' CREATOR fields. The Parcel constructor and
 * writeToParcel must keep the same twelve-field order.
 */
package com.syvobex.kinderparents.model.profile.student

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class StudentDataModel(
    @SerializedName("StudentDetail")
    val studentDetail: StudentDetail?,

    @SerializedName("IsCurrentlyEnrolled")
    val isCurrentlyEnrolled: Boolean?,


    @SerializedName("ClassroomId")
    val classRoomId: String?,

    @SerializedName("ClassroomName")
    val classRoomName: String?,

    @SerializedName("ProgramCategoryId")
    val programCategoryId: String?,

    @SerializedName("ProgramCategoryName")
    val programCategoryName: String?,

    @SerializedName("EnrollmentStatusId")
    val enrollmentStatusId: Int?,

    @SerializedName("HasPendingProgramScheduleChanges")
    val hasPendingProgramScheduleChanges: Boolean?,

    @SerializedName("StudentProgramScheduleDetail")
    val studentProgramScheduleDetail: StudentProgramScheduleDetail?,

    @SerializedName("AddonProgramScheduleDetail")
    val addOnProgramScheduleDetail: List<AddonProgramScheduleDetail>,

    @SerializedName("StudentWeekDayDetail")
    val studentWeekDayDetail: StudentWeekDayDetail?,

    @SerializedName("StudentRestrictionDetail")
    val studentRestrictionDetail: List<StudentRestrictionDetail>
) : Parcelable {
    /**
     * Reads fields in the order writeToParcel writes them. Nullable Boolean and Int values use
     * readValue so a null survives the round trip. The two lists are rebuilt with each item type's
     * CREATOR, and !! throws a NullPointerException if a list reads back as null.
     */
    constructor(source: Parcel) : this(
        source.readParcelable(StudentDetail::class.java.classLoader),
        source.readValue(Boolean::class.java.classLoader) as Boolean?,
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readValue(Boolean::class.java.classLoader) as Boolean?,
        source.readParcelable(StudentProgramScheduleDetail::class.java.classLoader),
        source.createTypedArrayList(AddonProgramScheduleDetail.CREATOR)!!,
        source.readParcelable(StudentWeekDayDetail::class.java.classLoader),
        source.createTypedArrayList(StudentRestrictionDetail.CREATOR)!!
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(studentDetail, 0)
        dest.writeValue(isCurrentlyEnrolled)
        dest.writeString(classRoomId)
        dest.writeString(classRoomName)
        dest.writeString(programCategoryId)
        dest.writeString(programCategoryName)
        // The Int goes through writeValue rather than writeInt so that a null status id is kept
        // distinct from any number.
        dest.writeValue(enrollmentStatusId)
        dest.writeValue(hasPendingProgramScheduleChanges)
        dest.writeParcelable(studentProgramScheduleDetail, 0)
        // writeTypedList stores the item count and then each item's own writeToParcel output,
        // without class names. That is why the constructor must name
        // AddonProgramScheduleDetail.CREATOR to read the list back.
        dest.writeTypedList(addOnProgramScheduleDetail)
        dest.writeParcelable(studentWeekDayDetail, 0)
        // This list must be read after the weekday detail, matching the final createTypedArrayList
        // call in the constructor.
        dest.writeTypedList(studentRestrictionDetail)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        /**
         * Android finds this static CREATOR when unparcelling; newArray returns an all-null array
         * of the requested size.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<StudentDataModel> =
            object : Parcelable.Creator<StudentDataModel> {
                override fun createFromParcel(source: Parcel): StudentDataModel {
                    return StudentDataModel(source)
                }

                override fun newArray(size: Int): Array<StudentDataModel?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
