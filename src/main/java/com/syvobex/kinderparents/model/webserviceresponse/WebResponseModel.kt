/*
 * Top-level web service reply: a Success flag plus Errors grouped by key.
 */
package com.syvobex.kinderparents.model.webserviceresponse

import com.google.gson.annotations.SerializedName

/**
 * data has no SerializedName, so Gson binds the lowercase "data" key; this mutable field defaults
 * to a single space.
 */
data class WebResponseModel(

    @field:SerializedName("Errors")
    val errors: List<ErrorsItem>? = null,

    var data: String =" ",

    @field:SerializedName("Success")
    val success: Boolean? = null
)
