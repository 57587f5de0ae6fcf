/*
 * Describes one parent as Gson reads it: relationship, list of actions taken, and delivered and
 * seen times kept as strings.
 */
package com.syvobex.kinderparents.model.photos

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * seenDateTime alone defaults to an empty string instead of null, though an explicit JSON null can
 * still set it to null.
 */
data class ParentDetailsItem(

    @field:SerializedName("ParentId")
    val parentId: String ?= null,

    @field:SerializedName("RelationshipName")
    val relationshipName: String ?= null,

    @field:SerializedName("RelationshipId")
    val relationshipId: Int ?= null,

    @field:SerializedName("ParentActions")
    val parentActions: List<ParentActionsItem>?= null,

    @field:SerializedName("SeenDateTime")
    val seenDateTime: String = "",

    @field:SerializedName("ParentName")
    val parentName: String ?= null,

    @field:SerializedName("DeliveredDateTime")
    val deliveredDateTime: String ?= null
) : Serializable
