/*
 * Room entity keyed by a source string, with page data that Gson fills but Room does not store.
 */
package com.syvobex.kinderparents.model.photos

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

@Entity(tableName = "photos_data_model")
data class PhotosDataModel(
    @PrimaryKey var sourceData: String="",

    @Ignore
    @SerializedName("PageData")
    var pageData: PageData?= null

)
