/*
 * Holds one student's profile as read from JSON by Gson, whose SerializedName keys map each JSON
 * key to a property. Every setter is private, so once Gson has filled the backing fields by
 * reflection, other code can only read the values. equals, hashCode and toString all cover the
 * same eighteen fields, including the private isApproved, which nothing else here exposes.
 */
package com.syvobex.kinderparents.model.profile.student

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Silences lint's check for a CREATOR field, which this class does not declare.
 */
@SuppressLint("ParcelCreator")
class StudentDetail : Parcelable{

    @SerializedName("StudentId")
    var studentId: String? = null
        private set

    @SerializedName("FamilyId")
    var familyId: String? = null
        private set

    @SerializedName("ExtraCurricularActivities")
    var extraCurricularActivities: String? = null
        private set

    @SerializedName("Note")
    var note: String? = null
        private set

    @SerializedName("ProfileId")
    var profileId: String? = null
        private set

    @SerializedName("FirstName")
    var firstName: String? = null
        private set

    @SerializedName("MiddleName")
    var middleName: String? = null
        private set

    @SerializedName("LastName")
    var lastName: String? = null
        private set

    /**
     * Kept as a nullable Int code; this class gives the numbers no meaning of their own.
     */
    @SerializedName("Gender")
    var gender: Int? = null
        private set


    @SerializedName("SSNumber")
    var ssNumber: String? = null
        private set

    @SerializedName("ProfileMedia")
    var profileMedia: ProfileMedia? = null
        private set

    @SerializedName("IsActive")
    var isActive: Boolean? = null
        private set

    @SerializedName("DOB")
    var dob: String? = null
        private set

    /**
     * List equality in equals is structural, so two instances match only if they hold the same ids
     * in the same order.
     */
    @SerializedName("LivingWithParentIds")
    var livingWithParentIds: List<String>? = null
        private set

    /**
     * Has no public getter, so this value only shows up through equals, hashCode and toString.
     */
    @SerializedName("IsApproved")
    private var isApproved: Boolean? = null

    /**
     * Non-null with a false default: the implicit no-argument constructor runs this initializer
     * before Gson fills fields, so a reply that omits the key leaves false rather than null; the
     * same holds for the next two flags.
     */
    @SerializedName("IsChangedByParent")
    var IsChangedByParent: Boolean = false
        private set


    @SerializedName("IsRestrictionChangedByParent")
    var IsRestrictionChangedByParent: Boolean = false
        private set


    @SerializedName("IsProgramChangedByParent")
    var IsProgramChangedByParent: Boolean = false
        private set


    override fun writeToParcel(dest: Parcel, flags: Int) {
        TODO("Not yet implemented")
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Compares all eighteen properties one by one; profileMedia defers to ProfileMedia's own
     * equals. It stays consistent with hashCode because both read exactly the same fields.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is StudentDetail) return false

        if (studentId != other.studentId) return false
        if (familyId != other.familyId) return false
        if (extraCurricularActivities != other.extraCurricularActivities) return false
        if (note != other.note) return false
        if (profileId != other.profileId) return false
        if (firstName != other.firstName) return false
        if (middleName != other.middleName) return false
        if (lastName != other.lastName) return false
        if (gender != other.gender) return false
        if (ssNumber != other.ssNumber) return false
        if (profileMedia != other.profileMedia) return false
        if (isActive != other.isActive) return false
        if (dob != other.dob) return false
        if (livingWithParentIds != other.livingWithParentIds) return false
        if (isApproved != other.isApproved) return false
        if (IsChangedByParent != other.IsChangedByParent) return false
        if (IsRestrictionChangedByParent != other.IsRestrictionChangedByParent) return false
       return IsProgramChangedByParent == other.IsProgramChangedByParent
    }

    /**
     * Uses the usual 31-multiplier hash over the fields equals compares; a null reference adds 0
     * and each Boolean flag adds 1 or 0. Example: with every field null or false, each step is 31
     * * 0 + 0, so the result is 0.
     */
    override fun hashCode(): Int {
        var result = studentId?.hashCode() ?: 0
        result = 31 * result + (familyId?.hashCode() ?: 0)
        result = 31 * result + (extraCurricularActivities?.hashCode() ?: 0)
        result = 31 * result + (note?.hashCode() ?: 0)
        result = 31 * result + (profileId?.hashCode() ?: 0)
        result = 31 * result + (firstName?.hashCode() ?: 0)
        // Kotlin's nullable hashCode extension returns 0 for null, so this gives the same value as
        // the elvis form on the neighbouring lines; the same applies to profileMedia below.
        result = 31 * result + middleName.hashCode()
        result = 31 * result + (lastName?.hashCode() ?: 0)
        result = 31 * result + (gender?.hashCode() ?: 0)
        result = 31 * result + (ssNumber?.hashCode() ?: 0)
        result = 31 * result + profileMedia.hashCode()
        result = 31 * result + (isActive?.hashCode() ?: 0)
        result = 31 * result + (dob?.hashCode() ?: 0)
        result = 31 * result + (livingWithParentIds?.hashCode() ?: 0)
        result = 31 * result + (isApproved?.hashCode() ?: 0)
        result = 31 * result + (if (IsChangedByParent) 1 else 0)
        result = 31 * result + (if (IsRestrictionChangedByParent) 1 else 0)
        result = 31 * result + (if (IsProgramChangedByParent) 1 else 0)
        return result
    }


    /**
     * Lists every field in declaration order, including the private isApproved and the nested
     * profileMedia through its own toString.
     */
    override fun toString(): String {
        return "StudentDetail(studentId=$studentId, familyId=$familyId, extraCurricularActivities=$extraCurricularActivities, note=$note, profileId=$profileId, firstName=$firstName, middleName=$middleName, lastName=$lastName, gender=$gender, ssNumber=$ssNumber, profileMedia=$profileMedia, isActive=$isActive, dob=$dob, livingWithParentIds=$livingWithParentIds, isApproved=$isApproved, IsChangedByParent=$IsChangedByParent, IsRestrictionChangedByParent=$IsRestrictionChangedByParent, IsProgramChangedByParent=$IsProgramChangedByParent)"
    }


}
