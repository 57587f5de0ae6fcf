/*
 * Fragment-side helpers for a few jobs: finding the fragment on view, sending the user to this
 * app's system settings through a permission dialog, and formatting today's date or the date three
 * months back. Others toggle the shared progress dialog kept by Dialogs, pass preference reads and
 * writes straight to PrefsHelper, and list pending notifications in a dialog. The on-view check
 * here and the activity-level currentFragment in the same package both take the last fragment with
 * a nonzero container id. showNotificationDialog relies on the activity version to confirm that
 * the calling fragment is the one shown.
 */
package com.syvobex.kinderparents.extension

import android.app.Dialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.syvobex.kinderparents.R
import com.syvobex.kinderparents.activity.DismissOnCancelDialogListener
import com.syvobex.kinderparents.helper.DialogBuilder
import com.syvobex.kinderparents.helper.Dialogs
import com.syvobex.kinderparents.helper.Logger
import com.syvobex.kinderparents.helper.PrefsHelper
import org.json.JSONArray
import org.json.JSONObject
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

private var dialog: Dialog? = null

var progressDialog: ProgressDialog? = null

fun Fragment.currentFragment(): String {
    // A null manager, or no fragment placed in a container, yields the single-space string instead
    // of a class name.
    val mFragment = fragmentManager?.fragments?.lastOrNull { it.id != 0 }
    Logger.e("" + mFragment?.javaClass?.name)
    return if (mFragment != null) {
        mFragment.javaClass.name
    } else {
        " "
    }
}

// Opens this app's details page in the system settings
fun Fragment.openSettings() {
    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
    // The fragment must be attached to an AppCompatActivity; otherwise this cast throws.
    val myActivity = activity as AppCompatActivity
    val uri: Uri = Uri.fromParts("package", myActivity.packageName, null)
    intent.data = uri
    // Request code 101 comes back to this fragment's onActivityResult when the user returns from
    // settings.
    startActivityForResult(intent, 101)
}

/**
 * @DIALOG REGARDING PERMISSIONS.
 */
private var isShowing = false
fun showSettingsDialog(fragment: Fragment): Unit = with(fragment) {
    val myActivity = activity as AppCompatActivity
    val builder = AlertDialog.Builder(myActivity, R.style.MyDialogTheme)
    builder.setTitle("Need Permissions")
    builder.setMessage("This app needs permission to use this feature. You can grant them in app settings.")
    builder.setPositiveButton("GOTO SETTINGS", { dialog, which ->
        dialog.cancel()
        openSettings()
    })
    builder.setNegativeButton("Cancel", { dialog, which ->
        dialog.cancel()
    })
    val dialog = builder.create()
    dialog.show()
    // An AlertDialog's buttons only exist after show(), so the colors are applied afterwards;
    // getButton returns null before that.
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this.activity as AppCompatActivity, R.color.colorPrimaryDark))
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setBackgroundColor(ContextCompat.getColor(this.activity as AppCompatActivity, android.R.color.transparent))
    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(this.activity as AppCompatActivity, R.color.colorPrimaryDark))
    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setBackgroundColor(ContextCompat.getColor(this.activity as AppCompatActivity, android.R.color.transparent))
}

/**
 * TO GET THE CURRENT DATE
 */
fun Fragment.getCurrentDate(format: String): String {
    val c = Calendar.getInstance().time
    // The pattern is used as given; an invalid pattern makes SimpleDateFormat throw
    // IllegalArgumentException.
    val df = SimpleDateFormat(format, Locale.getDefault())
    val formattedDate = df.format(c)
    return formattedDate
}

fun Fragment.showCustomDialog(isShow: Boolean) {
    if (isShow) {
        // The cast throws if the fragment has no host activity, so call this only while the
        // fragment is attached.
        Dialogs.showCustomProgressDialog(WeakReference(this.activity as AppCompatActivity))
    } else {
        Dialogs.hideCustomProgressDialog()
    }
}

/**
 * Get today date
 */
fun Fragment.getTodayDate(dateFormat: String = "MM-dd-yyyy"): String {
    val today = Calendar.getInstance()
    val format = SimpleDateFormat(dateFormat, Locale.getDefault())
    val formattedDate = format.format(today.time)
    // An empty pattern formats to an empty string, which is turned into a single space here.
    return formattedDate.ifEmpty { " " }
}

/**
 * Get three month old date
 */
fun getThreeMonthOldDate(fragment: Fragment): String {
    val today = Calendar.getInstance()
    val previousDate = SimpleDateFormat("MM-dd-yyyy", Locale.getDefault())
    // Calendar.add clamps the day to the target month's length, so the 31st, moved back into a
    // 30-day month, becomes the 30th.
    today.add(Calendar.MONTH, -3)
    val formattedPreviousDate = previousDate.format(today.time)
    return formattedPreviousDate.ifEmpty { " " }
}

fun savePref(key: String, data: String) {
    PrefsHelper.putValue(key, data)
}

fun Fragment.savePref(key: String, value: Long) {
    PrefsHelper.putValue(key, value)
}

fun Fragment.savePref(key: String, value: Boolean) {
    PrefsHelper.putValue(key, value)
}

fun Fragment.getPref(key: String, data: String): String? {
    return PrefsHelper.getValue(key, data)
}

fun Fragment.getPref(key: String, value: Long): Long {
    return PrefsHelper.getValue(key, value)
}

fun Fragment.getPref(key: String, value: Boolean): Boolean {
    return PrefsHelper.getValue(key, value)
}

fun Fragment.removePref(key: String) {
    return PrefsHelper.removePref(key)
}

/**
 * Lists a tab's pending notifications in the dialog that [create] builds, with an OK button. The
 * response data holds the list as Data.SourceData (paged) or as Data itself. Nothing is shown for
 * an empty list, or while the fragment is not the screen on view.
 */
fun showNotificationDialog(fragment: Fragment, data: String, create: (DialogBuilder) -> android.app.AlertDialog) {
    val trimmed = data.trim()
    // Text starting with "[" is taken as the list itself. Any other text must parse as a JSON
    // object, whose SourceData array is used, or "[]" if absent. For example,
    // {"SourceData":[{...}]} yields the inner array text.
    val list = if (trimmed.startsWith("[")) trimmed else JSONObject(trimmed).optString("SourceData", "[]")
    val activity = fragment.activity as? AppCompatActivity
    // Each check returns silently. The fragment must be added and visible, and its host must be an
    // AppCompatActivity. Its class name must equal the activity-level currentFragment result, and
    // the list must be non-empty; JSONArray throws if list is not array text.
    if (!fragment.isAdded || !fragment.isVisible || activity == null ||
        currentFragment(activity) != fragment::class.qualifiedName || JSONArray(list).length() == 0
    ) {
        return
    }
    // create receives a builder already holding the list, the OK button with
    // DismissOnCancelDialogListener, and setCancellable(false); the dialog it returns is shown
    // here.
    create(
        DialogBuilder(activity)
            .setData(list)
            .setCustomPositiveBtn(R.string.btn_ok, DismissOnCancelDialogListener())
            .setCancellable(false)
    ).show()
}
