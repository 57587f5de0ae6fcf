/*
 * Tag that places one named student on a media item, with Left and Top for position and Width and
 * Height for size.
 */
package com.syvobex.kinderparents.model.photos

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Any of the four numbers may be null when its key is missing, so check all of them before
 * drawing.
 */
data class StudentTaggedMedia(

	@field:SerializedName("Left")
	val left: Int? = null,

	@field:SerializedName("Top")
	val top: Int? = null,

	@field:SerializedName("Height")
	val height: Int? = null,

	@field:SerializedName("StudentName")
	val studentName: String? = null,

	@field:SerializedName("Width")
	val width: Int? = null,

	@field:SerializedName("StudentId")
	val studentId: String? = null
):Serializable
