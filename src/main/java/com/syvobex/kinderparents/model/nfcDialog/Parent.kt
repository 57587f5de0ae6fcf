/*
 * Maps a parent record from the NFC response; only its student list can be read outside the class.
 */
package com.syvobex.kinderparents.model.nfcDialog

import com.google.gson.annotations.SerializedName

/**
 * No field has a default or a nullable type, so each key is expected in the JSON; profile media is
 * untyped here, while Student gives it the ProfileMedia type.
 */
data class Parent(

	@field:SerializedName("FullName")
	private val fullName: String,

	@field:SerializedName("LedgerBalance")
	private val ledgerBalance: Double,

	@field:SerializedName("ParentId")
	private val parentId: String,

	@field:SerializedName("ProfileId")
	private val profileId: String,

	@field:SerializedName("ProfileMedia")
	private val profileMedia: Any,

	@field:SerializedName("Students")
	val students: List<Student>
)
