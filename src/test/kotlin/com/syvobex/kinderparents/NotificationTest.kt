/*
 * Feeds push payloads into FirebaseMsgService through `TestBackend.push` and checks the posted
 * notifications. It covers their text, sound and tap intent, where MainActivity routes each
 * notification type, and how the device token and the notification settings are stored. `receive`
 * clears earlier notifications so exactly one is read back. `model` builds the payload JSON.
 * `openFromNotification` replays a notification's saved intent as a tap would. Settings and tokens
 * are checked through PrefsHelper and the backend's parent record.
 */
package com.syvobex.kinderparents

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.syvobex.kinderparents.activity.MainActivity
import com.syvobex.kinderparents.activity.NotificationSettingActivity
import com.syvobex.kinderparents.extension.currentFragment
import com.syvobex.kinderparents.fcm.FirebaseMsgService
import com.syvobex.kinderparents.fcm.TokenSendService
import com.syvobex.kinderparents.helper.PrefsHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer

/** Push messages through the app's FirebaseMsgService, their routing, the device token, the settings screen. */
@RunWith(RobolectricTestRunner::class)
class NotificationTest {
    @get:Rule
    val backend = TestBackend()

    /**
     * A getter, so each use reads Robolectric's application for the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The shadow exposes what the app posted, through `allNotifications`.
     */
    private val notifications get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    @Test
    fun messagePostsNotificationThatOpensMain() {
        // A type-7 payload with title and message.
        val posted = receive(model(7, null, title = "Daily report ready", message = "Mia's day is in."))
        // The title is the notification's text; the message is its expanded big text.
        assertEquals("Daily report ready", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals("Mia's day is in.", posted.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString())
        // No settings stored: sound on with the system's notification tone.
        assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), channelSound(posted))
        // The content intent's target and extras are read from the shadow's saved intent without
        // sending it.
        val open = shadowOf(posted.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, open.component!!.className)
        assertEquals("notification", open.getStringExtra("from"))
        // The whole payload is passed on as JSON in the "data" extra, so MainActivity can route by
        // its type.
        assertEquals(7, com.google.gson.JsonParser.parseString(open.getStringExtra("data")).asJsonObject.get("notification").asInt)
    }

    @Test
    fun foregroundMessageRefreshesBadges() {
        // `visible()` puts MainActivity in the foreground, which this test's push relies on.
        val main = Robolectric.buildActivity(MainActivity::class.java, backend.mainIntent()).setup().visible().get()
        TestBackend.waitUntil { badge(main, 1) != null }
        // The current count is the baseline, so the test does not depend on how many unseen photos
        // the seed data holds.
        val before = badge(main, 1)!!.toInt()
        // A new photo of Mia, not yet seen by the parent, is what the push announces.
        backend.state { s ->
            val media = s.list("Media")
            // Copying an existing photo keeps its other fields. The new id and empty SeenBy make
            // it one more unseen item.
            val photo = media[0].asJsonObject.deepCopy()
            photo.addProperty("StudentMediaId", "sm-new")
            photo.add("SeenBy", JsonObject())
            media.add(photo)
        }
        receive(model(36, null, title = "New photos", message = "New photos of Mia"))
        // The badge is zero-padded, so a baseline of 4 must become "05".
        TestBackend.waitUntil { badge(main, 1) == String.format("%02d", before + 1) }
        // In the foreground the receiver clears the posted notification.
        assertTrue(notifications.allNotifications.isEmpty())
    }

    @Test
    fun tappedNotificationOpensScreenForEachType() {
        // A first launch signs in and stores the school id, which the routing below compares
        // against each payload's SchoolId.
        Robolectric.buildActivity(MainActivity::class.java, backend.mainIntent()).setup()
        TestBackend.waitUntil { PrefsHelper.getValue("prefSchoolId", "") == "sch-1" }
        // Pairs each payload with the fragment class, relative to the fragment package, that its
        // tap must show.
        val screens = listOf(
            model(7, null) to "report.DailyFragment",
            model(8, "rep-4") to "report.AccidentDetailsFragment",
            model(9, "rep-5") to "report.IncidentDetailsFragment",
            model(10, "rep-1") to "report.ObservationDetailsFragment",
            model(57, "rep-3") to "report.BooBooGramDetailsFragment",
            model(36, null, mediaId = "sm-1") to "PhotosFragment",
            model(38, null) to "CommunicationFragment",
            model(34, null, message = "The centre closes at 3 pm today.") to "HomeFragment",
            model(35, null, message = "Picture day is on Monday.") to "HomeFragment",
        )
        for ((payload, screen) in screens) {
            val main = openFromNotification(payload)
            // The payload text is the failure message, naming the case that failed.
            assertEquals(payload.toString(), "com.syvobex.kinderparents.fragment.$screen", currentFragment(main.get()))
            val message = payload.get("message")?.asString
            // Types 34 and 35 also show their message in an alert.
            if (payload.get("notification").asInt in listOf(34, 35)) {
                assertEquals(message, ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvMsg).text.toString())
            }
            // A photo notification stores its StudentMediaId in preferences for the photo screen.
            if (payload.get("notification").asInt == 36) assertEquals("sm-1", PrefsHelper.getValue("studentMediaID", ""))
            // Each launch is torn down so the next case starts a fresh MainActivity.
            main.pause().stop().destroy()
        }

        // A report without its id, and a message for the other school, land on Home.
        assertEquals("com.syvobex.kinderparents.fragment.HomeFragment", currentFragment(openFromNotification(model(8, null)).get()))
        // A payload for sch-2 lands on Home and shows the switch-school dialog.
        val otherSchool = model(38, null).apply { addProperty("SchoolId", "sch-2") }
        assertEquals("com.syvobex.kinderparents.fragment.HomeFragment", currentFragment(openFromNotification(otherSchool).get()))
        assertEquals(app.getString(R.string.ttl_switch_school),
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvTitle).text.toString())
    }

    @Test
    fun newTokenIsStoredAndSentOnlyWhenSignedIn() {
        // Created directly so `onNewToken` can be called like the push service would.
        val service = Robolectric.setupService(FirebaseMsgService::class.java)
        service.onNewToken("token-before-login")
        assertEquals("token-before-login", PrefsHelper.getValue("fcm_token", ""))
        // Before sign-in the token is stored but no service is started to send it.
        assertNull(shadowOf(app).nextStartedService)

        // Only the sign-in's side effects are needed here; the returned intent is unused.
        backend.mainIntent()
        // Sign-in sends the stored token in its header, and the backend records it for the parent.
        assertNotNull(deviceToken("token-before-login"))
        service.onNewToken("token-after-login")
        assertEquals("token-after-login", PrefsHelper.getValue("fcm_token", ""))
        // After sign-in a new token starts TokenSendService.
        val start = shadowOf(app).nextStartedService
        assertEquals(TokenSendService::class.java.name, start.component!!.className)
        // Robolectric records the start without running it, so the service is created and given
        // one start command by hand.
        Robolectric.buildService(TokenSendService::class.java, start).create().startCommand(0, 1)
        TestBackend.waitUntil { deviceToken("token-after-login") != null }
        // The recorded token carries DeviceTypeId "2".
        assertEquals("2", deviceToken("token-after-login")!!.get("DeviceTypeId").asString)
    }

    @Test
    fun settingsFromDrawerAreStoredReadBackAndApplied() {
        // The device's sound files: every tone opens.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        val main = Robolectric.buildActivity(MainActivity::class.java, backend.mainIntent()).setup().get()
        main.findViewById<View>(R.id.tvNotifySetting).performClick()
        // The drawer entry starts NotificationSettingActivity, rebuilt from the captured intent
        // below.
        val open = shadowOf(main).nextStartedActivity
        assertEquals(NotificationSettingActivity::class.java.name, open.component!!.className)
        val settings = Robolectric.buildActivity(NotificationSettingActivity::class.java, open).setup().get()

        // Sound starts on, so one tap stores `notify_sound` as false.
        settings.findViewById<View>(R.id.ckbTone).performClick()
        assertFalse(PrefsHelper.getValue("notify_sound", true))
        settings.findViewById<View>(R.id.txtRing).performClick()
        // Tapping the ring row starts the system ringtone picker for a result.
        val picker = shadowOf(settings).nextStartedActivityForResult
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.action)
        val tone = Uri.parse("file:///system/media/audio/notifications/Chime.ogg")
        // The picked URI is returned as the picker would return it.
        shadowOf(settings).receiveResult(picker.intent, Activity.RESULT_OK,
            Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone))
        assertEquals(tone.toString(), PrefsHelper.getValue("notify_ring", ""))
        // The row shows only the tone's file name.
        assertEquals("Chime.ogg", settings.findViewById<TextView>(R.id.txtRing).text.toString())

        // A second screen built from the same intent must read both settings back from
        // preferences.
        val again = Robolectric.buildActivity(NotificationSettingActivity::class.java, open).setup().get()
        val sound = again.findViewById<android.widget.CheckBox>(R.id.ckbTone)
        assertFalse(sound.isChecked)
        assertEquals("Chime.ogg", again.findViewById<TextView>(R.id.txtRing).text.toString())
        // Tapping again turns sound back on.
        sound.performClick()
        assertTrue(PrefsHelper.getValue("notify_sound", false))

        // The first notification's channel takes the picked tone. (On Android 8 and later the
        // channel's sound is fixed once created, so later changes do not reach it: the code says so.)
        assertEquals(tone, channelSound(receive(model(38, null))))
    }

    /** A message as the push service hands it to the app: the NotificationModel JSON under data["data"]. */
    private fun receive(payload: JsonObject): Notification {
        (app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancelAll()
        // `TestBackend.push` hands the JSON to the app's service, which posts the notification.
        TestBackend.push(payload.toString())
        // `single()` holds because the earlier notifications were cancelled before the push.
        return notifications.allNotifications.single()
    }

    /**
     * Builds the JSON the service parses. Type, SchoolId "sch-1" and title are always set;
     * StudentId "stu-1" sits under "data". The optional keys are left out when null, so cases like
     * a report without ReportId can be sent.
     */
    private fun model(type: Int, reportId: String?, title: String = "Update", message: String? = null, mediaId: String? = null): JsonObject {
        val data = JsonObject()
        data.addProperty("StudentId", "stu-1")
        reportId?.let { data.addProperty("ReportId", it) }
        mediaId?.let { data.addProperty("StudentMediaId", it) }
        val model = JsonObject()
        model.addProperty("notification", type)
        model.addProperty("SchoolId", "sch-1")
        model.addProperty("titlemessage", title)
        message?.let { model.addProperty("message", it) }
        model.add("data", data)
        return model
    }

    /** Posts the message, then starts MainActivity with the intent its notification holds, as a tap does. */
    private fun openFromNotification(payload: JsonObject): ActivityController<MainActivity> {
        // The notification's saved intent is the one a tap would deliver.
        val intent = shadowOf(receive(payload).contentIntent).savedIntent
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        // Routing has finished once the fragment manager holds a fragment.
        TestBackend.waitUntil { main.get().supportFragmentManager.fragments.isNotEmpty() }
        return main
    }

    /** The sound a notification plays: its channel's on Android 8 and later. */
    private fun channelSound(n: Notification): Uri? =
        (app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).getNotificationChannel(n.channelId).sound

    /** The badge text of a bottom tab, or null while it is hidden. */
    private fun badge(main: MainActivity, tab: Int): String? {
        // Lays out the window at 1080x1920 so the bottom tab rows bind before the holder is looked
        // up.
        val root = main.window.decorView
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        // Returns null while the holder is not bound yet.
        val item = main.findViewById<RecyclerView>(R.id.rvBottomNav).findViewHolderForAdapterPosition(tab)?.itemView ?: return null
        val badge = item.findViewById<TextView>(R.id.tvBadge)
        return if (badge.visibility == View.VISIBLE) badge.text.toString() else null
    }

    /**
     * Searches the tokens recorded for par-1 and returns null if `token` is not there.
     */
    private fun deviceToken(token: String): JsonObject? = backend.state { s ->
        s.find("Parents", "ParentId", "par-1").getAsJsonArray("DeviceTokens")
            .map { it.asJsonObject }.firstOrNull { it.get("NotificationToken").asString == token }
    }
}
