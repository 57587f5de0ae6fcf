/*
 * Property names match the JSON keys directly, and unset strings default to one space.
 */
package com.syvobex.kinderparents.model.message

data class MediaModel(
    var MediaId: String = " ",
    var Url: String = " ",
    private var ThumbnailUrl: String = " ",
    private var MediaEntityTypeId: Int = -1,
)
