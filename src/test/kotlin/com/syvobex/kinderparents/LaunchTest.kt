/*
 * Checks that the package's launch intent names LoginActivity and that the login screen shows its
 * fields, buttons and version label once started with that intent. It also renders the window into
 * target/login-screen.png.
 */
package com.syvobex.kinderparents

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.TextView
import com.syvobex.kinderparents.activity.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The app's start: the manifest's launcher intent opens the login screen. Also the README's start command. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class LaunchTest {
    /**
     * The backend rule is created for each test, as the screen under test may contact it.
     */
    @get:Rule
    val backend = TestBackend()

    @Test
    fun launcherOpensLoginScreenAndDrawsIt() {
        val app = RuntimeEnvironment.getApplication()
        // The !! fails the test if the manifest declares no launcher activity for the package.
        val launch: Intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(LoginActivity::class.java.name, launch.component!!.className)

        // setup() runs the lifecycle and visible() attaches the window, so the decor view has a
        // real size to draw.
        val activity = Robolectric.buildActivity(LoginActivity::class.java, launch).setup().visible().get()
        for (id in listOf(R.id.etEmail, R.id.etPassword, R.id.cbRemember, R.id.btnLogin, R.id.tvForgotPassword, R.id.tvVersionName)) {
            assertEquals(View.VISIBLE, activity.findViewById<View>(id).visibility)
        }
        // The version label must be the lbl_version string formatted with "1.0".
        assertEquals(app.getString(R.string.lbl_version, "1.0"), activity.findViewById<TextView>(R.id.tvVersionName).text.toString())

        val screen = activity.window.decorView
        // Bitmap.createBitmap throws if the decor view has zero width or height.
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        // The path is relative to the test's working directory.
        val png = File("target/login-screen.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        assertTrue(png.length() > 0)
    }
}
