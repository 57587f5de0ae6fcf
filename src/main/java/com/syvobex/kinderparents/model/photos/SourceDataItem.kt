/*
 * One media entry with its Media item, capture time and caption as strings, classroom id,
 * tagged-student details and actions taken. Serializable lets it be passed whole between Android
 * components.
 */
package com.syvobex.kinderparents.model.photos

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Java serialization walks nested objects, so Media and ActionTakenItem values must also be
 * Serializable or writing fails.
 */
data class SourceDataItem(

	@field:SerializedName("StudentMediaId")
	val studentMediaId: String? = null,

	@field:SerializedName("Media")
	val media: Media? = null,

	@field:SerializedName("MediaCapturedTime")
	val mediaCapturedTime: String? = null,

	@field:SerializedName("Caption")
	val caption: String? = null,

	@field:SerializedName("ClassroomId")
	val classroomId: String? = null,

	@field:SerializedName("StudentDetails")
	val studentDetails: StudentDetails? = null,

	@field:SerializedName("ActionTaken")
	val actionTaken: ArrayList<ActionTakenItem>? = null
): Serializable
