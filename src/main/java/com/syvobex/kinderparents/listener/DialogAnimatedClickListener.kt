/*
 * Click callback for animated dialogs; the empty default body makes overriding optional.
 */
package com.syvobex.kinderparents.listener

import android.view.View

interface DialogAnimatedClickListener {
    fun onClicked(view:View){}
}
