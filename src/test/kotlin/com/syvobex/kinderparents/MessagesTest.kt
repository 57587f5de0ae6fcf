/*
 * Drives the Messages tab end to end under Robolectric: each test signs in through the shared
 * `backend` rule, opens a tile or the Communication list, fills the real screens, and checks both
 * the alerts the app shows and the rows the backend then holds. `shown` and `awaitShown` track the
 * front fragment. `layout` forces a 1080x1920 measure and layout so RecyclerViews bind their rows.
 * `alerts` snapshots the showing dialogs before an action so only new OK alerts are returned.
 * `rows` and `thread` read deep copies of backend records, so assertions see a fixed snapshot.
 */
package com.syvobex.kinderparents

import android.app.Activity
import android.app.DatePickerDialog
import android.app.Dialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ExpandableListView
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.syvobex.kinderparents.TestBackend.Companion.field
import com.syvobex.kinderparents.activity.MainActivity
import com.syvobex.kinderparents.activity.Message.VacationRequestActivity
import com.syvobex.kinderparents.fragment.CommunicationDetailFragment
import com.syvobex.kinderparents.fragment.CommunicationFragment
import com.syvobex.kinderparents.fragment.HomeFragment
import com.syvobex.kinderparents.fragment.MedicationHistory
import com.syvobex.kinderparents.fragment.MessagesFragment
import com.syvobex.kinderparents.fragment.NewCommunicationFragment
import com.syvobex.kinderparents.fragment.ProfileFragment
import com.syvobex.kinderparents.fragment.ProfileInsideFragment
import com.syvobex.kinderparents.fragment.Message.DropOffFragment
import com.syvobex.kinderparents.fragment.Message.MedicationFragment
import com.syvobex.kinderparents.fragment.Message.RunningLateFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Base64

/** The Messages tab's screens, driven from the sign-in through the app's own screens. */
@RunWith(RobolectricTestRunner::class)
class MessagesTest {
    /**
     * JUnit 4 makes a new test-class instance per test method, so each test gets its own
     * TestBackend rule and starts from that rule's initial data.
     */
    @get:Rule
    val backend = TestBackend()

    /**
     * Picks the last fragment in add order whose id is not 0. A fragment added without a container
     * has id 0, so headless fragments never count as the shown screen.
     */
    private fun shown(main: MainActivity): Fragment? = main.supportFragmentManager.fragments.lastOrNull { it.id != 0 }

    /**
     * Robolectric does not lay out this window by itself, so RecyclerView rows are not bound until
     * this runs. Callers repeat it inside their waits because adapters fill only after data
     * arrives.
     */
    private fun layout(activity: Activity) {
        val decor = activity.window.decorView
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        decor.layout(0, 0, 1080, 1920)
    }

    /**
     * The fragment must be both of type T and resumed. Only then is `requireView` valid and its
     * lifecycle-started loads running; the cast after the wait cannot fail.
     */
    private inline fun <reified T : Fragment> awaitShown(main: MainActivity): T {
        TestBackend.waitUntil { shown(main) is T && shown(main)!!.isResumed }
        return shown(main) as T
    }

    /** Signs in and opens bottom tab 3. */
    private fun openMessages(): MainActivity {
        // The sign-in lands on HomeFragment first; tapping before it is resumed could act on a tab
        // bar not yet built.
        val main = backend.signIn()
        awaitShown<HomeFragment>(main)
        // The click goes to the item's `clBottomNav` child, not to `itemView`, since that child is
        // the view the tests tap on every tab.
        tab(main).itemView.findViewById<View>(R.id.clBottomNav).performClick()
        awaitShown<MessagesFragment>(main)
        return main
    }

    /**
     * Scrolling first makes the adapter create the holder for `position`, which may be off-screen.
     * The default 3 is the Messages tab that `openMessages` opens.
     */
    private fun tab(main: MainActivity, position: Int = 3): RecyclerView.ViewHolder {
        // The bottom tabs are rows of a RecyclerView, not a menu, so each tab is reached through
        // its view holder.
        val tabs = main.findViewById<RecyclerView>(R.id.rvBottomNav)
        tabs.scrollToPosition(position)
        TestBackend.waitUntil { layout(main); tabs.findViewHolderForAdapterPosition(position) != null }
        return tabs.findViewHolderForAdapterPosition(position)!!
    }

    /** The Messages tab's badge text, "" when hidden. */
    private fun tabBadge(main: MainActivity): String =
        tab(main).itemView.findViewById<TextView>(R.id.tvBadge).let { if (it.visibility == View.VISIBLE) it.text.toString() else "" }

    /**
     * The tile list is found by MessagesFragment's class-name tag rather than through `shown`. It
     * can then still be reached while another fragment is in front. The tests use tile 0 drop-off,
     * 1 new message, 2 running late, 3 vacation, 4 medication and 5 Communication.
     */
    private fun clickTile(main: MainActivity, position: Int) {
        val tiles = main.supportFragmentManager.findFragmentByTag(MessagesFragment::class.java.name)!!.requireView()
            .findViewById<RecyclerView>(R.id.rvMessageList)
        // Tiles bind only after a layout pass, so layout runs on each check until the holder at
        // `position` exists.
        TestBackend.waitUntil { layout(main); tiles.findViewHolderForAdapterPosition(position) != null }
        tiles.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.layBg).performClick()
    }

    /**
     * T is inferred from the caller's type argument and passed on to `awaitShown`. A tile that
     * opens the wrong screen therefore times out instead of failing a cast.
     */
    private inline fun <reified T : Fragment> openTile(main: MainActivity, position: Int): T {
        clickTile(main, position)
        return awaitShown(main)
    }

    /** The student row named [name] once the home data has filled the selector. */
    private fun student(activity: Activity, root: View, name: String): View {
        // Only attached children are searched (`childCount` and `getChildAt`), so a student row
        // scrolled out of the 1920-pixel window would not be found.
        val list = root.findViewById<RecyclerView>(R.id.rvChildPhotos)
        fun row() = (0 until list.childCount).map { list.getChildAt(it) }
            .firstOrNull { it.findViewById<TextView>(R.id.cbName).text.toString() == name }
        // `row()` re-reads the children each time, because the selector is refilled when the home
        // data arrives.
        TestBackend.waitUntil { layout(activity); row() != null }
        return row()!!
    }

    /**
     * The `cbName` view is both the name label that `student` matches and the CheckBox whose state
     * is read here.
     */
    private fun checked(activity: Activity, root: View, name: String): Boolean =
        student(activity, root, name).findViewById<CheckBox>(R.id.cbName).isChecked

    /**
     * Clicking the field is expected to open a TimePickerDialog, taken as Robolectric's latest
     * dialog. The positive button writes the value back: (9, 5) shows as "09:05 AM" in the
     * drop-off test.
     */
    private fun pickTime(field: View, hour: Int, minute: Int) {
        field.performClick()
        val picker = ShadowDialog.getLatestDialog() as TimePickerDialog
        picker.updateTime(hour, minute)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    /**
     * `monthValue - 1` is needed because DatePickerDialog months count from 0, so March (3) is
     * passed as 2.
     */
    private fun pickDate(field: View, date: LocalDate) {
        field.performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        picker.updateDate(date.year, date.monthValue - 1, date.dayOfMonth)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    /** Runs [action] and returns the app's OK alerts that it opened, oldest first. */
    private fun alerts(action: () -> Unit): List<Dialog> {
        // The snapshot lets `opened` ignore dialogs shown earlier in the test, including ones
        // already dismissed.
        val before = ShadowDialog.getShownDialogs().toSet()
        action()
        // Only new, still-showing dialogs with a `tvMsg` view count, which excludes the time and
        // date pickers.
        fun opened() = ShadowDialog.getShownDialogs().filter { it !in before && it.isShowing && it.findViewById<TextView>(R.id.tvMsg) != null }
        // Returns once at least one alert is up. When an action opens several at once
        // (medication), all are already shown by then.
        TestBackend.waitUntil { opened().isNotEmpty() }
        return opened()
    }

    /**
     * When several alerts open, the newest (last) is the one on top.
     */
    private fun alert(action: () -> Unit): Dialog = alerts(action).last()

    private fun text(d: Dialog): String = d.findViewById<TextView>(R.id.tvMsg).text.toString()

    /**
     * `btnCancel` is the alert's only button, used as OK. The assertion checks that tapping it
     * dismisses the dialog.
     */
    private fun ok(d: Dialog) {
        d.findViewById<View>(R.id.btnCancel).performClick()
        assertFalse(d.isShowing)
    }

    private fun str(main: Activity, id: Int) = main.getString(id)

    /**
     * Reads happen inside `backend.state`. `deepCopy` keeps the returned objects unchanged if the
     * app writes the same records later.
     */
    private fun rows(list: String): List<JsonObject> = backend.state { s ->
        s.list(list).map { it.asJsonObject.deepCopy() }
    }

    /**
     * A missing MessageId fails inside `find`, so tests using this assume the thread exists in the
     * seed data.
     */
    private fun thread(id: String): JsonObject = backend.state { s ->
        s.find("Threads", "MessageId", id).deepCopy()
    }

    /**
     * Dates are compared in the form the backend stores them: ISO local date-time at midnight of
     * that day.
     */
    private fun fmt(d: LocalDate) = d.atStartOfDay().format(DateTimeFormatter.ISO_LOCAL_DATE_TIME)

    @Test
    fun dropOffNoteNeedsInputThenIsHeldForTheChosenStudent() {
        val main = openMessages()
        val page = openTile<DropOffFragment>(main, 0)
        val v = page.requireView()
        // Waits for the selector to be filled so the first submit is refused for missing input,
        // not for missing data.
        student(main, v, "Leo Rivera")

        val empty = alert { v.findViewById<View>(R.id.btnSubmit).performClick() }
        assertEquals(str(main, R.string.str_dropoff_notes_err), text(empty))
        ok(empty)
        // A refused submit must not reach the backend.
        assertTrue(rows("DropOffNotes").isEmpty())

        // After tapping Leo's row, Mia is expected to be unchecked.
        student(main, v, "Leo Rivera").findViewById<View>(R.id.clStudent).performClick()
        assertFalse(checked(main, v, "Mia Rivera"))
        pickTime(v.findViewById(R.id.edtLastFed), 9, 5)
        assertEquals("09:05 AM", v.findViewById<EditText>(R.id.edtLastFed).text.toString())
        v.findViewById<EditText>(R.id.edtDropOffComment).setText("Slept badly, may be tired")
        val done = alert { v.findViewById<View>(R.id.btnSubmit).performClick() }
        assertEquals(str(main, R.string.str_dropoff_notes_submitted), text(done))

        // `single()` also fails if a double submit stored two notes.
        val note = rows("DropOffNotes").single()
        assertEquals("stu-2", note.get("StudentId").asString)
        // The 12-hour "09:05 AM" shown in the field reaches the backend as 24-hour "09:05:00".
        assertEquals("09:05:00", note.get("LastFedTime").asString)
        assertEquals("Slept badly, may be tired", note.get("Comments").asString)
        ok(done)
        // Dismissing the success alert is expected to return to the tile list.
        awaitShown<MessagesFragment>(main)
    }

    @Test
    fun newMessageFromTileNeedsSubjectThenStartsThread() {
        val main = openMessages()
        val page = openTile<NewCommunicationFragment>(main, 1)
        val v = page.requireView()
        // Mia is checked before any tap, so this form starts with her selected.
        assertTrue(checked(main, v, "Mia Rivera"))
        v.findViewById<EditText>(R.id.edtMessageBox).setText("Mia has a new allergy to peanuts.")
        v.findViewById<View>(R.id.btnSubmit).performClick()
        // The error is set on the EditText after the click, so the test waits for it rather than
        // reading it at once.
        TestBackend.waitUntil { v.findViewById<EditText>(R.id.edtSubject).error != null }
        assertEquals(str(main, R.string.str_err_subject_please_enter_msg), v.findViewById<EditText>(R.id.edtSubject).error.toString())

        v.findViewById<EditText>(R.id.edtSubject).setText("Allergy update")
        val done = alert { v.findViewById<View>(R.id.btnSubmit).performClick() }
        assertEquals(str(main, R.string.str_msg_submit_successfully), text(done))
        val started = rows("Threads").single { it.get("Subject").asString == "Allergy update" }
        assertEquals("Mia has a new allergy to peanuts.", started.get("MessageText").asString)
        // Only Mia's id is sent, matching the preselection; Leo was never chosen.
        assertEquals(listOf("stu-1"), started.getAsJsonArray("StudentIds").map { it.asString })
        assertEquals("usr-1", started.get("PostedById").asString)
        ok(done)
        awaitShown<MessagesFragment>(main)
    }

    @Test
    fun runningLateNeedsStudentThenSendsMinutesForEachChosen() {
        val main = openMessages()
        val page = openTile<RunningLateFragment>(main, 2)
        val v = page.requireView()
        // Mia starts checked, so this tap clears her and leaves no student selected.
        student(main, v, "Mia Rivera").findViewById<View>(R.id.clStudent).performClick()
        assertFalse(checked(main, v, "Mia Rivera"))
        val none = alert { v.findViewById<View>(R.id.btnSubmit).performClick() }
        assertEquals(str(main, R.string.str_select_student_err), text(none))
        ok(none)
        // After the refusal the same form stays in front.
        assertTrue(shown(main) === page)

        // Mia's second tap rechecks her; Leo's row is then added, so both are selected.
        student(main, v, "Mia Rivera").findViewById<View>(R.id.clStudent).performClick()
        student(main, v, "Leo Rivera").findViewById<View>(R.id.clStudent).performClick()
        // Spinner index 2 is expected to become 30 late minutes in the stored notice.
        v.findViewById<Spinner>(R.id.spinnerMinutes).setSelection(2)
        v.findViewById<EditText>(R.id.edtComment).setText("Stuck in traffic")
        val done = alert { v.findViewById<View>(R.id.btnSubmit).performClick() }
        assertEquals(str(main, R.string.str_running_late_submitted), text(done))

        val notice = rows("RunningLateNotices").single()
        assertEquals(30, notice.get("LateMinutes").asInt)
        assertEquals("Stuck in traffic", notice.get("Comment").asString)
        // Compared as sets, since the order of ids in the notice is not fixed by the test.
        assertEquals(setOf("stu-1", "stu-2"), notice.getAsJsonArray("StudentIds").map { it.asString }.toSet())
        ok(done)
        awaitShown<MessagesFragment>(main)
    }

    @Test
    fun vacationRequestRefusesReturnBeforeStartThenSends() {
        val main = openMessages()
        clickTile(main, 3)
        var next: Intent? = null
        // `nextStartedActivity` removes the intent it returns, so it is read once per check and
        // kept in `next`.
        TestBackend.waitUntil { next = shadowOf(main).nextStartedActivity; next != null }
        assertEquals(VacationRequestActivity::class.java.name, next!!.component!!.className)
        // Robolectric records started activities but does not create them, so the test builds
        // VacationRequestActivity from the captured intent.
        val vacation = Robolectric.buildActivity(VacationRequestActivity::class.java, next).setup().get()
        val root = vacation.window.decorView
        assertTrue(checked(vacation, root, "Mia Rivera"))

        // The end is picked first, at start minus 2 (one day from today), so the form holds a
        // return before the start when submitted.
        val start = LocalDate.now().plusDays(3)
        pickDate(vacation.findViewById(R.id.edtEndDate), start.minusDays(2))
        pickDate(vacation.findViewById(R.id.edtStartDate), start)
        vacation.findViewById<EditText>(R.id.edtReason).setText("Family trip")
        val refused = alert { vacation.findViewById<View>(R.id.btnSubmit).performClick() }
        assertEquals(str(vacation, R.string.str_end_date_greater), text(refused))
        ok(refused)
        assertTrue(rows("Vacations").isEmpty())
        assertFalse(vacation.isFinishing)

        // Start plus 4 fixes the range. The later assertions expect both dates at midnight in ISO
        // form.
        pickDate(vacation.findViewById(R.id.edtEndDate), start.plusDays(4))
        val done = alert { vacation.findViewById<View>(R.id.btnSubmit).performClick() }
        assertEquals(str(vacation, R.string.str_msg_vacation_submit_successfully), text(done))
        val away = rows("Vacations").single()
        assertEquals(fmt(start), away.get("StartDate").asString)
        assertEquals(fmt(start.plusDays(4)), away.get("ReturnDate").asString)
        assertEquals("Family trip", away.get("Reason").asString)
        assertEquals(listOf("stu-1"), away.getAsJsonArray("StudentIds").map { it.asString })
        ok(done)
        // The screen finishes after OK, returning to MainActivity.
        assertTrue(vacation.isFinishing)
    }

    @Test
    fun medicationRequestNeedsNoteAndTermsThenUploadsNoteAndPosts() {
        val main = openMessages()
        val page = openTile<MedicationFragment>(main, 4)
        val v = page.requireView()
        v.findViewById<EditText>(R.id.edtDoctorsName).setText("Dr. Helen Park")
        v.findViewById<EditText>(R.id.edtNameOfMedication).setText("Ibuprofen")
        v.findViewById<EditText>(R.id.edtPrescription).setText("RX-90210")
        v.findViewById<EditText>(R.id.edtDosageInstructions).setText("After lunch with water")
        v.findViewById<EditText>(R.id.etDosage).setText("5 ml")
        pickTime(v.findViewById(R.id.edtDate1), 12, 30)
        val today = LocalDate.now()
        pickDate(v.findViewById(R.id.edtDate4), today)
        pickDate(v.findViewById(R.id.edtDate5), today.plusDays(5))

        // Both problems are reported in one submit, as two alerts, the note's first.
        val refused = alerts { v.findViewById<View>(R.id.btnSubmit).performClick() }
        assertEquals(listOf(str(main, R.string.str_err_msg_please_upload_doctor_note), str(main, R.string.str_err_msg_please_accept_term_condition)),
            refused.map { text(it) })
        // Dismissed newest first, so each tap hits the alert on top.
        refused.reversed().forEach { ok(it) }

        // The doctor's note: a picture picked from the gallery, through the crop screen, back to this form.
        v.findViewById<View>(R.id.clDoctorNote).performClick()
        // The note tap starts an activity for result; Robolectric records it without running a
        // gallery.
        val chooser = shadowOf(main).nextStartedActivityForResult
        // The constant is decoded into `note.png` in the app's cache so the result carries a real
        // image file.
        val picture = File(main.cacheDir, "note.png").apply { writeBytes(Base64.getDecoder().decode(PNG)) }
        // Hands back the file as if the gallery returned it. The app then goes on to the crop
        // step.
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        TestBackend.answerCrop(main)
        // The image counts as attached once the page's `imageFile` is set; only then do the terms
        // and submit follow.
        TestBackend.waitUntil { field(page, "imageFile") != null }
        // Attaching the note must not post the request by itself.
        assertTrue(rows("Medications").none { it.get("MedicationName").asString == "Ibuprofen" })

        v.findViewById<View>(R.id.cbTermsCondition).performClick()
        val done = alert { v.findViewById<View>(R.id.btnSubmit).performClick() }
        assertEquals(str(main, R.string.str_medication_updated), text(done))
        val upload = backend.upload()
        // The upload's entity type is checked as recorded by the backend.
        assertEquals(3, upload.mediaEntityTypeId)
        val request = rows("Medications").single { it.get("MedicationName").asString == "Ibuprofen" }
        assertEquals("stu-1", request.get("StudentId").asString)
        // The stored request points at the uploaded file's media id, which ties the two records
        // together.
        assertEquals(upload.mediaId, request.get("NoteMediaId").asString)
        // The picked 12:30 is stored as "12:30:00"; the dates as midnight ISO values.
        assertEquals("12:30:00", request.get("TimeToGive1").asString)
        assertEquals(fmt(today), request.get("StartDate").asString)
        assertEquals(fmt(today.plusDays(5)), request.get("EndDate").asString)
        assertEquals("RX-90210", request.get("PrescriptionNo").asString)
        assertEquals("5 ml", request.get("Dosage").asString)
        // The note went to the medication form only, not to the parent's profile photo.
        backend.state { s ->
            assertTrue(s.find("Parents", "ParentId", "par-1").getAsJsonObject("Profile").get("ProfileMediaId").isJsonNull)
        }
        // After OK the Messages tiles come back before the Profile tab is opened.
        ok(done)
        awaitShown<MessagesFragment>(main)

        // The request shows in the medication history: Profile tab, medication card, history icon.
        tab(main, 2).itemView.findViewById<View>(R.id.clBottomNav).performClick()
        awaitShown<ProfileFragment>(main).requireView().findViewById<View>(R.id.cvMedia).performClick()
        awaitShown<ProfileInsideFragment>(main).requireView().findViewById<View>(R.id.ivAllert).performClick()
        // The history screen reuses the `rvChildPhotos` id for its list of medication rows.
        val history = awaitShown<MedicationHistory>(main).requireView().findViewById<RecyclerView>(R.id.rvChildPhotos)
        TestBackend.waitUntil {
            layout(main)
            (0 until history.childCount).any { history.getChildAt(it).findViewById<TextView>(R.id.tvItemMedicationName).text.toString() == "Ibuprofen" }
        }
    }

    /**
     * Each group row is built straight from the adapter, not from the laid-out list, so every
     * group is read even if off-screen. A hidden badge reads as "".
     */
    private fun groups(list: ExpandableListView): List<Pair<String, String>> {
        val adapter = list.expandableListAdapter
        return (0 until adapter.groupCount).map { g ->
            val row = adapter.getGroupView(g, false, null, list)
            val badge = row.findViewById<TextView>(R.id.tvBadge)
            row.findViewById<TextView>(R.id.listTitle).text.toString() to (if (badge.visibility == View.VISIBLE) badge.text.toString() else "")
        }
    }

    /**
     * Child rows also come from the adapter, so a group's subjects can be read without expanding
     * it.
     */
    private fun subjects(list: ExpandableListView, group: Int): List<String> =
        (0 until list.expandableListAdapter.getChildrenCount(group)).map {
            list.expandableListAdapter.getChildView(group, it, false, null, list).findViewById<TextView>(R.id.expandedListItem).text.toString()
        }

    /** Opens Communication (tile 5) and waits for its groups. */
    private fun openCommunication(main: MainActivity): ExpandableListView {
        // Exactly three groups are expected once the threads load: Announcements, Classroom and
        // Parent Messages.
        val list = openTile<CommunicationFragment>(main, 5).requireView().findViewById<ExpandableListView>(R.id.elv_chat)
        TestBackend.waitUntil { (list.expandableListAdapter?.groupCount ?: 0) == 3 }
        return list
    }

    /** Taps the thread at [group]/[child] of the list. */
    private fun openThread(main: MainActivity, list: ExpandableListView, group: Int, child: Int): CommunicationDetailFragment {
        // A child gets a list row only while its group is expanded; the layout pass then attaches
        // that row.
        list.expandGroup(group)
        layout(main)
        // Flat positions count visible group and child rows. With group 0 collapsed, group 1's
        // first child is flat 2 (group 0, group 1, child).
        val flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child))
        // `getChildAt` indexes attached rows from the first visible one, so the flat position is
        // shifted by `firstVisiblePosition`.
        list.performItemClick(list.getChildAt(flat - list.firstVisiblePosition), flat, 0)
        return awaitShown(main)
    }

    /** Each bubble of the open thread: (received?, text). */
    private fun bubbles(main: MainActivity, detail: CommunicationDetailFragment): List<Pair<Boolean, String>> {
        // Each row shows either the left (received) or the right (sent) bubble. Visibility of
        // `ll_left` picks which text to read.
        val rv = detail.requireView().findViewById<RecyclerView>(R.id.msgRecycleView)
        // Laid out on every call because new bubbles bind only on layout; only attached rows are
        // returned.
        layout(main)
        return (0 until rv.childCount).map { rv.getChildAt(it) }.map {
            val received = it.findViewById<View>(R.id.ll_left).visibility == View.VISIBLE
            received to it.findViewById<TextView>(if (received) R.id.txtLeftContent else R.id.txtRightContent).text.toString()
        }
    }

    @Test
    fun threadShowsUnreadCountsMarksReadTakesReplyAndFavourite() {
        val main = openMessages()
        // The tab badge shows the unread count with two digits, "02" for two.
        TestBackend.waitUntil { tabBadge(main) == "02" }
        val list = openCommunication(main)
        // Group badges are plain numbers. Only Announcements and Classroom start with unread
        // items.
        assertEquals(listOf("Announcements" to "1", "Classroom" to "1", "Parent Messages" to ""), groups(list))
        assertEquals(listOf("Spare clothes for Mia"), subjects(list, 1))
        // Group 1 is Classroom, whose only thread is the one checked above.
        val detail = openThread(main, list, 1, 0)
        TestBackend.waitUntil { bubbles(main, detail).size == 3 }
        assertEquals(listOf(true to "Hi! Could you please send a spare set of clothes? We used her extras today after water play.",
            false to "Sure, I'll bring them tomorrow morning.", true to "Thank you! See you tomorrow."), bubbles(main, detail))
        assertEquals("Lucia Alvarez", detail.requireView().findViewById<TextView>(R.id.tvLable).text.toString())

        // Opening the thread marks it read; the tab badge and the list follow.
        TestBackend.waitUntil { thread("msg-3").getAsJsonArray("Replies")[1].asJsonObject.get("IsRead").asBoolean }
        // The tab badge drops from "02" to "01" once this thread is read.
        TestBackend.waitUntil { tabBadge(main) == "01" }

        detail.requireView().findViewById<EditText>(R.id.edtMsg).setText("We will bring two sets.")
        detail.requireView().findViewById<View>(R.id.imgSend).performClick()
        // The reply is shown as a fourth bubble on the sent (right) side.
        TestBackend.waitUntil { bubbles(main, detail).size == 4 }
        assertEquals(false to "We will bring two sets.", bubbles(main, detail).last())
        val reply = thread("msg-3").getAsJsonArray("Replies")[2].asJsonObject
        assertEquals("We will bring two sets.", reply.get("MessageText").asString)
        // The reply goes to the other party of this thread.
        assertEquals("usr-staff-2", reply.get("SentToUserId").asString)
        // The input is emptied after sending.
        assertEquals("", detail.requireView().findViewById<EditText>(R.id.edtMsg).text.toString())

        val rv = detail.requireView().findViewById<RecyclerView>(R.id.msgRecycleView)
        // The favourite star sits on the first bubble, which may be scrolled out after the reply.
        rv.scrollToPosition(0)
        TestBackend.waitUntil { layout(main); rv.findViewHolderForAdapterPosition(0) != null }
        rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.imgFav).performClick()
        TestBackend.waitUntil { thread("msg-3").get("IsFavorite").asBoolean }

        // The Communication list reused here is the same view found before opening the thread. Its
        // Classroom badge is expected to clear while Announcements keeps its count.
        main.onBackPressed()
        awaitShown<CommunicationFragment>(main)
        TestBackend.waitUntil { groups(list) == listOf("Announcements" to "1", "Classroom" to "", "Parent Messages" to "") }
    }

    @Test
    fun toolbarNewMessageFromThreadIsSentAndThreadListRefreshes() {
        val main = openMessages()
        val list = openCommunication(main)
        assertEquals(listOf("Pickup question"), subjects(list, 2))
        openThread(main, list, 2, 0)
        // The toolbar icon lives in MainActivity, not in the detail fragment, and must be shown
        // while the thread is open.
        val icon = main.findViewById<View>(R.id.ivActionIcon)
        assertTrue(icon.isShown)
        icon.performClick()
        val page = awaitShown<NewCommunicationFragment>(main)
        val v = page.requireView()
        assertTrue(checked(main, v, "Mia Rivera"))
        v.findViewById<EditText>(R.id.edtSubject).setText("Pickup time change")
        v.findViewById<EditText>(R.id.edtMessageBox).setText("I will pick Mia up at 3 pm on Friday.")
        val done = alert { v.findViewById<View>(R.id.btnSubmit).performClick() }
        assertEquals(str(main, R.string.str_msg_submit_successfully), text(done))
        // The new thread is stored under category "cat-3".
        assertEquals("cat-3", rows("Threads").single { it.get("Subject").asString == "Pickup time change" }.get("MessageCategoryId").asString)
        ok(done)
        // After OK the app returns to the thread the form was opened from, not to the tile list.
        awaitShown<CommunicationDetailFragment>(main)
        // The adapter is read directly, so the refreshed group is checked without expanding it;
        // the newest subject comes first.
        TestBackend.waitUntil { subjects(list, 2) == listOf("Pickup time change", "Pickup question") }
    }

    /**
     * `PNG` is decoded with java.util.Base64 into the image file the medication test picks.
     */
    private companion object {
        /** A 1x1 PNG. */
        const val PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="
    }
}
