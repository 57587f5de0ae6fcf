/*
 * Gson maps one pickup contact from JSON, reading each property from the key in its SerializedName
 * annotation. The photo arrives both as an id and as a nested PhotoMedia.
 */
package com.syvobex.kinderparents.model.message.PickUpDrop

import com.google.gson.annotations.SerializedName

/**
 * Keys missing from the JSON keep these defaults: null, an empty photoMediaId, or false.
 */
data class PickupContact(

	@SerializedName("Relationship 2019-07-24 18:19:24.722 7072-7166/com.syvobex.kinderparents E/KinderLinkParent: ====== Id")
	val garbledRelationshipId: Int? = null,

	@SerializedName("PickupContactId")
	val pickupContactId: String? = null,

	@SerializedName("IsAuthorize")
	val isAuthorize: Boolean? = null,

	@SerializedName("Note")
	val note: String? = null,

	@SerializedName("AccessCode")
	val accessCode: Int? = null,

	@SerializedName("PhotoMediaId")
	val photoMediaId: String = "",

	@SerializedName("PhotoMedia")
	val photoMedia: PhotoMedia? = null,

	@SerializedName("RelationshipId")
	val relationshipId: Int? = null,

	@SerializedName("IsChangedByParent")
	val IsChangedByParent: Boolean = false
)
