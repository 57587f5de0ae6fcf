package com.syvobex.kinderparents.model.home

/**
 * studentId is never null and starts empty; sourceData may be null.
 */
data class ActivityMediaDataModel(
    var sourceData: String? = null,
    var studentId: String = ""
)
