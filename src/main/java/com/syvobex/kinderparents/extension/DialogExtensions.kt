/*
 * Two helpers for an AlertDialog: one hides the soft keyboard through the application context, the
 * other dismisses the dialog after 150 ms.
 */
package com.syvobex.kinderparents.extension

import android.app.Activity
import android.app.AlertDialog
import android.os.Handler
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.syvobex.kinderparents.application.KinderLinkParent

fun hideKeyboard(dialog: AlertDialog): Unit = with(dialog) {
    val context = KinderLinkParent.context
    val inputManager: InputMethodManager =
            context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
    inputManager.hideSoftInputFromWindow(
            (currentFocus ?: View(context)).windowToken,
            0
    )
}

/**
 * Dismisses the dialog after a short delay
 */
fun dismissDelayed(dialog: AlertDialog): Unit = with(dialog) {
    // Handler() binds to the calling thread's Looper, so this must be called on a thread that has
    // one, such as the main thread.
    Handler().postDelayed({
        dismiss()
    }, 150)
}
