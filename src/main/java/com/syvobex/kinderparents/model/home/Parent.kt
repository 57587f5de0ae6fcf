/*
 * Models one parent's account record as Gson reads it from JSON: ids, status, access code,
 * relationship, note, app-use data and several yes/no flags.
 */
package com.syvobex.kinderparents.model.home

import com.google.gson.annotations.SerializedName

/**
 * Every field except IsChangedByParent is nullable, so a missing key reads as null and a null flag
 * is not the same as false; IsChangedByParent is non-null, defaults to false and keeps its
 * capitalized property name.
 */
data class Parent(
    @SerializedName("ParentId")
    val parentId: String? = null,
    @SerializedName("ProfileId")
    val profileId: String? = null,
    @SerializedName("Status")
    val status: Int? = null,
    @SerializedName("IsDeleted")
    val isDeleted: Boolean? = null,
    @SerializedName("IsActive")
    val isActive: Boolean? = null,
    @SerializedName("AccessCode")
    val accessCode: Int? = null,
    @SerializedName("IsPolicySignOff")
    val isPolicySignOff: Boolean? = null,
    @SerializedName("IsLedgerCreated")
    val isLedgerCreated: Boolean? = null,
    @SerializedName("IsLeadConverted")
    val isLeadConverted: Boolean? = null,
    @SerializedName("LastAppUseDate")
    val lastAppUseDate: String? = null,
    @SerializedName("IsAppInstalled")
    val isAppInstalled: Boolean? = null,
    @SerializedName("RelationshipId")
    val relationshipId: Int? = null,
    @SerializedName("Note")
    val note: String? = null,
    @SerializedName("IsPrimary")
    val isPrimary: Boolean? = null,
    @SerializedName("IsChangedByParent")
    val IsChangedByParent: Boolean = false

)
