/*
 * Closes the dialog on submit; the data string is not used and nothing is stored.
 */
package com.syvobex.kinderparents.activity

import android.app.AlertDialog

import com.syvobex.kinderparents.listener.DialogBntClickListener

class NotificationDialogDismissListener:DialogBntClickListener
{
	override fun onSubmitClicked(data: String, dialog: AlertDialog)
	{
		dialog.dismiss()
	}
}
