/*
 * Implements only the cancel callback of DialogBntClickListener and simply closes the dialog it
 * receives.
 */
package com.syvobex.kinderparents.activity

import android.app.AlertDialog

import com.syvobex.kinderparents.listener.DialogBntClickListener

class DismissOnCancelDialogListener:DialogBntClickListener
{
	override fun onCancelClicked(data: String, dialog: AlertDialog) {
		dialog.dismiss()
	}

}
