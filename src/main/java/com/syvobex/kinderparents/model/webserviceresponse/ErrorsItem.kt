/*
 * Groups the errors reported under one Key; the list is null, not empty, when the JSON omits it.
 */
package com.syvobex.kinderparents.model.webserviceresponse

import com.google.gson.annotations.SerializedName

data class ErrorsItem(

    @field:SerializedName("ErrorCollection")
    val errorCollection: List<ErrorCollectionItem>? = null,

    @field:SerializedName("Key")
    val key: String? = null
)
