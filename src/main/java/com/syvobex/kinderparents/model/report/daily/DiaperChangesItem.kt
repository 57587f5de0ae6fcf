/*
 * Holds one recorded diaper change, read by Gson, with its time kept as a raw string.
 */
package com.syvobex.kinderparents.model.report.daily

import com.google.gson.annotations.SerializedName

/**
 * One change can carry several statuses. Because changedBy is private, outside code can read only
 * changedByName.
 */
data class DiaperChangesItem(

    @field:SerializedName("ChangedBy")
    private val changedBy: String? = null,

    @field:SerializedName("Time")
    val time: String? = null,

    @field:SerializedName("StudentDiaperChangeId")
    private val studentDiaperChangeId: String? = null,

    @field:SerializedName("ChangedByName")
    val changedByName: String? = null,

    @field:SerializedName("DiaperChangeStatus")
    val diaperChangeStatus: List<DiaperChangeStatusItem>? = null
)
