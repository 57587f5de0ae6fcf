/*
 * Shares images, links and media to Facebook, Twitter and Instagram after checking through the
 * package manager that the matching app is installed, reporting each outcome to a caller-supplied
 * SocialCallback with a type tag and the caller's sharing ID. The Facebook paths build SDK share
 * content, register a result callback on a ShareDialog against the caller's CallbackManager, then
 * show the dialog. Instagram gets an ACTION_SEND intent aimed at its package, while Twitter only
 * runs the install check.
 */
package com.syvobex.kinderparents.utils

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.share.Sharer
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.model.SharePhoto
import com.facebook.share.model.SharePhotoContent
import com.facebook.share.widget.ShareDialog
import com.syvobex.kinderparents.R
import com.syvobex.kinderparents.helper.Logger

object SocialHelper {

    private var callback: SocialCallback? = null


    /**
     * Results carry one of the SOCIAL_TYPE_* tags and the sharing ID passed in; onFail's error can
     * be null when a Facebook exception has no message.
     */
    interface SocialCallback {
        fun onSuccess(type: String, socialSharingID: String)
        fun onFail(type: String, error: String?)
    }

    /**
     * These tags also select the package name checked in verifyAppInstalled.
     */
    val SOCIAL_TYPE_FB = "facebook"
    val SOCIAL_TYPE_TW = "twitter"
    val SOCIAL_TYPE_INSTA = "instagram"

    /**
     * Shares one bitmap as photo content; manager must be non-null when the app is installed, or
     * the !! below throws before the dialog opens.
     */
    fun performFacebookShare(
        mActivity: Activity,
        callback: SocialCallback,
        socialSharingID: String,
        image: Bitmap,
        manager: CallbackManager?
    ) {
        if (verifyAppInstalled(SOCIAL_TYPE_FB, mActivity)) {


            val photo = SharePhoto.Builder()
                .setBitmap(image)
                .build()
            val content = SharePhotoContent.Builder()
                .addPhoto(photo)
                .build()
            val shareDialog =
                ShareDialog(mActivity)
            // The callback is registered before show so the dialog's result reaches it; success,
            // cancel and error each map to exactly one SocialCallback call.
            shareDialog.registerCallback(
                manager!!,
                object : FacebookCallback<Sharer.Result> {
                    override fun onSuccess(result: Sharer.Result) {
                        callback.onSuccess(SOCIAL_TYPE_FB, socialSharingID)
                    }

                    override fun onCancel() {
                        callback.onFail(SOCIAL_TYPE_FB, "Cancelled")
                    }

                    override fun onError(error: FacebookException) {
                        callback.onFail(SOCIAL_TYPE_FB, error.message)
                    }
                })
            shareDialog.show(content)
        } else {
            // Without the Facebook app nothing is shown, and the failure carries the localized
            // not-installed message.
            callback.onFail(SOCIAL_TYPE_FB, mActivity.getString(R.string.msg_app_not_installed))
        }
    }

    /**
     * The URI is shared as link content via setContentUrl, so Facebook receives a URL rather than
     * uploaded media.
     */
    fun videoFacebookShare(
        mActivity: Activity,
        callback: SocialCallback,
        socialSharingID: String,
        videoUri: Uri,
        manager: CallbackManager?
    ) {
        if (verifyAppInstalled(SOCIAL_TYPE_FB, mActivity)) {

            val link =
                ShareLinkContent.Builder()
                    .setContentUrl(videoUri)
                    .build()
            val shareDialog =
                ShareDialog(mActivity)
            shareDialog.registerCallback(
                manager!!,
                object : FacebookCallback<Sharer.Result> {
                    override fun onSuccess(result: Sharer.Result) {
                        callback.onSuccess(SOCIAL_TYPE_FB, socialSharingID)
                    }

                    override fun onCancel() {
                        callback.onFail(SOCIAL_TYPE_FB, "Cancelled")
                    }

                    override fun onError(error: FacebookException) {
                        callback.onFail(SOCIAL_TYPE_FB, error.message)
                    }
                })
            shareDialog.show(link)
        } else {
            callback.onFail(SOCIAL_TYPE_FB, mActivity.getString(R.string.msg_app_not_installed))
        }
    }


    /**
     * Reports success if the Twitter app is installed, failure otherwise.
     */
    fun performTwitterShare(
        mActivity: Activity,
        callback: SocialCallback, socialSharingID: String,
        image: Uri, isImage: Boolean
    ) {
        // Any exception is only printed, so in that case neither callback method is invoked.
        try {
            if (verifyAppInstalled(SOCIAL_TYPE_TW, mActivity)) {
                callback.onSuccess(SOCIAL_TYPE_TW, socialSharingID)
            } else {
                callback.onFail(SOCIAL_TYPE_TW, mActivity.getString(R.string.msg_app_not_installed))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    fun performInstagramShare(mActivity: Activity, callback: SocialCallback,socialSharingID:String,url: Uri, shareImageOrVideo:Boolean) {

        // true selects an image MIME type and false a video one; the wildcard subtype leaves the
        // exact format to the receiver.
        val type =if (shareImageOrVideo)"image/*" else "video/*"
        try {
            if (verifyAppInstalled(SOCIAL_TYPE_INSTA, mActivity)) {
                val shareIntent = Intent(Intent.ACTION_SEND)
                shareIntent.type = type
                shareIntent.putExtra(Intent.EXTRA_STREAM, url)
                // Restricting the intent to the Instagram package keeps other share targets from
                // handling it; if none matches, startActivity throws and the catch reports
                // failure.
                shareIntent.setPackage("com.instagram.android")
                mActivity.startActivity(shareIntent)
                // Success is reported once the intent is launched, not when Instagram finishes
                // posting.
                callback.onSuccess(SOCIAL_TYPE_INSTA, socialSharingID)
                Logger.Companion.e("Insta share : "+"success ")
            } else {
                callback.onFail(SOCIAL_TYPE_INSTA, mActivity.getString(R.string.msg_app_not_installed))
                Logger.Companion.e("Insta share : "+"fail")
            }


        } catch (e: Exception) {
            e.printStackTrace()
            callback.onFail(SOCIAL_TYPE_INSTA, mActivity.getString(R.string.msg_something_bad))
        }
    }


    /**
     * Maps the type tag to a package name and treats a NameNotFoundException from
     * getApplicationInfo as not installed, e.g. SOCIAL_TYPE_INSTA checks com.instagram.android;
     * other exceptions propagate to the caller.
     */
    private fun verifyAppInstalled(type: String, activity: Activity): Boolean {
        var installed = false
        val packageManager: PackageManager
        try {
            packageManager = activity.packageManager
            val packageName: String = when (type) {
                SOCIAL_TYPE_TW -> "com.twitter.android"
                SOCIAL_TYPE_INSTA -> "com.instagram.android"
                SOCIAL_TYPE_FB -> "com.facebook.katana"
                else -> ""
            }
            packageManager.getApplicationInfo(packageName, 0)
            // Reached only when the lookup returned without throwing.
            installed = true
        } catch (ignored: PackageManager.NameNotFoundException) {
        }
        return installed
    }

}
