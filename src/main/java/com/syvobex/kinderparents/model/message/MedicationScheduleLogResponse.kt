/*
 * Holds one medication schedule log entry as Gson reads it from JSON, with each property bound to
 * its JSON key through @SerializedName.
 */
package com.syvobex.kinderparents.model.message

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every property is nullable and defaults to null, so an absent key gives null; dates and times
 * stay raw strings, and Serializable allows Java serialization of instances.
 */
data class MedicationScheduleLogResponse(
    @SerializedName("IsAdministered")
    val isAdministered: Boolean? = null,

    @SerializedName("AdministeredOnDateTime")
    val administeredOnDateTime: String? = null,

    @SerializedName("IsStopped")
    val isStopped: Boolean? = null,

    @SerializedName("Date")
    val date: String? = null,

    @SerializedName("Time")
    val time: String? = null,

    @SerializedName("Reason")
    val reason: String? = null,

    @SerializedName("AdministeredBy")
    val administeredBy: String? = null,

    @SerializedName("GivenDosage")
    val givenDosage: String? = null,

    @SerializedName("ActionTakenBy")
    val actionTakenBy: String? = null,

    @SerializedName("ActionTakenType")
    val actionTakenType: String? = null,

    @SerializedName("ActionTakenDateTime")
    val actionTakenDateTime: String? = null,

    @SerializedName("ActionTakenTypeId")
    val actionTakenTypeId: Int? = null
) : Serializable
