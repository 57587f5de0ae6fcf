package com.syvobex.kinderparents.extension

import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.syvobex.kinderparents.R
import com.syvobex.kinderparents.helper.Dialogs
import com.syvobex.kinderparents.helper.Logger
import com.syvobex.kinderparents.helper.PrefsHelper
import needle.Needle
import java.lang.ref.WeakReference

/**
 * Holds only the most recently shown progress dialog, and hideCustomProgressDialog dismisses only
 * that one.
 */
private var dialog: Dialog? = null

private var mDialog: Dialog? = null

/**
 * to launch Activity use this function.
 * destinationClass: value is a destination activity that you wanna launch
 * mBundle: is a set of data needed to pass to next activity and this can be null if not needed.
 * finish: true to finish the current activity after launching
 */
fun launchActivity(activity: AppCompatActivity, destinationClass: Class<*>, mBundle: Bundle?, finish: Boolean): Unit = with(activity) {
    val mIntent = Intent(this, destinationClass)
    if (mBundle != null) {
        mIntent.putExtras(mBundle)
    }
    startActivity(mIntent)
    // The current activity finishes only after the new one has been started.
    if (finish) {
        finish()
    }
}

/**
 * Function To Hide The SoftKeyboard
 */
fun AppCompatActivity.hideKeyboard() {
    val inputManager: InputMethodManager =
            getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
    // currentFocus is null when no view has focus; the fresh View stands in so the call does not
    // dereference null.
    inputManager.hideSoftInputFromWindow(
            (currentFocus ?: View(this)).windowToken,
            0
    )
}

/**
 * current activity instance
 * fragment = value of fragment instance that you wanna add
 * mFragmentID = id of the container the fragment is added to
 * addToBackStack = boolean value, true if we wanna add fragment to backstack
 */
fun addFragment(activity: AppCompatActivity, fragment: Fragment, mFragmentID: Int, withAddToBackStack: Boolean, isAnimate: Boolean, mBundle: Bundle?): Unit = with(activity) {
    val mFragmentManager = supportFragmentManager.beginTransaction()
    if (mBundle != null)
        fragment.arguments = mBundle

    // The back stack entry name and the fragment tag are both the class name, so either can locate
    // this fragment later.
    if (withAddToBackStack) mFragmentManager.addToBackStack(fragment::class.java.name)
    mFragmentManager.add(mFragmentID, fragment, fragment::class.java.name)
    // commit() throws if the activity has already saved its state; the Fragment overload below
    // uses commitAllowingStateLoss instead.
    mFragmentManager.commit()

    println("BBAC adding fragment : ${fragment::class.java.simpleName}")
    // Runs the commit above right away, so the added fragment can be found by id or tag as soon as
    // this returns.
    supportFragmentManager.executePendingTransactions()
}

/**
 * current activity instance
 * fragment = value of fragment instance that you wanna add
 * mFragmentID = id of the container the fragment replaces into
 * addToBackStack = boolean value, true if we wanna add fragment to backStack
 */
fun replaceFragment(activity: AppCompatActivity, fragment: Fragment, mFragmentID: Int, addToBackStack: Boolean, finish: Boolean, mBundle: Bundle?): Unit = with(activity) {
    val mFragmentManager = supportFragmentManager.beginTransaction()
    if (mBundle != null) {
        fragment.arguments = mBundle
    }

    if (addToBackStack) {
        mFragmentManager.addToBackStack(fragment::class.java.name)
    }
    mFragmentManager.replace(mFragmentID, fragment, fragment::class.java.name)
    mFragmentManager.commit()
}

fun replaceFragment(parent: Fragment, fragment: Fragment, mFragmentID: Int, addToBackStack: Boolean, finish: Boolean, mBundle: Bundle?): Unit = with(parent) {
    val mFragmentManager = childFragmentManager.beginTransaction()
    if (mBundle != null) {
        fragment.arguments = mBundle
    }

    if (addToBackStack) {
        mFragmentManager.addToBackStack(fragment::class.java.name)
    }
    mFragmentManager.replace(mFragmentID, fragment, fragment::class.java.name)
    mFragmentManager.commitAllowingStateLoss()
}

fun clearBackStack(activity: AppCompatActivity): Unit = with(activity) {
    // A null name with POP_BACK_STACK_INCLUSIVE pops every entry; the pop is asynchronous.
    supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
}


fun AppCompatActivity.showCustomProgressDialog() {
    // Creation and show are posted to the main thread; the hide function is posted too, so it runs
    // after any show issued before it.
    Needle.onMainThread().execute {
        // An earlier dialog is dismissed first, or nothing is left to close it.
        runCatching { if (dialog?.isShowing == true) dialog?.dismiss() }
        dialog = Dialog(this)
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.setContentView(R.layout.custom_progress)
        dialog?.setCancelable(false)

        // The dialog is shown only when it has a window to size.
        dialog?.window?.let {
            it.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog?.show()
        }
    }
}

fun AppCompatActivity.hideCustomProgressDialog() {
    Needle.onMainThread().execute {
        if (dialog != null && dialog?.isShowing == true) {
            dialog?.dismiss()
        }
        dialog = null
    }
}

var mProgressDialog: ProgressDialog? = null
fun showCustomDialog(activity: AppCompatActivity, isShow: Boolean): Unit = with(activity) {
    try {
        if (isShow) {
            Dialogs.showCustomProgressDialog(WeakReference(this))
        } else {
            Dialogs.hideCustomProgressDialog()
        }
    } catch (e: Exception) {
    }
}

fun currentFragment(activity: AppCompatActivity): String {
    // The shown fragment is the last one added into a container view, whichever container that
    // is; fragments without one (id 0, such as dialogs) are skipped.
    val mFragment: Fragment? = activity.supportFragmentManager.fragments.lastOrNull { it.id != 0 }
    Logger.e("Current fragment is" + mFragment?.javaClass?.name)
    // Returns a single space rather than null when the container holds no fragment.
    return if (mFragment != null) {
        mFragment.javaClass.name
    } else {
        " "
    }
}

fun currentFragmentInstance(activity: AppCompatActivity): Fragment? {
    val currentFragment = activity.supportFragmentManager.fragments.lastOrNull { it.id != 0 }
    Logger.e("Current fragment is:" + currentFragment?.javaClass?.name)
    return currentFragment
}


fun savePref(activity: AppCompatActivity, key: String, value: String?) {
    PrefsHelper.putValue(key, value)
}

fun savePref(activity: AppCompatActivity, key: String, value: Int) {
    PrefsHelper.putValue(key, value)
}

fun savePref(activity: AppCompatActivity, key: String, value: Boolean) {
    PrefsHelper.putValue(key, value)
}

fun getPref(activity: AppCompatActivity, key: String, data: String): String? {
    return PrefsHelper.getValue(key, data)
}

fun getPref(activity: AppCompatActivity, key: String, value: Int): Int {
    return PrefsHelper.getValue(key, value)
}

fun clearPref(activity: AppCompatActivity) {
    PrefsHelper.removeAllPrefs()
}
