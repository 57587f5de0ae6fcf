/*
 * Gson-mapped pair of an action id and a name, Serializable so it can be stored or passed whole.
 */
package com.syvobex.kinderparents.model.photos

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ActionTakenItem(

    @field:SerializedName("StudentMediaActionId")
    var studentMediaActionId: Int ?= null,

    @field:SerializedName("Name")
    var name: String ?= null
) : Serializable
