package com.syvobex.kinderparents.fcm

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.syvobex.kinderparents.R
import com.syvobex.kinderparents.activity.MainActivity
import com.syvobex.kinderparents.application.KinderLinkParent
import com.syvobex.kinderparents.helper.Logger
import com.syvobex.kinderparents.helper.PrefsHelper
import com.syvobex.kinderparents.model.fcm.NotificationModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Shows a notification for each FCM message whose "data" entry parses, then always broadcasts so
 * an open MainActivity can refresh its unread count.
 */
class FirebaseMsgService : FirebaseMessagingService() {
    private val GROUP_KEY_NOTIFICATION = "notification_group"

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        Logger.d("From: " + remoteMessage.from!!)
        Logger.d("NotificationItem data: " + remoteMessage.data)

        // The payload is expected as a JSON string under the "data" key
        val data = remoteMessage.data
        // A missing "data" key (via !!) or malformed JSON throws here and is swallowed, so no
        // notification is shown, but the broadcast below still runs.
        try {
            val resp = data["data"]!!
            Logger.d("NotificationItem resp: $resp")
            val notificationModel =
                Gson().fromJson(resp, NotificationModel::class.java)
            Logger.d("notetype==" + notificationModel.notification)
            showNotification(notificationModel)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        //main activity will receive the intent to update badge count from API
        val intent = Intent("current.activity.action")
        // This action string must equal NotificationActivityReceiver.CURRENT_ACTIVITY_ACTION or
        // the receiver never fires.
        LocalBroadcastManager.getInstance(KinderLinkParent.context).sendBroadcast(intent)
    }

    private fun showNotification(notificationModel: NotificationModel) {
        val body = notificationModel.message
        val title = notificationModel.titlemessage
        val builder = NotificationCompat.Builder(this, "default")
        builder.setSmallIcon(R.drawable.kinder_notification_icon)
        builder.setAutoCancel(true)
        var defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        // Sound is on unless the user turned it off; an empty "notify_ring" falls back to the
        // system notification tone.
        if (PrefsHelper.getValue("notify_sound", true)) {
            if (PrefsHelper.getValue("notify_ring", "")!!
                    .isNotEmpty()
            ) defaultSoundUri =
                Uri.parse(
                    PrefsHelper.getValue(
                        "notify_ring",
                        ""
                    )
                ) else defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            builder.setSound(defaultSoundUri)
        } else builder.setDefaults(0)

        val bigTextStyle = NotificationCompat.BigTextStyle()
        val bigStyle = bigTextStyle.bigText(body).setBigContentTitle(title)
        builder.setStyle(bigStyle).build()
        // The collapsed view shows the app name over the title, while the expanded big-text view
        // shows the title over the body.
        builder.setContentTitle(getString(R.string.app_name))
        builder.setContentText(title)

        //click behaviour
        val intent: Intent
        intent = Intent(this, MainActivity::class.java)
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.putExtra("from", "notification")
        intent.putExtra("data", Gson().toJson(notificationModel))
        // Low 28 bits of the clock give a non-negative request code (0..268435455), so each
        // notification gets its own PendingIntent and earlier extras are not overwritten.
        val requestCode = (System.currentTimeMillis() and 0xfffffff).toInt()
        val contentIntent: PendingIntent
        // From API 31 every PendingIntent must state its mutability explicitly.
        contentIntent = if (Build.VERSION.SDK_INT >= 31) {
            Log.d("TAG", "showNotification: S")
            PendingIntent.getActivity(
                this, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
            )
        } else {
            Log.d("TAG", "showNotification: below S")
            PendingIntent.getActivity(
                this, requestCode, intent,
                PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
            )
        }

        builder.setContentIntent(contentIntent)
        builder.setGroup(GROUP_KEY_NOTIFICATION)
        builder.setGroup(GROUP_KEY_NOTIFICATION)

        val notificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // Creating a channel whose id already exists only updates its name and description, so the
        // sound and importance set the first time stay in effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name: CharSequence = getString(R.string.channel_name)
            val description = getString(R.string.channel_description)
            val importance = NotificationManager.IMPORTANCE_HIGH
            val channel = NotificationChannel(
                getString(R.string.default_notification_channel_id),
                name,
                importance
            )
            val audioAttributes = AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build()
            channel.setSound(if (PrefsHelper.getValue("notify_sound", true)) defaultSoundUri else null, audioAttributes)
            channel.description = description
            notificationManager.createNotificationChannel(channel)
            // Overrides the "default" channel id passed to the builder above.
            builder.setChannelId(getString(R.string.default_notification_channel_id))
        }

        val notificationId = noteID
        Logger.d("note if=$notificationId")
        notificationManager.notify(notificationId, builder.build())
    }

    override fun onNewToken(newToken: String) {
        super.onNewToken(newToken)
        Logger.d("Refreshed token: $newToken")

        //call api to update the token in server
        sendRegistrationToServer(newToken)
    }

    /**
     * calling intent service to update new token in server
     */
    private fun sendRegistrationToServer(token: String) {
        // The FCM token is stored even when no API token exists yet; the upload starts only once
        // "token" is non-empty.
        PrefsHelper.putValue("fcm_token", token)
        val apiToken = PrefsHelper.getValue(
            "token",
            ""
        )
        if (apiToken!!.isNotEmpty()) {
            startService(Intent(this, TokenSendService::class.java))
        }
    }

    /**
     * Day, hour, minute, second and milliseconds as digits; e.g. "31235959999" is above
     * Int.MAX_VALUE and folds to 1171188941.
     */
    private val noteID: Int
        get() {
            val simpleDateFormat = SimpleDateFormat("ddHHmmssS", Locale.US)
            val format = simpleDateFormat.format(Date())
            // the formatted value can exceed the Int range, so fold it into it
            return (format.toLong() % Int.MAX_VALUE).toInt()
        }
}
