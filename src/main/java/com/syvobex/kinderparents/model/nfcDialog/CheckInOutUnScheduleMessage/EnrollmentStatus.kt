/*
 * Gson model pairing an enrollment status id with its name, read from the EnrollmentStatus key of
 * UnScheduleMessageData.
 */
package com.syvobex.kinderparents.model.nfcDialog.CheckInOutUnScheduleMessage

import com.google.gson.annotations.SerializedName

data class EnrollmentStatus(
    @SerializedName("EnrollmentStatusId")
    private var enrollmentStatusId: Int,
    @SerializedName("Name")
    private var name: String
)
