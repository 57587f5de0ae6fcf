/*
 * Closes the dialog when its submit button is pressed; the data argument is ignored and nothing
 * else happens.
 */
package com.syvobex.kinderparents.activity

import android.app.AlertDialog

import com.syvobex.kinderparents.listener.DialogBntClickListener

class FragmentNotificationDialogDismissListener:DialogBntClickListener
{
	override fun onSubmitClicked(data: String, dialog: AlertDialog) {
		dialog.dismiss()
	}
}
