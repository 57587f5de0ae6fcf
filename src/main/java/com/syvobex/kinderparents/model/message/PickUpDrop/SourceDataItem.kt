/*
 * Holds one pickup and drop source item as Gson reads it from JSON, binding each field to the
 * capitalised key named in its annotation.
 */
package com.syvobex.kinderparents.model.message.PickUpDrop

import com.google.gson.annotations.SerializedName

/**
 * Every parameter defaults to null, so Kotlin adds a no-argument constructor and a key missing
 * from the JSON leaves its field null; the private family and additional-student fields are still
 * parsed and take part in equals and toString.
 */
data class SourceDataItem(

	@field:SerializedName("PickupContactStudents")
	val pickupContactStudents: List<PickupContactStudentsItem>? = null,

	@field:SerializedName("ContactDetails")
	val contactDetails: List<ContactDetailsItem>? = null,

	@field:SerializedName("FamilyId")
	private val familyId: String? = null,

	@field:SerializedName("PickupContact")
	val pickupContact: PickupContact? = null,

	@field:SerializedName("AdditionalStudents")
	private val additionalStudents: List<Any>? = null,

	@field:SerializedName("Profile")
	val profile: Profile? = null
)
