/*
 * Same shape as ActionTakenItem but read-only: one action a parent took, with its id and name.
 */
package com.syvobex.kinderparents.model.photos

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ParentActionsItem(

    @field:SerializedName("StudentMediaActionId")
    val studentMediaActionId: Int ?= null,

    @field:SerializedName("Name")
    val name: String ?= null
) : Serializable
