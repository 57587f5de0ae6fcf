/*
 * Plain mutable holder whose title defaults to a single space and numbers to -1.
 */
package com.syvobex.kinderparents.model.message

data class MessageHomeModel(
    var title: String= " ",
    var icon: Int = -1,
    var bgColor: Int = -1,
    var unReadCount: Int=-1
)
