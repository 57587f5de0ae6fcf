package com.syvobex.kinderparents.model.photos

import com.google.gson.annotations.SerializedName

/**
 * sourceData has no SerializedName, so Gson maps it by its Kotlin name.
 */
data class PhotosDataModel(
    var sourceData: String="",

    @SerializedName("PageData")
    var pageData: PageData?= null

)
