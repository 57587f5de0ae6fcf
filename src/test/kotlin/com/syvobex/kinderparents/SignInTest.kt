package com.syvobex.kinderparents

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syvobex.kinderparents.activity.LoginActivity
import com.syvobex.kinderparents.activity.MainActivity
import com.syvobex.kinderparents.helper.PrefsHelper
import com.syvobex.kinderparents.utils.Utils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** Sign in and its form's checks, forgot password, remember me and silent re-login, update-app notice, logout. */
@RunWith(RobolectricTestRunner::class)
class SignInTest {
    @get:Rule
    val backend = TestBackend()

    /**
     * The getter reads the application again on each use instead of holding one from an earlier
     * test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Each call removes the oldest queued intent from the shadow and gives null once none is left,
     * so repeated calls walk through the intents in order.
     */
    private fun startedFrom(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity

    /** Whether [activity] has started LoginActivity; other intents it started (such as permission requests) are skipped. */
    private fun wentToLogin(activity: Activity): Boolean =
        generateSequence { startedFrom(activity) }.any { it.component?.className == LoginActivity::class.java.name }

    /** Types the credentials, taps Login and returns the MainActivity intent the screen starts. */
    private fun loginAndAwaitMain(login: LoginActivity, remember: Boolean): Intent {
        // Waits for the first started intent after tapping Login; with remember set, the checkbox
        // is ticked before the tap.
        val next = backend.mainIntent(login, remember)
        // The non-null assertion makes a missing component fail here, before the class name is
        // compared.
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        return next
    }

    /**
     * Going through backend.open registers the controller, so the rule destroys this MainActivity
     * after the test.
     */
    private fun startMain(intent: Intent): MainActivity =
        backend.open(MainActivity::class.java, intent)

    /**
     * Walks down wrapper contexts, for example ContextThemeWrapper(activity) to activity; it stops
     * at an Activity because an Activity is itself a ContextWrapper.
     */
    private fun Context.owner(): Context = if (this is ContextWrapper && this !is Activity) baseContext.owner() else this

    /** The latest dialog showing on [activity] that carries the app's alert message view. */
    private fun alertOf(activity: Activity): Dialog? = ShadowDialog.getShownDialogs()
        .lastOrNull { it.isShowing && it.context.owner() === activity && it.findViewById<View>(R.id.tvMsg) != null }

    /**
     * Gives null when there is no dialog or no tvMsg view, so a string assertion fails instead of
     * throwing.
     */
    private fun message(dialog: Dialog?): String? = dialog?.findViewById<TextView>(R.id.tvMsg)?.text?.toString()

    /**
     * A count query has exactly one row, so single() throws on any other shape; column 0 comes
     * back as text and is parsed.
     */
    private fun rows(countSql: String, vararg args: Any): Int = TestBackend.rows(countSql, *args).single()[0]!!.toInt()

    /** Taps a child in MainActivity's drawer list. */
    private fun chooseStudent(main: MainActivity, position: Int) {
        val students = main.findViewById<RecyclerView>(R.id.rvStudents)
        // For position 1 this needs itemCount of at least 2, since the list fills only after its
        // call answers.
        TestBackend.waitUntil { (students.adapter?.itemCount ?: 0) > position }
        students.scrollToPosition(position)
        // The holder exists only after the scroll has been laid out on the looper, so this waits
        // instead of reading it at once.
        TestBackend.waitUntil { students.findViewHolderForAdapterPosition(position) != null }
        // The tap goes to the clStudent view inside the row, not to the row itself.
        students.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.clStudent).performClick()
    }

    /** The start-up calls have been answered and stored: home data, school, states, relations, feeding types, lessons, photos. */
    private fun awaitStartupCalls() = TestBackend.waitUntil {
        // All four tables must hold at least one row; && stops at the first empty one, so later
        // queries are skipped on that pass.
        rows("select count(*) from home_data_model") > 0 && rows("select count(*) from FeedingTypeModel") > 0 &&
            rows("select count(*) from activity_media_data_model") > 0 && rows("select count(*) from photos_data_model") > 0
    }

    /**
     * Runs under the store's lock and keeps only tokens whose sessions have not expired.
     */
    private fun liveSessions(): List<String> = backend.state { s ->
        s.sessions().values.filter { !it.expired() }.map { it.token }
    }

    @Test
    fun signInStoresTokenRemembersEncryptedCredentialsAndOpensMain() {
        val main = startMain(loginAndAwaitMain(backend.openLogin(), remember = true))
        // Proves MainActivity got past its start-up far enough to attach a fragment.
        TestBackend.waitUntil { main.supportFragmentManager.fragments.isNotEmpty() }

        val token = PrefsHelper.getValue("token", "")
        assertEquals(listOf(token), liveSessions())
        assertTrue(PrefsHelper.getValue("remember_me", false))
        val email = PrefsHelper.getValue("u_email", "")!!
        val password = PrefsHelper.getValue("u_pass", "")!!
        // The stored values must differ from the plain text, yet decrypt back to it in the next
        // two checks.
        assertNotEquals(TestBackend.EMAIL, email)
        assertNotEquals(TestBackend.PASSWORD, password)
        assertEquals(TestBackend.EMAIL, Utils.decryptIt(email))
        assertEquals(TestBackend.PASSWORD, Utils.decryptIt(password))
    }

    @Test
    fun emptyEmailOrPasswordShowsFieldErrorsAndMakesNoCall() {
        val login = backend.openLogin()
        val email = login.findViewById<EditText>(R.id.etEmail)
        val password = login.findViewById<EditText>(R.id.etPassword)

        TestBackend.typeCredentials(login, "", "")
        // Waiting on the email error alone is enough; both errors are then read.
        TestBackend.waitUntil { email.error != null }
        assertEquals(app.getString(R.string.err_valid_email), email.error.toString())
        assertEquals(app.getString(R.string.err_valid_password), password.error.toString())

        // Clearing this error first keeps the next wait from passing on the error left by the
        // first attempt.
        password.error = null
        TestBackend.typeCredentials(login, TestBackend.EMAIL, "")
        TestBackend.waitUntil { password.error != null }
        assertEquals(app.getString(R.string.err_valid_password), password.error.toString())

        // A started call would have shown the loader; the stand-in issued no token.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty())
        assertTrue(liveSessions().isEmpty())
        assertNull(startedFrom(login))
    }

    @Test
    fun wrongPasswordShowsTheStandInsMessageAndStaysOnLogin() {
        val login = backend.openLogin()
        TestBackend.typeCredentials(login, TestBackend.EMAIL, "Wrong-Password")
        TestBackend.waitUntil { alertOf(login) != null }

        assertEquals("The email address or password is incorrect.", message(alertOf(login)))
        assertNull(startedFrom(login))
        assertFalse(login.isFinishing)
        // The default "" comes back only if no token was ever stored.
        assertEquals("", PrefsHelper.getValue("token", ""))
    }

    @Test
    fun forgotPasswordSendsTheLinkWithLoaderAndReportsUnknownEmail() {
        val login = backend.openLogin()
        val progress = login.findViewById<View>(R.id.pbLoadingForgot)
        // The email typed on the screen must carry into the dialog's field, as checked below.
        login.findViewById<EditText>(R.id.etEmail).setText(TestBackend.EMAIL)

        login.findViewById<View>(R.id.tvForgotPassword).performClick()
        val forgot = ShadowDialog.getLatestDialog()
        assertEquals(TestBackend.EMAIL, forgot.findViewById<EditText>(R.id.etEmail).text.toString())
        backend.state {
            // The stand-in answers only once this lock is released, so the call is still running here.
            forgot.findViewById<View>(R.id.btnSubmit).performClick()
            TestBackend.waitUntil { progress.visibility == View.VISIBLE }
        }
        // Once the lock is released, the alert, the hidden loader and the closed dialog must all
        // be seen together.
        TestBackend.waitUntil { alertOf(login) != null && progress.visibility == View.GONE && !forgot.isShowing }
        assertEquals(app.getString(R.string.msg_forgot_password), message(alertOf(login)))
        backend.state { s ->
            assertEquals(TestBackend.EMAIL, s.list("PasswordRecoveryRequests")[0].asJsonObject["EmailID"].asString)
        }

        // The first alert is closed before the second round, so alertOf can only find the new one.
        alertOf(login)!!.findViewById<View>(R.id.btnCancel).performClick()
        login.findViewById<View>(R.id.tvForgotPassword).performClick()
        val again = ShadowDialog.getLatestDialog()
        again.findViewById<EditText>(R.id.etEmail).setText("nobody@example.com")
        again.findViewById<View>(R.id.btnSubmit).performClick()
        TestBackend.waitUntil { alertOf(login) != null }
        assertEquals("We could not find an account with this email address.", message(alertOf(login)))
        // The count stays at one, so the unknown address left no recovery request.
        backend.state { s -> assertEquals(1, s.list("PasswordRecoveryRequests").size()) }
    }

    @Test
    fun expiredTokenWithRememberMeSignsInAgainAndRetriesTheCall() {
        val main = startMain(loginAndAwaitMain(backend.openLogin(), remember = true))
        awaitStartupCalls()
        val firstToken = PrefsHelper.getValue("token", "")
        backend.api.expireAllTokens()

        // The lunch menu tab asks for this week's menu with the expired token and gets 2002; the app
        // signs in again with the stored credentials and asks again with the new token.
        TestBackend.clickTab(main, 5)
        // A row for stu-1 shows that the retried call with the new token succeeded.
        TestBackend.waitUntil { rows("select count(*) from local_lunch_menu_model where student_id = ?", "stu-1") > 0 }
        val newToken = PrefsHelper.getValue("token", "")
        assertNotEquals(firstToken, newToken)
        assertEquals(listOf(newToken), liveSessions())
        assertTrue(PrefsHelper.getValue("remember_me", false))
        // The silent sign-in must not send the user to the login screen.
        assertFalse(wentToLogin(main))
    }

    @Test
    fun expiredTokenWithoutRememberMeLogsOutToLogin() {
        val next = loginAndAwaitMain(backend.openLogin(), remember = false)
        // Without remember me no credentials are kept, so nothing is left to sign in again with.
        assertEquals("", PrefsHelper.getValue("u_email", ""))
        // Expiring tokens before MainActivity starts makes its first calls fail.
        backend.api.expireAllTokens()

        val main = startMain(next)
        TestBackend.waitUntil { wentToLogin(main) }
        TestBackend.waitUntil { PrefsHelper.getValue("token", "") == "" }
        // No silent sign-in took place: the stand-in holds only the first, expired token.
        backend.state { s -> assertEquals(1, s.sessions().size) }
        assertTrue(liveSessions().isEmpty())
    }

    @Test
    fun oldAppVersionShowsTheUpdateDialogOnce() {
        // The minimum version is raised before the login screen exists, so its first sign-in meets
        // it.
        backend.state { s -> s.root().getAsJsonObject("Settings").addProperty("MinAppVersion", "2.0") }
        val login = backend.openLogin()
        // The version on the label is the one the app sends, and the stand-in wants 2.0.
        assertEquals(app.getString(R.string.lbl_version, "1.0"), login.findViewById<TextView>(R.id.tvVersionName).text.toString())
        // The same text is expected in both the update dialog and the later plain alert.
        val msg = "A newer version of the app is available. Please update the app to continue."

        // The credentials are correct; the refusal comes only from the version check.
        TestBackend.typeCredentials(login, TestBackend.EMAIL, TestBackend.PASSWORD)
        TestBackend.waitUntil { alertOf(login) != null }
        val update = alertOf(login)!!
        assertEquals(msg, message(update))
        update.findViewById<View>(R.id.btnCancel).performClick()
        val market = startedFrom(login)!!
        assertEquals(Intent.ACTION_VIEW, market.action)
        assertEquals(Uri.parse("market://details?id=" + app.packageName), market.data)

        // A second refusal on the same screen gives the plain error alert, not the update dialog again.
        login.findViewById<View>(R.id.btnLogin).performClick()
        // Identity comparison tells the new dialog apart from the update dialog with the same
        // text.
        TestBackend.waitUntil { alertOf(login).let { it != null && it !== update } }
        val plain = alertOf(login)!!
        assertEquals(msg, message(plain))
        plain.findViewById<View>(R.id.btnCancel).performClick()
        assertFalse(plain.isShowing)
        // Cancelling the plain alert starts nothing.
        assertNull(startedFrom(login))
        assertTrue(liveSessions().isEmpty())
    }

    /**
     * Runs this test with a 360 by 640 dp screen configuration.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun logoutFromTheDrawerClearsSessionRoomAndPrefsButKeepsFcmToken() {
        // Set before sign-in so the test can show logout writes this value back after clearing
        // prefs.
        PrefsHelper.putValue("fcm_token", "fcm-device-1")
        val main = startMain(loginAndAwaitMain(backend.openLogin(), remember = true))
        awaitStartupCalls()
        // Choosing a child in the drawer stores the student row (and loads that child's lessons).
        chooseStudent(main, 1)
        TestBackend.waitUntil {
            // Waiting on stu-2's lessons confirms the tap on position 1 took effect, not just the
            // start-up data.
            rows("select count(*) from StudentModel") > 0 && rows("select count(*) from activity_media_data_model where studentId = ?", "stu-2") > 0
        }
        val token = PrefsHelper.getValue("token", "")

        main.findViewById<View>(R.id.tvLogout).performClick()
        TestBackend.waitUntil { wentToLogin(main) }
        // The app clears the rows, then all prefs, then writes the push token back.
        TestBackend.waitUntil { PrefsHelper.getValue("token", "") == "" && PrefsHelper.getValue("fcm_token", "") == "fcm-device-1" }
        assertEquals(0, rows("select count(*) from home_data_model"))
        assertEquals(0, rows("select count(*) from StudentModel"))
        backend.state { s -> assertFalse(s.sessions().containsKey(token)) }
        assertFalse(PrefsHelper.getValue("remember_me", false))
        assertEquals("", PrefsHelper.getValue("u_email", ""))
    }
}
