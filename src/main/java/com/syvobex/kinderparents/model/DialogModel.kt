package com.syvobex.kinderparents.model

/**
 * The private errorcode still takes part in equals, hashCode and toString.
 */
data class DialogModel(
    var show: Boolean = false,
    val msg:String = " ",
    val title:String = " ",
    val titleColor:Int = 0,
    val btnColor: Int = 0,
    val apiId:Int = 0,
    private val errorcode:Int = 0,

    )
