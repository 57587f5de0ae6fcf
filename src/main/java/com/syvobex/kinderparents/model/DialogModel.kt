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

    ) {
    /**
     * The view models also build the dialog as (show, msg, btnTxt, titleColor, btnColor), as
     * (show, title, positiveButtonTitle, negativeButtonTitle) with the title and button colours,
     * and with the nine arguments of a default-arguments call, whose mask leaves title, and where
     * set apiId and errorcode, at their defaults. btnTxt is null at every caller.
     */
    constructor(show: Boolean, msg: String, btnTxt: String?, titleColor: Int, btnColor: Int) : this(show, msg, titleColor = titleColor, btnColor = btnColor)
    constructor(show: Boolean, title: String, positiveButtonTitle: Int, negativeButtonTitle: Int) : this(show, title = title, titleColor = positiveButtonTitle, btnColor = negativeButtonTitle)
    constructor(show: Boolean, msg: String, title: String?, titleColor: Int, btnColor: Int, apiId: Int, errorcode: Int, mask: Int, marker: Any?) : this(show, msg, titleColor = titleColor, btnColor = btnColor, apiId = apiId, errorcode = errorcode)
}
