package com.syvobex.kinderparents.fcm

import android.app.Activity
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.facebook.FacebookSdk
import com.syvobex.kinderparents.activity.MainActivity
import com.syvobex.kinderparents.application.KinderLinkParent
import com.syvobex.kinderparents.helper.Logger

/**
 * Holds the activity it was created with and reacts to the FCM broadcast only on its behalf.
 */
class NotificationActivityReceiver(activity: Activity) :
    BroadcastReceiver() {
    private val TAG = NotificationActivityReceiver::class.java.simpleName
    private val receivingActivity: Activity? = activity

    override fun onReceive(context: Context?, intent: Intent?) {
        val receivingActivityName: String? = receivingActivity?.javaClass?.simpleName
        Logger.v("onReceive: finishing:$receivingActivityName")
        // The cast below depends on this name check; in the foreground all of this app's
        // notifications are cleared, since the unread count is refreshed on screen.
        if (receivingActivityName == "MainActivity") {
            (receivingActivity as MainActivity).apiGetUnReadCount()
            if (!KinderLinkParent.isAppIsInBackground) {
                val notificationManager = FacebookSdk
                    .getApplicationContext()
                    .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.cancelAll()
            }
        }
    }

    companion object {
        /**
         * Must match the action broadcast by FirebaseMsgService.
         */
        const val CURRENT_ACTIVITY_ACTION = "current.activity.action"
        val CURRENT_ACTIVITY_RECEIVER_FILTER: IntentFilter =
            IntentFilter(CURRENT_ACTIVITY_ACTION)
    }
}
