package com.syvobex.kinderparents

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import com.syvobex.kinderparents.activity.LoginActivity
import com.syvobex.kinderparents.activity.MainActivity
import com.syvobex.kinderparents.application.KinderLinkParent
import com.syvobex.kinderparents.localstorage.KinderLinkParentRoomDb
import com.syvobex.kinderparents.stubs.api.ApiServer
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Test helpers: a fresh API stand-in per test, pointed at by the app's one setting, and the way in through LoginActivity. */
class TestBackend : ExternalResource() {
    lateinit var api: ApiServer

    public override fun before() {
        org.robolectric.shadows.ShadowLog.stream = System.out
        freshAppState()
        api = ApiServer.start(0)
        System.setProperty(API_URL_SETTING, api.baseUrl())
    }

    public override fun after() {
        api.stop()
        System.clearProperty(API_URL_SETTING)
    }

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

        fun openLogin(): LoginActivity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

        fun typeCredentials(login: Activity, email: String, password: String, remember: Boolean = false) {
            login.findViewById<EditText>(R.id.etEmail).setText(email)
            login.findViewById<EditText>(R.id.etPassword).setText(password)
            login.findViewById<android.widget.CheckBox>(R.id.cbRemember).isChecked = remember
            login.findViewById<View>(R.id.btnLogin).performClick()
        }

        /** Signs in from LoginActivity and starts the MainActivity that it asks for. */
        fun signIn(remember: Boolean = false): MainActivity {
            val login = openLogin()
            typeCredentials(login, EMAIL, PASSWORD, remember)
            var next: Intent? = null
            waitUntil { next = shadowOf(login).nextStartedActivity; next != null }
            check(next!!.component!!.className == MainActivity::class.java.name)
            return Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        }
    }
}
