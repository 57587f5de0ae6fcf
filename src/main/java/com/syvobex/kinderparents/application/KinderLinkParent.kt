/*
 * Keeps a process-wide handle to the Application so other code can reach the app context, the
 * instance and a few shared flags through the companion object. onCreate stores the instance
 * before starting Firebase Analytics and the Facebook SDK. The order matters because the SDK call
 * reads context, which depends on that stored instance. Until onCreate has run, reading context or
 * instance throws, since the lateinit fields are still unset.
 */
package com.syvobex.kinderparents.application

import android.app.ActivityManager
import android.app.ActivityManager.RunningAppProcessInfo
import android.app.Application
import android.content.Context

import androidx.appcompat.app.AppCompatActivity

import com.facebook.FacebookSdk
import com.google.firebase.analytics.FirebaseAnalytics

import java.lang.ref.WeakReference

class KinderLinkParent: Application() {

    override fun onCreate() {
        super.onCreate()
        singleton = this
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)

        FacebookSdk.sdkInitialize(context)
    }

    companion object {
        private lateinit var singleton: KinderLinkParent
        private lateinit var mFirebaseAnalytics: FirebaseAnalytics
        /**
         * Held weakly so the stored activity can still be garbage collected after it goes away.
         */
        private var mCurrentActivity: WeakReference<AppCompatActivity>? = null

        var isUpdateDialogShown =false
        var tokenUpdateTime: Long=0
        var isToeknClled =false
        var isTokenUpdate=false

        var currentActivity: WeakReference<AppCompatActivity>?
            get() {
                return mCurrentActivity
            }

            set(mCurrentActivity) {
                // Every assignment, including null, also resets isUpdateDialogShown to false.
                this.mCurrentActivity = mCurrentActivity
                isUpdateDialogShown=false
            }

        val isAppIsInBackground: Boolean
            get() {
                // The app counts as foreground only when some process with IMPORTANCE_FOREGROUND
                // lists this package in its pkgList; if none does, the result stays true.
                var isInBackground = true
                val am: ActivityManager?
                am = singleton.applicationContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                val runningProcesses: List<RunningAppProcessInfo> = am.runningAppProcesses
                for (processInfo in runningProcesses) {
                    if (processInfo.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        for (activeProcess in processInfo.pkgList) {
                            if (activeProcess == singleton.applicationContext.packageName) {
                                isInBackground = false
                            }
                        }
                    }
                }
                return isInBackground
            }

        val context: Context
            get() = singleton.applicationContext

        val instance: KinderLinkParent
            get() = singleton
    }
}
