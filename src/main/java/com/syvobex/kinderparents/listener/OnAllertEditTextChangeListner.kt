/*
 * Reports a text edit together with the position of the field that changed.
 */
package com.syvobex.kinderparents.listener

interface OnAllertEditTextChangeListner {
    fun onTextChanged(position: Int, text:String)
}
