/*
 * Holds one diaper change status that Gson reads from JSON.
 */
package com.syvobex.kinderparents.model.report.daily

import com.google.gson.annotations.SerializedName

/**
 * The numeric id is private, so only the name is readable outside.
 */
data class DiaperChangeStatusItem(

    @field:SerializedName("DiaperChangeStatusId")
    private val diaperChangeStatusId: Int? = null,

    @field:SerializedName("Name")
    val name: String? = null
)
