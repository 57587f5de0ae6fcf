/*
 * Holds one family's ids, due and balance amounts, billing cycle and student list as read by Gson.
 * Only ledgerId, accountNumber, students and familyId are public.
 */
package com.syvobex.kinderparents.model.home

import com.google.gson.annotations.SerializedName

/**
 * Gson still writes the private properties through reflection, but outside the class they appear
 * only in the generated equals, hashCode, toString and copy. FamilyBalance is read as Float while
 * the other amounts are Double, so it keeps fewer digits. Students may be null or hold null
 * entries.
 */
data class FamilyWiseDetail (

    @SerializedName("ParentId")
    private val parentId: String? = null,

    @SerializedName("BillingCycle")
    private val billingCycle: String? = null,

    @SerializedName("DueAmount")
    private val dueAmount: Double? = null,

    @SerializedName("FamilyBalance")
    private val familyBalance: Float? = null,

    @SerializedName("LedgerId")
    val ledgerId: String? = null,

    @SerializedName("AccountNumber")
    val accountNumber: Int? = null,

    @SerializedName("RelationShipName")
    private val relationShipName: String? = null,

    @SerializedName("AvailableBalance")
    private val availableBalance: Double? = null,

    @SerializedName("Students")
    val students: ArrayList<StudentsItem?>? = null,

    @SerializedName("DueDays")
    private val dueDays: Int? = null,

    @SerializedName("FamilyId")
    val familyId: String? = null,

    @SerializedName("RelationShipId")
    private val relationShipId: Int? = null,

    @SerializedName("DueDate")
    private val dueDate: String? = null
)
