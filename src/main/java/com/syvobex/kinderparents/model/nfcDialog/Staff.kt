/*
 * Maps a staff record from the NFC response, with schedule, out status, leave details and a
 * minutes difference.
 */
package com.syvobex.kinderparents.model.nfcDialog

import com.google.gson.annotations.SerializedName

/**
 * All eight fields are private and the class has no members that read them, so they only show up
 * through equals, hashCode and toString; leave details and profile media are untyped.
 */
data class Staff(

	@field:SerializedName("EmployeeId")
	private val employeeId: String,

	@field:SerializedName("FullName")
	private val fullName: String,

	@field:SerializedName("IsOut")
	private var isOut: Boolean,

	@field:SerializedName("IsScheduled")
	private var isScheduled: Boolean,

	@field:SerializedName("LeaveDetails")
	private val leaveDetails: Any,

	@field:SerializedName("MinutesDifference")
	private val minutesDifference: Int,

	@field:SerializedName("ProfileId")
	private val profileId: String,

	@field:SerializedName("ProfileMedia")
	private val profileMedia: Any
)
