/*
 * Stores a parent's home data as one Room row in home_data_model, keyed by parentId. Five String
 * fields carry no @SerializedName, so under Gson's default naming they match keys spelled like the
 * property names.
 */
package com.syvobex.kinderparents.model.home

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

/**
 * The primary key must be non-null. Rows built without a ParentId all get the single-space default
 * and so share one key.
 */
@Entity(tableName = "home_data_model")
data class HomeDataModel(

    @PrimaryKey
    @SerializedName("ParentId")
    val parentId: String = " ",

    var contactDetails: String? = null,

    var parent: String? = null,

    @SerializedName("UserId")
    val userId: String? = null,

    @SerializedName("FamilyId")
    val familyId: String? = null,

    var familyWiseDetail: String? = null,

    @SerializedName("TotalDueAmount")
    val totalDueAmount: Double? = null,

    @SerializedName("SchoolId")
    val schoolId: String? = null,

    var profile: String? = null,
    var balanceInformation: String? = null,
)
