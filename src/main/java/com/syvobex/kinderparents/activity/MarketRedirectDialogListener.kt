/*
 * On submit, opens this app's store page through a market: URI built from the package name; if no
 * app can handle that intent, a long toast is shown instead.
 */
package com.syvobex.kinderparents.activity

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.widget.Toast

import com.syvobex.kinderparents.listener.DialogBntClickListener

class MarketRedirectDialogListener(private val activity: MainActivity):DialogBntClickListener
{
	override fun onSubmitClicked(data: String, dialog: AlertDialog) {
		val uri=Uri.parse("market://details?id="+activity.packageName)
		val marketIntent=Intent(Intent.ACTION_VIEW,uri)
		try
		{
			// The dialog is not dismissed here, whether the launch succeeds or fails.
			activity.startActivity(marketIntent)

		}
		catch (e: ActivityNotFoundException)
		{
			Toast.makeText(activity," unable to find market app", Toast.LENGTH_LONG).show()
		}
	}

}
