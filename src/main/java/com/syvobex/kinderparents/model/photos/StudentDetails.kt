/*
 * Per-student details nested in a media entry: parent actions, the student's tag on the media,
 * parent details and actions taken.
 */
package com.syvobex.kinderparents.model.photos

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Gson fills List fields with ArrayList, which keeps this class serializable.
 */
data class StudentDetails(

	@field:SerializedName("ParentActions")
	val parentActions: List<ParentActionsItem>? = null,

	@field:SerializedName("StudentTaggedMedia")
	val studentTaggedMedia: StudentTaggedMedia? = null,

	@field:SerializedName("ParentDetails")
	val parentDetails: List<ParentDetailsItem>? = null,

	@field:SerializedName("ActionTaken")
	val actionTaken: ArrayList<ActionTakenItem>? = null
):Serializable
