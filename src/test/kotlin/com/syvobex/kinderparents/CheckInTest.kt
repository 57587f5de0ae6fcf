package com.syvobex.kinderparents

import android.content.Intent
import android.nfc.NdefMessage
import android.nfc.NdefRecord
import android.nfc.NfcAdapter
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.JsonObject
import com.syvobex.kinderparents.activity.MainActivity
import com.syvobex.kinderparents.helper.PrefsHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** A tag read (the NFC intent the manifest routes to MainActivity) opens the check-in sheet. */
@RunWith(RobolectricTestRunner::class)
class CheckInTest {
    @get:Rule
    val backend = TestBackend()

    @Test
    fun tagOpensSheetThatChecksStudentInAndOut() {
        val main = signInAndWaitForHome(remember = true)
        // Mia is not scheduled on any day, so the stand-in sends its unscheduled-day message.
        backend.state { s ->
            val week = s.find("Students", "StudentId", "stu-1").getAsJsonObject("StudentWeekDayDetail")
            for (day in week.keySet()) week.addProperty(day, false)
        }
        val sheet = tapTag(main)
        ShadowToast.reset()
        // The tag opens the sheet once: coming back to the screen does not open another.
        controller.pause().resume()
        assertSame(sheet, ShadowDialog.getLatestDialog())

        assertEquals(listOf("Mia Rivera" to "Check-In", "Leo Rivera" to "Check-In"), rows(sheet))

        button(sheet, "Mia Rivera").performClick()
        TestBackend.waitUntil { log().size == 1 && ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Mia Rivera is not scheduled to attend today. The centre has been notified of this check-in.",
            ShadowToast.getTextOfLatestToast())
        assertEquals("In", log()[0].get("Action").asString)
        assertEquals("par-1", log()[0].get("ParentId").asString)
        assertFalse(student("stu-1").get("IsOut").asBoolean)
        assertEquals("Check-Out", rows(sheet).first { it.first == "Mia Rivera" }.second)

        ShadowToast.reset()
        // An expired session is renewed with the remembered sign-in and the check-out is sent again.
        // The expired call's own error toast comes first.
        backend.api.expireAllTokens()
        button(sheet, "Mia Rivera").performClick()
        TestBackend.waitUntil { log().size == 2 && ShadowToast.getTextOfLatestToast() == "Check out successful" }
        assertEquals("Out", log()[1].get("Action").asString)
        assertTrue(student("stu-1").get("IsOut").asBoolean)
        assertEquals("Check-In", rows(sheet).first { it.first == "Mia Rivera" }.second)
        assertTrue(sheet.isShowing)
    }

    @Test
    fun refusedCheckInAndCheckOutShowStandInErrorsAndKeepButtons() {
        // Remembered, as without it any refused call signs the parent out.
        val main = signInAndWaitForHome(remember = true)
        backend.state { student("stu-1").addProperty("IsOut", false) }
        val sheet = tapTag(main)
        // The other parent checks Leo in and Mia out after the sheet was listed.
        backend.state { student("stu-2").addProperty("IsOut", false); student("stu-1").addProperty("IsOut", true) }
        ShadowToast.reset()

        button(sheet, "Leo Rivera").performClick()
        TestBackend.waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Leo Rivera is already checked in.", ShadowToast.getTextOfLatestToast())
        assertTrue(log().isEmpty())
        assertEquals("Check-In", rows(sheet).first { it.first == "Leo Rivera" }.second)

        ShadowToast.reset()
        button(sheet, "Mia Rivera").performClick()
        TestBackend.waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Mia Rivera is already checked out.", ShadowToast.getTextOfLatestToast())
        assertEquals("Check-Out", rows(sheet).first { it.first == "Mia Rivera" }.second)
        assertEquals(View.GONE, sheet.findViewById<View>(R.id.progressBar)!!.visibility)
    }

    @Test
    fun countdownClosesSheetAtZeroAndCancelClosesItAtOnce() {
        val main = signInAndWaitForHome()
        val sheet = tapTag(main)
        // Two minutes of screen time: draw one frame a second rather than one per vsync.
        ShadowChoreographer.setFrameDelay(Duration.ofSeconds(1))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertTrue(Regex("Time Remaining: 01:5[45]").matches(sheet.findViewById<TextView>(R.id.tvCountDown)!!.text))
        assertTrue(sheet.isShowing)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(116))
        assertFalse(sheet.isShowing)

        val second = tapTag(main)
        assertNotSame(sheet, second)
        second.findViewById<View>(R.id.btn_timerCancel)!!.performClick()
        assertFalse(second.isShowing)
    }

    private lateinit var controller: ActivityController<MainActivity>

    /** Signs in from LoginActivity, keeps MainActivity's controller, and waits for the parent's access code. */
    private fun signInAndWaitForHome(remember: Boolean = false): MainActivity {
        controller = Robolectric.buildActivity(MainActivity::class.java, backend.mainIntent(remember = remember)).setup().also { backend.opened.add(it) }
        TestBackend.waitUntil { PrefsHelper.getValue("AccessCode", 0) != 0 }
        return controller.get()
    }

    /** The tag read as Android delivers it: MainActivity, on top, gets the NDEF intent with a text record, no extra. */
    private fun tapTag(main: MainActivity): BottomSheetDialog {
        val before = ShadowDialog.getLatestDialog()
        val tag = Intent(main, MainActivity::class.java).setAction(NfcAdapter.ACTION_NDEF_DISCOVERED).setType("text/plain")
            .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, arrayOf(NdefMessage(NdefRecord.createTextRecord("en", "check-in"))))
        controller.pause().newIntent(tag).resume()
        var sheet: BottomSheetDialog? = null
        TestBackend.waitUntil {
            sheet = ShadowDialog.getLatestDialog().takeIf { it !== before && it is BottomSheetDialog && it.isShowing } as BottomSheetDialog?
            sheet != null
        }
        return sheet!!
    }

    /** Each student's name and button text, after a layout pass of the sheet. */
    private fun rows(sheet: BottomSheetDialog): List<Pair<String, String>> {
        val list = sheet.findViewById<RecyclerView>(R.id.rv_checkInItems)!!
        val root = sheet.window!!.decorView
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        root.layout(0, 0, root.measuredWidth, root.measuredHeight)
        return (0 until list.childCount).map { i ->
            val item = list.getChildAt(i)
            item.findViewById<TextView>(R.id.tv_student_name).text.toString() to
                item.findViewById<Button>(R.id.btn_check_in_check_out).text.toString()
        }
    }

    private fun button(sheet: BottomSheetDialog, name: String): Button {
        rows(sheet)
        val list = sheet.findViewById<RecyclerView>(R.id.rv_checkInItems)!!
        return (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tv_student_name).text.toString() == name }
            .findViewById(R.id.btn_check_in_check_out)
    }

    private fun log(): List<JsonObject> = backend.state { s ->
        s.list("CheckInOutLog").map { it.asJsonObject }
    }

    private fun student(id: String): JsonObject = backend.state { s ->
        s.find("Students", "StudentId", id)
    }
}
