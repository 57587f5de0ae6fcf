package com.syvobex.kinderparents.model

/**
 * Strings default to a single space, so isEmpty() is false; studentPos -1 is never an index.
 */
data class StudentModel (
    var studentId:String = " ",
    val parentId:String = " ",
    var studentName: String = " ",
    var studentPos:Int = -1,
    var studentMedia: String = " ",
)
