/*
 * Room table row that caches a source-data string per student.
 */
package com.syvobex.kinderparents.model.home

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * studentId is the primary key, so each student id has at most one row.
 */
@Entity(tableName = "activity_media_data_model")
data class ActivityMediaDataModel(
    var sourceData: String? = null,
    @PrimaryKey var studentId: String = ""
)
