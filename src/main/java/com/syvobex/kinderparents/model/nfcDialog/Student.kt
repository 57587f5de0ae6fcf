/*
 * Maps one child listed under a parent in the NFC response, with name, identifier, media and out
 * status.
 */
package com.syvobex.kinderparents.model.nfcDialog

import com.google.gson.annotations.SerializedName

/**
 * isOut is a var, so a caller can flip a child's in or out state on the same object; lock-outs
 * stay a private list of untyped items.
 */
data class Student(

	@field:SerializedName("FullName")
	val fullName: String,

	@field:SerializedName("IsOut")
	var isOut: Boolean,

	@field:SerializedName("LockOuts")
	private val lockOuts: List<Any>,

	@field:SerializedName("ProfileId")
	private val profileId: String,

	@field:SerializedName("ProfileMedia")
	val profileMedia: ProfileMedia,

	@field:SerializedName("StudentId")
	val studentId: String
)
