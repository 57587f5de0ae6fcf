package com.syvobex.kinderparents

import android.app.Activity
import android.app.AlertDialog
import android.content.SharedPreferences
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.syvobex.kinderparents.activity.LoginActivity
import com.syvobex.kinderparents.activity.MainActivity
import com.syvobex.kinderparents.application.KinderLinkParent
import com.syvobex.kinderparents.localstorage.KinderLinkParentRoomDb
import com.syvobex.kinderparents.stubs.api.ApiServer
import com.syvobex.kinderparents.stubs.api.Store
import com.google.firebase.messaging.RemoteMessage
import com.syvobex.kinderparents.fcm.FirebaseMsgService
import com.theartofdev.edmodo.cropper.CropImageActivity
import org.junit.Assert.assertEquals
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/** Test helpers: a fresh API stand-in per test, pointed at by the app's one setting, and the way in through LoginActivity. */
class TestBackend : ExternalResource() {
    lateinit var api: ApiServer

    /** Screens a test started; closed afterwards, so none of their observers or event-bus listeners acts in a later test of this sandbox. */
    val opened = ArrayList<ActivityController<*>>()

    /** Starts [screen] with [intent]; it is closed after the test. */
    fun <T : Activity> open(screen: Class<T>, intent: Intent?): T =
        Robolectric.buildActivity(screen, intent).setup().also { opened.add(it) }.get()

    public override fun before() {
        org.robolectric.shadows.ShadowLog.stream = System.out
        freshAppState()
        api = ApiServer.start(0)
        System.setProperty(API_URL_SETTING, api.baseUrl())
    }

    public override fun after() {
        opened.asReversed().forEach { runCatching { it.pause().stop().destroy() } }
        api.stop()
        System.clearProperty(API_URL_SETTING)
    }

    /** Runs [block] on the stand-in's state under its lock, as the server's handlers do. */
    fun <T> state(block: (Store) -> T): T = synchronized(api.store()) { block(api.store()) }

    /** Waits for the one file the app uploaded to the stand-in. */
    fun upload(): Store.Upload {
        waitUntil { state { it.uploads().isNotEmpty() } }
        return state { it.uploads().values.single() }
    }

    fun openLogin(): LoginActivity = open(LoginActivity::class.java, null)

    /** Signs in from [login] and returns the intent for the MainActivity that it asks for. */
    fun mainIntent(login: LoginActivity = openLogin(), remember: Boolean = false): Intent {
        typeCredentials(login, EMAIL, PASSWORD, remember)
        var next: Intent? = null
        waitUntil { next = shadowOf(login).nextStartedActivity; next != null }
        check(next!!.component!!.className == MainActivity::class.java.name)
        return next!!
    }

    /** Signs in from LoginActivity and starts the MainActivity that it asks for. */
    fun signIn(remember: Boolean = false): MainActivity = open(MainActivity::class.java, mainIntent(remember = remember))

    /**
     * A freshly installed app. Statics outlive one test in the same sandbox: the Room singleton, the
     * ViewModel factory holding an earlier test's Application (its AndroidViewModels would open that
     * test's database), FileProvider's roots per authority, and the token flags in the Application's
     * companion.
     */
    private fun freshAppState() {
        val app = RuntimeEnvironment.getApplication()
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        synchronized(KinderLinkParentRoomDb.Companion) {
            KinderLinkParentRoomDb::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
            app.deleteDatabase("KinderLinkParentRoomDb")
            // Replaced at once, as an earlier test's app may still reach for it.
            KinderLinkParentRoomDb.getDatabase(app)
        }
        app.getSharedPreferences("KinderLinkParent_Pref", 0).edit().clear().commit()
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        KinderLinkParent.tokenUpdateTime = 0
        KinderLinkParent.isTokenUpdate = false
        KinderLinkParent.isToeknClled = false
        KinderLinkParent.isUpdateDialogShown = false
    }

    companion object {
        const val API_URL_SETTING = "kinderlink.api.url"
        const val EMAIL = "parent@example.com"
        const val PASSWORD = "Secret123"

        /** Runs the main looper until [condition] holds; the app's calls answer on OkHttp threads. */
        fun waitUntil(timeoutMs: Long = 15000, condition: () -> Boolean) {
            val end = System.currentTimeMillis() + timeoutMs
            while (true) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
                if (condition()) return
                check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
                Thread.sleep(20)
            }
        }

        fun typeCredentials(login: Activity, email: String, password: String, remember: Boolean = false) {
            login.findViewById<EditText>(R.id.etEmail).setText(email)
            login.findViewById<EditText>(R.id.etPassword).setText(password)
            login.findViewById<android.widget.CheckBox>(R.id.cbRemember).isChecked = remember
            login.findViewById<View>(R.id.btnLogin).performClick()
        }


        /** The row at [position] as its adapter draws it (rows off screen are bound for reading). */
        fun row(rv: RecyclerView, position: Int): View {
            rv.findViewHolderForAdapterPosition(position)?.let { return it.itemView }
            @Suppress("UNCHECKED_CAST")
            val adapter = rv.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
            val holder = adapter.createViewHolder(rv, adapter.getItemViewType(position))
            adapter.bindViewHolder(holder, position)
            return holder.itemView
        }

        /** Taps MainActivity's bottom tab at [position]. */
        fun clickTab(main: MainActivity, position: Int) {
            val tabs = main.findViewById<RecyclerView>(R.id.rvBottomNav)
            tabs.scrollToPosition(position)
            waitUntil { tabs.findViewHolderForAdapterPosition(position) != null }
            tabs.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.clBottomNav).performClick()
        }

        /** The newest alert dialog on show, once there is one. */
        fun latestDialog(timeoutMs: Long = 15000): AlertDialog {
            var dialog: AlertDialog? = null
            waitUntil(timeoutMs) {
                dialog = ShadowDialog.getShownDialogs().lastOrNull { it is AlertDialog && it.isShowing } as AlertDialog?
                dialog != null
            }
            return dialog!!
        }

        /** Rows of a query on the app's own Room database, each column as text; values are bound as parameters. */
        fun rows(sql: String, vararg args: Any): List<List<String?>> {
            val db = KinderLinkParentRoomDb.getDatabase(RuntimeEnvironment.getApplication()).openHelper.readableDatabase
            return db.query(sql, args).use { c -> generateSequence { if (c.moveToNext()) (0 until c.columnCount).map { c.getString(it) } else null }.toList() }
        }

        fun prefs(): SharedPreferences = RuntimeEnvironment.getApplication().getSharedPreferences("KinderLinkParent_Pref", 0)

        /** The crop screen that [screen] started is the cropper stand-in; its answer goes back to [screen]. */
        fun answerCrop(screen: Activity) {
            val crop = shadowOf(screen).nextStartedActivityForResult
            assertEquals(CropImageActivity::class.java.name, crop.intent.component!!.className)
            val cropper = Robolectric.buildActivity(CropImageActivity::class.java, crop.intent).create().get()
            shadowOf(screen).receiveResult(crop.intent, shadowOf(cropper).resultCode, shadowOf(cropper).resultIntent)
        }

        /** Hands [payload], a NotificationModel's JSON, to the app as the push service does: under data["data"]. */
        fun push(payload: String) {
            val message = Bundle().apply { putString("from", "push-sender"); putString("data", payload) }
            Robolectric.setupService(FirebaseMsgService::class.java).onMessageReceived(RemoteMessage(message))
        }

        /** A private field of the app's object, read as the screen holds it. */
        fun field(o: Any, name: String): Any? = o.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(o)
    }
}
