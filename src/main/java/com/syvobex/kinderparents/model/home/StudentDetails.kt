/*
 * Groups a student's tagged media with parent actions, parent details and taken actions read from
 * JSON. The list entries are Any?, so Gson fills them with generic maps, lists or primitives.
 */
package com.syvobex.kinderparents.model.home

import com.google.gson.annotations.SerializedName
import com.syvobex.kinderparents.model.photos.StudentTaggedMedia

data class StudentDetails(

	@field:SerializedName("ParentActions")
	val parentActions: List<Any?>? = null,

	@field:SerializedName("StudentTaggedMedia")
	val studentTaggedMedia: StudentTaggedMedia? = null,

	@field:SerializedName("ParentDetails")
	val parentDetails: MutableList<Any?>? = null,

	@field:SerializedName("ActionTaken")
	val actionTaken: List<Any?>? = null
)
