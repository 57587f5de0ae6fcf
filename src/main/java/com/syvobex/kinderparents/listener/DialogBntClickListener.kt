/*
 * Dialog button callbacks that pass optional text and the dialog itself, so the handler can
 * dismiss it.
 */
package com.syvobex.kinderparents.listener

import android.app.AlertDialog

interface DialogBntClickListener {
    fun onSubmitClicked(data:String= "",dialog:AlertDialog){}
    fun onCancelClicked(data:String= "",dialog:AlertDialog){}
}
