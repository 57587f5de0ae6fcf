/*
 * Pairs a parent entry's ids and relationship with its nested ContactDetail, parsed from JSON.
 */
package com.syvobex.kinderparents.model.profile.student.Lives

import com.google.gson.annotations.SerializedName

data class StudentLives(
    @SerializedName("ParentId")
    val parentId: String? = null,
    @SerializedName("ProfileId")
    val profileId: String? = null,
    @SerializedName("ContactDetail")
    val contactDetail: ContactDetail? = null,
    @SerializedName("RelationshipName")
    val relationshipName: String? = null,
    @SerializedName("RelationshipId")
    val relationshipId: Int? = null,
    @SerializedName("UserId")
    val userId: String? = null,
    @SerializedName("IsActive")
    val isActive: Boolean? = null,
    @SerializedName("Name")
    val name: String? = null,
    var isChecked: Boolean?=false,
)
