/*
 * Keeps one full-width, non-cancelable progress dialog with a transparent background in a shared
 * companion field, so any screen can show or hide it. Showing always calls the hide path first,
 * which dismisses and clears the current dialog before a new one is built. Errors in either path
 * are printed and not rethrown.
 */
package com.syvobex.kinderparents.helper

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import android.view.Window
import androidx.appcompat.app.AppCompatActivity
import com.syvobex.kinderparents.R
import java.lang.ref.WeakReference

class Dialogs {

    companion object{
        var dialog : Dialog? = null
        fun showCustomProgressDialog(activity: WeakReference<AppCompatActivity>){
            try {
                hideCustomProgressDialog()
                // If the weak reference has been cleared, the !! throws, the catch below handles
                // it, and no dialog is shown.
                dialog = Dialog(activity.get()!!)
                dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog?.setContentView(R.layout.custom_progress)
                dialog?.setCancelable(false)
                // Sizing and showing need the window, so without one the dialog is stored but
                // never shown.
                if (dialog?.window != null) {
                    dialog?.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    dialog?.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    dialog?.show()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun hideCustomProgressDialog(){
            try {
                if (dialog != null && dialog!!.isShowing) {
                    dialog?.dismiss()
                }
                dialog?.dismiss()
            } catch (e:Exception) {
                e.printStackTrace()
            } finally {
                // Clearing in finally resets the field even when dismiss throws, so the next show
                // starts fresh.
                dialog = null
            }
        }
    }
}
