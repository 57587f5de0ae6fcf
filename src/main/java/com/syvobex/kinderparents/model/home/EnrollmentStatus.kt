/*
 * Maps an enrollment status's numeric id and name from JSON, and either value may be null.
 */
package com.syvobex.kinderparents.model.home

import com.google.gson.annotations.SerializedName

data class EnrollmentStatus (

    @SerializedName("EnrollmentStatusId")
    val enrollmentStatusId: Int? = null,

    @SerializedName("Name")
    val name: String? = null
)
