/*
 * Gson model for the program behind a student's schedule, nested in StudentProgramScheduleDetail,
 * with its id, name, add-on and billing-cycle flags and day count.
 */
package com.syvobex.kinderparents.model.nfcDialog.CheckInOutUnScheduleMessage

import com.google.gson.annotations.SerializedName

data class StudentProgramDetail(
    @SerializedName("IsAddOn")
    private var isAddOn: Boolean,
    @SerializedName("IsTypeOfBillingCycle")
    private var isTypeOfBillingCycle: Boolean,
    @SerializedName("NoOfDays")
    private var noOfDays: Int,
    @SerializedName("ProgramId")
    private var programId: String,
    @SerializedName("ProgramName")
    private var programName: String
)
