/*
 * Drives the Profile tab's screens under Robolectric, starting each time from a sign-in against
 * the TestBackend rule, and checks both the views and what the backend stored. The helpers lay out
 * the window at a fixed size and advance the main looper, find the top fragment, list rows and
 * open dialogs, and answer choosers, spinners and date pickers the way a user would. Each test
 * reaches its screen through openProfileTab, openCard and openIcon, acts on it, reads the stored
 * JSON through backend.state, and often reopens the screen to check that the saved values load
 * back.
 */
package com.syvobex.kinderparents

import android.app.Activity
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.syvobex.kinderparents.TestBackend.Companion.field
import com.syvobex.kinderparents.activity.ContainerActivity
import com.syvobex.kinderparents.activity.MainActivity
import com.syvobex.kinderparents.activity.MedicationLogActivity
import com.syvobex.kinderparents.fragment.AllertFragment
import com.syvobex.kinderparents.fragment.EditProfileFragment
import com.syvobex.kinderparents.fragment.HomeFragment
import com.syvobex.kinderparents.fragment.LedgerFragment
import com.syvobex.kinderparents.fragment.MedicationContact
import com.syvobex.kinderparents.fragment.MedicationDetail
import com.syvobex.kinderparents.fragment.MedicationHistory
import com.syvobex.kinderparents.fragment.Message.PickupDropoffPerson
import com.syvobex.kinderparents.fragment.PermissionFragmentDetail
import com.syvobex.kinderparents.fragment.PermissionsFragment
import com.syvobex.kinderparents.fragment.PersonalFragment
import com.syvobex.kinderparents.fragment.PickupDropOffPersonDetail
import com.syvobex.kinderparents.fragment.PickupDropOffPersonListing
import com.syvobex.kinderparents.fragment.ProfileFragment
import com.syvobex.kinderparents.fragment.ProfileInsideFragment
import com.syvobex.kinderparents.fragment.ProgramFragment
import com.syvobex.kinderparents.model.profile.student.StudentDataModel
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import java.time.LocalDate
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/** The Profile tab's screens, each driven from the sign-in through the app's own screens. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    /**
     * JUnit only sees a rule through a public field or getter, so the annotation targets the
     * Kotlin property's getter. JUnit builds a new instance of the class for each test method, so
     * every test gets its own backend with its own seeded state.
     */
    @get:Rule
    val backend = TestBackend()

    // ---- helpers ----

    private fun student(id: String = "stu-1"): JsonObject = backend.state { it.find("Students", "StudentId", id).deepCopy() }

    /**
     * A fragment added to a container carries that container's view id, and one added without a
     * container has id 0. Filtering out id 0 and taking the last one therefore gives the most
     * recently added on-screen page.
     */
    private fun shown(main: MainActivity): Fragment? = main.supportFragmentManager.fragments.lastOrNull { it.id != 0 }

    /**
     * Lays out the whole window from its decor view, so rows that only appear after a layout pass
     * get created.
     */
    private fun layout(activity: Activity) = layoutView(activity.window.decorView)

    private fun layoutView(v: View) {
        // Both sizes are EXACTLY, so every pass gives the root a 1080 by 1920 pixel box no matter
        // what the content asks for. Robolectric does not run layout by itself, and a RecyclerView
        // does not attach child rows until one happens.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        v.layout(0, 0, 1080, 1920)
    }

    /** Lets frames, posted clicks and selection callbacks run, as a person's pause would. */
    private fun frames(activity: Activity) {
        // Eight rounds of layout plus 40 ms of looper time advance the main looper by 320 ms in
        // all. The layout inside each round lets lists that became ready during the previous idle
        // create their rows.
        repeat(8) {
            layout(activity)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40))
        }
    }

    /**
     * Walks the tree depth first, in child order. EditText, Button and CheckBox all extend
     * TextView, so their text is collected too, and views that are neither a TextView nor a
     * ViewGroup add nothing.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Only rows that are attached right now are returned, in screen order, and these can differ
     * from the adapter's items.
     */
    private fun rows(rv: RecyclerView): List<View> = (0 until rv.childCount).map { rv.getChildAt(it) }

    private fun waitRows(activity: Activity, rv: RecyclerView, count: Int): List<View> {
        // With no adapter the count reads as -1, so any non-negative count never matches. Checking
        // the attached children as well ensures every expected row has been bound and laid out,
        // and not only that the data arrived.
        TestBackend.waitUntil { layout(activity); (rv.adapter?.itemCount ?: -1) == count && rv.childCount == count }
        return rows(rv)
    }

    /**
     * Matches on a substring of any text in the row. first throws NoSuchElementException when no
     * attached row matches.
     */
    private fun row(rv: RecyclerView, text: String): View = rows(rv).first { r -> texts(r).any { it.contains(text) } }

    /**
     * requireView throws if the fragment has no view yet. The result is cast to whatever type the
     * call site asks for, so a wrong id or type only fails where the view is used.
     */
    private fun <T : View> Fragment.v(id: Int): T = requireView().findViewById(id)

    /**
     * ShadowDialog keeps every dialog that was ever shown, including dismissed ones, so only those
     * still showing are kept.
     */
    private fun shownDialogs(): List<Dialog> = ShadowDialog.getShownDialogs().filter { it.isShowing }

    /**
     * Takes the newest showing dialog whose content holds the given view id, or null when none
     * does.
     */
    private fun dialogWith(id: Int): Dialog? = shownDialogs().lastOrNull { it.findViewById<View>(id) != null }

    /** The app's one-button message dialog (DialogBuilder.createCustomOkAlert). */
    private fun okAlert(): Dialog {
        var d: Dialog? = null
        TestBackend.waitUntil {
            // The confirmation dialogs tested below also show tvMsg but carry a btnok button, so
            // requiring btnok to be absent separates the one-button message from them.
            d = shownDialogs().lastOrNull { it.findViewById<View>(R.id.tvMsg) != null && it.findViewById<View>(R.id.btnok) == null }
            d != null
        }
        // The wait only returns once the lambda has stored a non-null dialog in d.
        return d!!
    }

    /**
     * findViewById returns a platform type here, so a dialog without tvMsg fails at the text
     * access.
     */
    private fun message(d: Dialog): String = d.findViewById<TextView>(R.id.tvMsg).text.toString()

    /** Presses a dialog button and waits until the dialog has closed. */
    private fun press(d: Dialog, button: Int) {
        d.findViewById<View>(button).performClick()
        // Closing may go through posted messages, so the wait lets the looper run until the dialog
        // is really gone.
        TestBackend.waitUntil { !d.isShowing }
    }

    /**
     * Picks [position] in the list dialog that [spinner] opened, as the dialog's row click does:
     * the spinner selects it and the dialog closes. (Robolectric's shadow of the one-argument
     * setSelection that the row click calls would report the selection a second time with no view.)
     */
    private fun pickInSpinner(activity: Activity, spinner: Spinner, position: Int, items: List<String>? = null) {
        frames(activity)
        // Inside this class a call to listOf with a Dialog resolves to the private member below
        // rather than the standard-library function, so this picks the newest showing dialog that
        // has a ListView, which is the spinner's dropdown.
        val d = shownDialogs().last { listOf(it) != null }
        val list = listOf(d)!!
        if (items != null) assertEquals(items, (0 until list.adapter.count).map { list.adapter.getItem(it).toString() })
        // Passing false as the second argument selects without animation; it is the two-argument
        // overload that the class comment contrasts with the one-argument call.
        spinner.setSelection(position, false)
        d.dismiss()
        frames(activity)
    }

    /**
     * Both the platform and the AppCompat AlertDialog expose their list, while any other dialog
     * yields null, so callers can use this both as a test and as a getter.
     */
    private fun listOf(d: Dialog): ListView? = when (d) {
        is android.app.AlertDialog -> d.listView
        is androidx.appcompat.app.AlertDialog -> d.listView
        else -> null
    }

    /** The profile notifications dialog that the Profile tab shows for pending permission forms. */
    private fun notificationsDialog(): Dialog? = dialogWith(R.id.rvParentAction)

    /** Signs in and opens the Profile tab; the pending-forms dialog it shows is returned open. */
    private fun openProfileTab(): Pair<MainActivity, Dialog> {
        val main = backend.signIn()
        // The Home tab has to be resumed first so that the bottom navigation is attached and
        // answers clicks.
        TestBackend.waitUntil { shown(main) is HomeFragment && shown(main)!!.isResumed }
        val tabs = main.findViewById<RecyclerView>(R.id.rvBottomNav)
        // findViewHolderForAdapterPosition returns null for an item that is not laid out, so the
        // list is scrolled to the third tab and laid out until its holder exists.
        tabs.scrollToPosition(2)
        TestBackend.waitUntil { layout(main); tabs.findViewHolderForAdapterPosition(2) != null }
        // The click goes to the clBottomNav view inside the tab row, not to the row itself.
        tabs.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<View>(R.id.clBottomNav).performClick()
        TestBackend.waitUntil { shown(main) is ProfileFragment && shown(main)!!.isResumed }
        var d: Dialog? = null
        // Opening the Profile tab shows the notifications dialog, and it is handed back still open
        // so each caller decides how to close it.
        TestBackend.waitUntil { d = notificationsDialog(); d != null }
        return main to d!!
    }

    /** Signs in, opens the Profile tab, closes its notifications and opens the card [card]. */
    private fun openCard(card: Int): Pair<MainActivity, ProfileInsideFragment> {
        val (main, notifications) = openProfileTab()
        // The notifications dialog has to be closed before the card click, since it sits above the
        // Profile page.
        press(notifications, R.id.btnCancel)
        shown(main)!!.v<View>(card).performClick()
        TestBackend.waitUntil { shown(main) is ProfileInsideFragment && shown(main)!!.isResumed }
        return main to shown(main) as ProfileInsideFragment
    }

    /**
     * The function is inline with a reified T so that the is T checks can test the real fragment
     * class at run time.
     */
    private inline fun <reified T : Fragment> openIcon(main: MainActivity, page: Fragment, icon: Int): T {
        page.v<View>(icon).performClick()
        TestBackend.waitUntil { shown(main) is T && shown(main)!!.isResumed }
        return shown(main) as T
    }

    /**
     * Reads the page's studentDataModel field through field; it stays null until the student's
     * data has loaded, and the tests wait on it before using the student icons.
     */
    private fun studentLoaded(page: ProfileInsideFragment): StudentDataModel? = field(page, "studentDataModel") as StudentDataModel?

    /** Answers the image chooser with a picked picture and the crop screen with its result. */
    private fun pickPhoto(main: MainActivity) {
        // The photo pick must have started a chooser for a result, and it is answered below with
        // the same intent so the result reaches the matching request.
        val chooser = shadowOf(main).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.action)
        val picked = File(RuntimeEnvironment.getApplication().filesDir, "picked.jpg")
        // Draws a 640 by 480 picture filled with one colour and writes it as a real JPEG file
        // under the app's files directory, so the app can decode the file it is given.
        val image = BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB)
        image.createGraphics().apply { color = java.awt.Color.BLUE; fillRect(0, 0, 640, 480); dispose() }
        ImageIO.write(image, "jpg", picked)
        // The picked file comes back as a file Uri in the result data, and answerCrop then
        // supplies the crop step's result.
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        TestBackend.answerCrop(main)
    }

    // ---- student ----

    @Test
    fun studentDetailsShowLivesWithAndEditsSaveAndShowOnReopening() {
        // Opens the student card and waits for the student data before touching any icon, because
        // the sub-pages read from that model.
        val (main, page) = openCard(R.id.cvStudent)
        TestBackend.waitUntil { studentLoaded(page) != null }
        var personal = openIcon<PersonalFragment>(main, page, R.id.ivPersonal)
        assertEquals("Mia", personal.v<EditText>(R.id.edtContactFName).text.toString())
        assertTrue(personal.v<TextView>(R.id.tvClassRoom).text.contains("Sunflowers"))
        val lives = waitRows(main, personal.v(R.id.rvLivesWith), 2)
        assertEquals(listOf("Jordan Rivera (Mother)", "Sam Rivera (Father)"), lives.map { it.findViewById<CheckBox>(R.id.chkItem).text.toString() })
        assertTrue(lives.all { it.findViewById<CheckBox>(R.id.chkItem).isChecked })

        personal.v<EditText>(R.id.tvstudentnotedetail).setText("Allergic to cats.")
        // Clicking the second row's relMain unchecks that parent, so the save below stores only
        // the remaining parent id.
        lives[1].findViewById<View>(R.id.relMain).performClick()
        personal.v<View>(R.id.btnSubmit).performClick()
        val done = okAlert()
        assertEquals(main.getString(R.string.str_student_profile_successfully), message(done))
        val saved = student().getAsJsonObject("StudentDetail")
        assertEquals("Allergic to cats.", saved["Note"].asString)
        assertEquals(listOf("par-1"), saved.getAsJsonArray("LivingWithParentIds").map { it.asString })

        press(done, R.id.btnCancel)
        // After the alert closes, the page itself must be on top again and must have reloaded the
        // student with the new note; opening the icon earlier would show the old data.
        TestBackend.waitUntil { shown(main) === page && studentLoaded(page)?.studentDetail?.note == "Allergic to cats." }
        personal = openIcon(main, page, R.id.ivPersonal)
        assertEquals("Allergic to cats.", personal.v<EditText>(R.id.tvstudentnotedetail).text.toString())
        val again = waitRows(main, personal.v(R.id.rvLivesWith), 2)
        // The reopened list keeps the first parent checked and the second unchecked, matching what
        // was saved.
        assertEquals(listOf(true, false), again.map { it.findViewById<CheckBox>(R.id.chkItem).isChecked })
        assertEquals(View.VISIBLE, personal.v<View>(R.id.tvPendingApprovalNoteStudent).visibility)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun newStudentPhotoUploadsToTheStudentNotTheParent() {
        val (main, page) = openCard(R.id.cvStudent)
        TestBackend.waitUntil { studentLoaded(page) != null }
        val personal = openIcon<PersonalFragment>(main, page, R.id.ivPersonal)
        // The edit icon on the student picture starts the chooser that pickPhoto answers.
        personal.v<View>(R.id.imgStudentEdit).performClick()
        pickPhoto(main)
        val photo = backend.upload()
        // The upload's mediaId must end up on the student's StudentDetail, while the parent's
        // ProfileMediaId has to stay JSON null, so a picture stored on the wrong record fails this
        // test.
        TestBackend.waitUntil { student().getAsJsonObject("StudentDetail")["ProfileMediaId"].asString == photo.mediaId }
        assertEquals(3, photo.mediaEntityTypeId)
        assertTrue(backend.state { it.find("Parents", "ParentId", "par-1").getAsJsonObject("Profile")["ProfileMediaId"].isJsonNull })
        assertTrue(shown(main) is PersonalFragment)
    }

    @Test
    fun allergiesEditNoteAndActiveFlagSaveAndShowOnReopening() {
        val (main, page) = openCard(R.id.cvStudent)
        TestBackend.waitUntil { studentLoaded(page) != null }
        var allergies = openIcon<AllertFragment>(main, page, R.id.ivAllert)
        val list = allergies.v<RecyclerView>(R.id.rvAllert)
        waitRows(main, list, 3)
        val dairy = row(list, "Dairy")
        // At first the Dairy restriction is not selected and its note cannot be edited.
        assertFalse(dairy.findViewById<View>(R.id.ivAllert).isSelected)
        assertFalse(dairy.findViewById<View>(R.id.edtAlertNotedetail).isEnabled)

        dairy.findViewById<View>(R.id.ivAllert).performClick()
        // The row is looked up again after every layout, because rebinding may give the Dairy item
        // a different row view after the click.
        TestBackend.waitUntil { layout(main); row(list, "Dairy").findViewById<View>(R.id.edtAlertNotedetail).isEnabled }
        row(list, "Dairy").findViewById<EditText>(R.id.edtAlertNotedetail).setText("Oat milk only")
        allergies.v<View>(R.id.btnSubmit).performClick()
        val done = okAlert()
        assertEquals(main.getString(R.string.str_student_restriction_successfully), message(done))
        val saved = student().getAsJsonArray("StudentRestrictionDetail").map { it.asJsonObject }.first { it["RestrictionName"].asString == "Dairy" }
        assertTrue(saved["IsActive"].asBoolean)
        assertEquals("Oat milk only", saved["RestrictionNote"].asString)

        press(done, R.id.btnCancel)
        // The page counts as reloaded only once IsRestrictionChangedByParent reads true on the
        // model, so the reopened list is built from the saved data.
        TestBackend.waitUntil { shown(main) === page && studentLoaded(page)?.studentDetail?.IsRestrictionChangedByParent == true }
        allergies = openIcon(main, page, R.id.ivAllert)
        val reopened = allergies.v<RecyclerView>(R.id.rvAllert)
        waitRows(main, reopened, 3)
        assertTrue(row(reopened, "Dairy").findViewById<View>(R.id.ivAllert).isSelected)
        assertEquals("Oat milk only", row(reopened, "Dairy").findViewById<EditText>(R.id.edtAlertNotedetail).text.toString())
        assertEquals(View.VISIBLE, allergies.v<View>(R.id.tvPendingApprovalAlert).visibility)
    }

    @Test
    fun programsShowDaysHoursAddOnsAndChangesSave() {
        val (main, page) = openCard(R.id.cvStudent)
        TestBackend.waitUntil { studentLoaded(page) != null }
        val program = openIcon<ProgramFragment>(main, page, R.id.ivProgramm)
        val programs = waitRows(main, program.v(R.id.rvPrograms), 2)
        assertEquals(listOf("Preschool Full Time", "Toddler Part Time"), programs.map { it.findViewById<TextView>(R.id.rbItem).text.toString() })
        val days = waitRows(main, program.v(R.id.rvDays), 5)
        assertEquals(listOf("Monday", "Tuesday", "Wednesday", "Thursday", "Friday"), days.map { it.findViewById<CheckBox>(R.id.chkItem).text.toString() })
        val times = waitRows(main, program.v(R.id.rvTime), 2)
        assertEquals("07:30 AM", times[0].findViewById<EditText>(R.id.edtStartTime).text.toString())
        assertTrue(texts(times[1]).contains("08:30 AM"))
        val addOns = waitRows(main, program.v(R.id.rvAddOns), 2)
        assertEquals(listOf(true, false), addOns.map { it.findViewById<CheckBox>(R.id.chkItem).isChecked })

        // Clicking the last day's row unchecks Friday, clicking the second add-on checks it, and
        // clicking the second time row switches the schedule, as the saved values show: IsFriday
        // false, schedule ps-2 and both add-ons.
        days[4].findViewById<View>(R.id.relMain).performClick()
        addOns[1].findViewById<View>(R.id.relMain).performClick()
        times[1].findViewById<View>(R.id.relMain).performClick()
        program.v<View>(R.id.btnSubmit).performClick()
        assertEquals(main.getString(R.string.str_program_success), message(okAlert()))
        val saved = student()
        assertFalse(saved.getAsJsonObject("StudentWeekDayDetail")["IsFriday"].asBoolean)
        assertTrue(saved.getAsJsonObject("StudentWeekDayDetail")["IsMonday"].asBoolean)
        assertEquals("ps-2", saved.getAsJsonObject("StudentProgramScheduleDetail")["ProgramScheduleId"].asString)
        assertEquals(listOf("ps-addon-1", "ps-addon-2"), saved.getAsJsonArray("AddonProgramScheduleDetail").map { it.asJsonObject["ProgramScheduleId"].asString })
    }

    // ---- parent ----

    @Test
    fun parentProfileRequiresFieldsTakesStateFromRoomAndCityFromServerAndSaves() {
        val (main, page) = openCard(R.id.cvParent)
        val edit = openIcon<EditProfileFragment>(main, page, R.id.ivPersonal)
        TestBackend.waitUntil { edit.v<EditText>(R.id.edtFname).text.toString() == "Jordan" }
        assertEquals("42 Birch Lane", edit.v<EditText>(R.id.edtAddr1Home).text.toString())
        assertEquals("Illinois", edit.v<TextView>(R.id.btnStateHome).text.toString())
        assertEquals("Springfield", edit.v<TextView>(R.id.btnCityHome).text.toString())

        // Emptying two required fields must block the save and mark both fields with the same
        // required-field message.
        edit.v<EditText>(R.id.edtFname).setText("")
        edit.v<EditText>(R.id.edtZipHome).setText("")
        edit.v<View>(R.id.btnSubmit).performClick()
        val required = main.getString(R.string.msg_filled_required)
        TestBackend.waitUntil { edit.v<EditText>(R.id.edtFname).error?.toString() == required }
        assertEquals(required, edit.v<EditText>(R.id.edtZipHome).error?.toString())
        frames(main)
        // frames gives any posted save time to run, so a false IsChangedByParent here shows that
        // nothing was sent.
        assertFalse(backend.state { it.find("Parents", "ParentId", "par-1").getAsJsonObject("Parent")["IsChangedByParent"].asBoolean })

        edit.v<EditText>(R.id.edtFname).setText("Jordan")
        edit.v<EditText>(R.id.edtZipHome).setText("53703")
        edit.v<View>(R.id.btnStateHome).performClick()
        // Position 3 is the fourth entry of the listed states, so the state text becomes that
        // name, and the city text is cleared until a city is chosen.
        pickInSpinner(main, edit.v(R.id.spinner), 3, listOf("Illinois", "Wisconsin", "Indiana", "Michigan", "Iowa"))
        assertEquals("Michigan", edit.v<TextView>(R.id.btnStateHome).text.toString())
        assertEquals("", edit.v<TextView>(R.id.btnCityHome).text.toString())
        // The city list for the new state is fetched from the backend, so the test waits for the
        // fragment's cityHomeList to hold exactly those two names before opening the city picker.
        TestBackend.waitUntil { (field(edit, "cityHomeList") as List<*>) == listOf("Detroit", "Lansing") }
        edit.v<View>(R.id.btnCityHome).performClick()
        // The city list is shorter than the state's position, and its first row is picked.
        pickInSpinner(main, edit.v(R.id.spinner), 0, listOf("Detroit", "Lansing"))
        assertEquals("Detroit", edit.v<TextView>(R.id.btnCityHome).text.toString())

        edit.v<View>(R.id.btnSubmit).performClick()
        assertEquals(main.getString(R.string.str_parent_profile_updated), message(okAlert()))
        val parent = backend.state { it.find("Parents", "ParentId", "par-1").deepCopy() }
        val address = parent.getAsJsonArray("ContactDetails")[0].asJsonObject.getAsJsonObject("Address")
        // The four values are checked together as one list, so a mismatch shows the whole stored
        // address at once.
        assertEquals(listOf(4, 401, "Detroit", "53703"), listOf(address["StateId"].asInt, address["CityId"].asInt, address["CityName"].asString, address["Zip"].asString))
        assertTrue(parent.getAsJsonObject("Parent")["IsChangedByParent"].asBoolean)
    }

    @Test
    fun permissionFormIsReadAcceptedStoredAndListAndBadgeUpdate() {
        val (main, page) = openCard(R.id.cvParent)
        // The badge only shows while a permission form is unsigned, and it is waited on because
        // the forms arrive after the page opens.
        TestBackend.waitUntil { page.v<View>(R.id.imgPermissionsBadge).visibility == View.VISIBLE }
        val forms = openIcon<PermissionsFragment>(main, page, R.id.ivAllert)
        val list = forms.v<RecyclerView>(R.id.rvPermissions)
        waitRows(main, list, 3)
        row(list, "Winter walk field trip").findViewById<View>(R.id.ltPermisionItemList).performClick()
        TestBackend.waitUntil { shown(main) is PermissionFragmentDetail && shown(main)!!.isResumed }
        val detail = shown(main) as PermissionFragmentDetail
        assertEquals("Winter walk field trip", detail.v<TextView>(R.id.tvSubject).text.toString())
        assertTrue(detail.v<TextView>(R.id.tvContent).text.contains("Maple Park"))
        val box = detail.v<CheckBox>(R.id.cbCheckingBox)
        assertFalse(box.isChecked)

        // Ticking the box does not sign the form on its own; it opens a confirm dialog with btnok,
        // and only pressing that sends the entry and returns to the forms list.
        box.performClick()
        var confirm: Dialog? = null
        TestBackend.waitUntil { confirm = dialogWith(R.id.btnok); confirm != null }
        assertEquals(main.getString(R.string.str_permission_signature), message(confirm!!))
        press(confirm!!, R.id.btnok)
        TestBackend.waitUntil { shown(main) === forms }
        // single fails if the backend holds no entry for the form, or more than one.
        val entry = backend.state { it.list("PermissionEntries").map { e -> e.asJsonObject }.single { e -> e["DynamicPermissionFormConfigrationId"].asString == "pf-2" } }
        assertEquals(listOf("stu-1", "par-1"), listOf(entry["StudentId"].asString, entry["ParentId"].asString))
        // With the last pending form signed, the badge on the parent page is hidden.
        TestBackend.waitUntil { page.v<View>(R.id.imgPermissionsBadge).visibility == View.GONE }
        // The list is fetched again and the form now opens as signed.
        waitRows(main, list, 3)
        row(list, "Winter walk field trip").findViewById<View>(R.id.ltPermisionItemList).performClick()
        TestBackend.waitUntil { shown(main) is PermissionFragmentDetail && shown(main)!!.isResumed }
        val signed = (shown(main) as PermissionFragmentDetail).v<CheckBox>(R.id.cbCheckingBox)
        assertTrue(signed.isChecked && !signed.isEnabled)
    }

    @Test
    fun profileNotificationsListPendingFormsAndOpenOne() {
        val (main, dialog) = openProfileTab()
        assertEquals(main.getString(R.string.lbl_notifications), dialog.findViewById<TextView>(R.id.tvTitle).text.toString())
        val list = dialog.findViewById<RecyclerView>(R.id.rvParentAction)
        // The dialog is a separate window, so its own decor view is laid out rather than the
        // activity's until both rows are attached.
        TestBackend.waitUntil { layoutView(dialog.window!!.decorView); list.childCount == 2 }
        val lines = rows(list).map { texts(it).joinToString(" ") }
        assertTrue(lines[0], lines[0].contains("Winter walk field trip") && lines[0].contains("Mia Rivera"))
        assertTrue(lines[1], lines[1].contains("Sunscreen application") && lines[1].contains("Leo Rivera"))

        rows(list)[0].findViewById<View>(R.id.clItem).performClick()
        // Clicking a notification starts ContainerActivity instead of changing fragments, and the
        // dialog closes.
        val started = shadowOf(main).nextStartedActivity
        assertEquals(ContainerActivity::class.java.name, started.component!!.className)
        TestBackend.waitUntil { !dialog.isShowing }
        // Robolectric records the started intent but does not launch it, so the activity is built
        // from that same intent to check that it opens the chosen form.
        val container = Robolectric.buildActivity(ContainerActivity::class.java, started).setup().get()
        TestBackend.waitUntil {
            (container.supportFragmentManager.findFragmentById(R.id.fl_main_content)?.view?.findViewById<TextView>(R.id.tvSubject)?.text ?: "") == "Winter walk field trip"
        }
    }

    // ---- doctor ----

    @Test
    fun medicalContactsShowCancelRequireAndSaveEdits() {
        val (main, page) = openCard(R.id.cvDoctor)
        var contacts = openIcon<MedicationContact>(main, page, R.id.ivPersonal)
        // Cancel on a fresh contacts page has to return to the card page and leave it resumed.
        contacts.v<View>(R.id.btnCancel).performClick()
        TestBackend.waitUntil { shown(main) === page && page.isResumed }

        contacts = openIcon(main, page, R.id.ivPersonal)
        TestBackend.waitUntil { contacts.v<EditText>(R.id.edtContactFName).text.toString() == "Helen" }
        assertEquals("Haddad", contacts.v<EditText>(R.id.edtDentistLName).text.toString())
        assertEquals("St. Mary Children's Hospital", contacts.v<EditText>(R.id.edtHospitalName).text.toString())

        // A blank dentist last name must block the save and put the dentist-specific error message
        // on that field.
        contacts.v<EditText>(R.id.edtDentistLName).setText("")
        contacts.v<View>(R.id.btnSubmit).performClick()
        TestBackend.waitUntil { contacts.v<EditText>(R.id.edtDentistLName).error != null }
        assertEquals(main.getString(R.string.str_err_msg_enter_dentist_last_name), contacts.v<EditText>(R.id.edtDentistLName).error.toString())

        contacts.v<EditText>(R.id.edtDentistLName).setText("Haddad")
        contacts.v<EditText>(R.id.edtContactLName).setText("Parkes")
        // The city list, opened and closed, selects Springfield; the new state's list opens at once, and its
        // Madison stands at that position.
        contacts.v<View>(R.id.edtContactCity).performClick()
        TestBackend.waitUntil { (field(contacts, "cityHomeList") as List<*>).isNotEmpty() }
        frames(main)
        shownDialogs().last { listOf(it) != null }.dismiss()
        contacts.v<View>(R.id.edtContactState).performClick()
        pickInSpinner(main, contacts.v(R.id.spinner_HomeState), 1)
        TestBackend.waitUntil { (field(contacts, "cityHomeList") as List<*>).size == 2 }
        pickInSpinner(main, contacts.v(R.id.spinner_HomeCity), 0, listOf("Madison", "Milwaukee"))
        assertEquals("Madison", contacts.v<EditText>(R.id.edtContactCity).text.toString())
        contacts.v<EditText>(R.id.edtDentistName).setText("Riverside Dental")
        contacts.v<EditText>(R.id.edtHospitalName).setText("St. Lucy Children's Hospital")
        contacts.v<View>(R.id.btnSubmit).performClick()
        val done = okAlert()
        assertEquals(main.getString(R.string.str_err_msg_medical_contact_added), message(done))
        // single requires exactly one medical contact whose address type is 4.
        val physician = student().getAsJsonArray("MedicalContacts").map { it.asJsonObject }
            .single { it.getAsJsonObject("Address")["AddressTypeId"].asInt == 4 }
        assertEquals("Parkes", physician.getAsJsonObject("ContactDetail")["LastName"].asString)
        // The ContactDetailId is unchanged, so the save updated the existing contact rather than
        // adding a new one.
        assertEquals("cd-mc-1", physician.getAsJsonObject("ContactDetail")["ContactDetailId"].asString)
        assertEquals(201, physician.getAsJsonObject("Address")["CityId"].asInt)
        press(done, R.id.btnCancel)
        TestBackend.waitUntil { shown(main) === page }

        // Reopened: the typed names come back, and the extensions, sent empty, read as none.
        contacts = openIcon(main, page, R.id.ivPersonal)
        TestBackend.waitUntil { contacts.v<EditText>(R.id.edtContactLName).text.toString() == "Parkes" }
        assertEquals("Riverside Dental", contacts.v<EditText>(R.id.edtDentistName).text.toString())
        assertEquals("St. Lucy Children's Hospital", contacts.v<EditText>(R.id.edtHospitalName).text.toString())
        // The extension field reads back empty after the save.
        assertEquals("", contacts.v<EditText>(R.id.edtContactExt).text.toString())
    }

    // ---- pickup persons ----

    @Test
    fun pickupListShowsAuthorisedContactsDetailAndDeAuthorising() {
        // Two authorised pickup contacts are listed, with their full names in tvContactLName.
        val (main, page) = openCard(R.id.cvPick)
        val listing = openIcon<PickupDropOffPersonListing>(main, page, R.id.ivPersonal)
        val people = waitRows(main, listing.v(R.id.rvPickUpContacts), 2)
        assertEquals(listOf("Rosa Martinez", "Alex Kim"), people.map { it.findViewById<TextView>(R.id.tvContactLName).text.toString() })
        people[0].findViewById<View>(R.id.imgEdit).performClick()
        TestBackend.waitUntil { shown(main) is PickupDropOffPersonDetail && shown(main)!!.isResumed }
        val detail = shown(main) as PickupDropOffPersonDetail
        assertEquals("Rosa", detail.v<EditText>(R.id.edtFname).text.toString())
        TestBackend.waitUntil { detail.v<EditText>(R.id.edtRelationship).text.toString() == "Grandparent" }

        // De-authorising asks for confirmation; after btnok the backend must set IsAuthorize false
        // on that contact.
        detail.v<View>(R.id.txtDeAuthor).performClick()
        var confirm: Dialog? = null
        TestBackend.waitUntil { confirm = dialogWith(R.id.btnok); confirm != null }
        press(confirm!!, R.id.btnok)
        TestBackend.waitUntil {
            backend.state { s -> s.list("PickupContacts").map { it.asJsonObject.getAsJsonObject("PickupContact") }.single { it["PickupContactId"].asString == "pkc-1" }["IsAuthorize"].asBoolean.not() }
        }
        TestBackend.waitUntil { shown(main) is PickupDropOffPersonListing && shown(main)!!.isResumed }
        val after = shown(main) as PickupDropOffPersonListing
        // Back on the listing only the remaining authorised contact is shown.
        val left = waitRows(main, after.v(R.id.rvPickUpContacts), 1)
        assertEquals("Alex Kim", left[0].findViewById<TextView>(R.id.tvContactLName).text.toString())
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun addingAPickupPersonWithAPhotoSavesIt() {
        val (main, page) = openCard(R.id.cvPick)
        val add = openIcon<PickupDropoffPerson>(main, page, R.id.ivAllert)
        add.v<EditText>(R.id.edtFname).setText("Dana")
        add.v<EditText>(R.id.edtLName).setText("Lopez")
        add.v<EditText>(R.id.edtAccess).setText("2468")
        add.v<EditText>(R.id.edtAddressLine1).setText("9 Elm Street")
        add.v<EditText>(R.id.edtZip).setText("53703")
        add.v<View>(R.id.edtRelationship).performClick()
        // Position 5 of the relationship list shows the relationship name in the text field, and
        // the stored RelationshipId for it is 6.
        pickInSpinner(main, add.v(R.id.relationship_spinner), 5)
        assertEquals("Nanny", add.v<EditText>(R.id.edtRelationship).text.toString())
        add.v<View>(R.id.edtState).performClick()
        pickInSpinner(main, add.v(R.id.contact_pick_spinner), 1)
        assertEquals("Wisconsin", add.v<EditText>(R.id.edtState).text.toString())
        TestBackend.waitUntil { (field(add, "cityHomeList") as List<*>).size == 2 }
        add.v<View>(R.id.edtCity).performClick()
        // This picks the second city of the state chosen above, and the stored CityId for it is
        // 202.
        pickInSpinner(main, add.v(R.id.contact_pick_spinner), 1, listOf("Madison", "Milwaukee"))
        assertEquals("Milwaukee", add.v<EditText>(R.id.edtCity).text.toString())
        waitRows(main, add.v(R.id.rvChildPhotos), 2)
        // Ticking the first child's cbName links the new contact to that student only, so
        // PickupContactStudents holds one id.
        row(add.v(R.id.rvChildPhotos), "Mia").findViewById<View>(R.id.cbName).performClick()
        add.v<View>(R.id.ivProfile).performClick()
        pickPhoto(main)

        add.v<View>(R.id.btnSubmit).performClick()
        val done = okAlert()
        assertEquals(main.getString(R.string.str_err_msg_pickup_contact_added), message(done))
        // The photo is uploaded as part of the save, so its mediaId is read only after the success
        // message.
        val photo = backend.upload()
        val saved = backend.state { s -> s.list("PickupContacts").map { it.asJsonObject }.single { it.getAsJsonObject("Profile")["FirstName"].asString == "Dana" }.deepCopy() }
        assertEquals("Dana Lopez", saved.getAsJsonObject("Profile")["FullName"].asString)
        assertEquals(photo.mediaId, saved.getAsJsonObject("Profile")["ProfileMediaId"].asString)
        assertEquals(6, saved.getAsJsonObject("PickupContact")["RelationshipId"].asInt)
        // The access code typed as text is stored as a number.
        assertEquals(2468, saved.getAsJsonObject("PickupContact")["AccessCode"].asInt)
        assertEquals(listOf("stu-1"), saved.getAsJsonArray("PickupContactStudents").map { it.asJsonObject["StudentId"].asString })
        assertEquals(202, saved.getAsJsonArray("ContactDetails")[0].asJsonObject.getAsJsonObject("Address")["CityId"].asInt)
        press(done, R.id.btnCancel)
        TestBackend.waitUntil { shown(main) === page }
    }

    // ---- medication history ----

    /** Keeps the seeded request running whatever today's date is. */
    private fun keepMedicationRunning() = backend.state { s ->
        val m = s.find("Medications", "MedicationDetailId", "mdt-1")
        // LocalDate prints as year-month-day, so the request runs from three days before today to
        // six days after, ten calendar days in all, and stays current whenever the test runs.
        m.addProperty("StartDate", "${LocalDate.now().minusDays(3)}T00:00:00")
        m.addProperty("EndDate", "${LocalDate.now().plusDays(6)}T00:00:00")
    }

    /**
     * A deep copy is returned, so later backend changes do not alter what a test already read.
     */
    private fun medication(): JsonObject = backend.state { it.find("Medications", "MedicationDetailId", "mdt-1").deepCopy() }

    private fun openMedication(main: MainActivity, history: MedicationHistory): MedicationDetail {
        // In the history screen this list is the rvChildPhotos view, and it holds two requests.
        val list = history.v<RecyclerView>(R.id.rvChildPhotos)
        waitRows(main, list, 2)
        row(list, "Amoxicillin").findViewById<View>(R.id.clHistoryItemList).performClick()
        TestBackend.waitUntil { shown(main) is MedicationDetail && shown(main)!!.isResumed }
        return shown(main) as MedicationDetail
    }

    @Test
    fun medicationHistoryDetailShowsScheduleAndLogAndEditingSaves() {
        keepMedicationRunning()
        val (main, page) = openCard(R.id.cvMedia)
        val history = openIcon<MedicationHistory>(main, page, R.id.ivAllert)
        val detail = openMedication(main, history)
        assertEquals("Amoxicillin", detail.v<EditText>(R.id.edtNameOfMedication).text.toString())
        assertEquals("11:30 AM", detail.v<EditText>(R.id.edtDate1).text.toString())
        // An open request shows its submit button with the update label.
        assertEquals(main.getString(R.string.str_update), detail.v<TextView>(R.id.btnSubmit).text.toString())

        // The log menu item starts MedicationLogActivity, which Robolectric only records, so it is
        // built and made visible from the recorded intent.
        shadowOf(main).clickMenuItem(R.id.log)
        val started = shadowOf(main).nextStartedActivity
        assertEquals(MedicationLogActivity::class.java.name, started.component!!.className)
        val log = Robolectric.buildActivity(MedicationLogActivity::class.java, started).setup().visible().get()
        val entries = log.findViewById<RecyclerView>(R.id.rcvMedicationLog)
        // Entries load after the activity starts, so the list is laid out until at least one row
        // is attached.
        TestBackend.waitUntil { layout(log); entries.childCount > 0 }
        assertEquals(View.GONE, log.findViewById<View>(R.id.tvNoLogs).visibility)
        assertTrue(texts(entries.getChildAt(0)).contains("Administered"))

        detail.v<EditText>(R.id.etDosage).setText("7.5 ml")
        detail.v<View>(R.id.btnSubmit).performClick()
        val done = okAlert()
        assertEquals(main.getString(R.string.str_medication_updated), message(done))
        assertEquals("7.5 ml", medication()["Dosage"].asString)
        // The time shown as 11:30 AM is stored in 24-hour form with seconds, 11:30:00, while the
        // dosage text is stored as typed.
        assertEquals("11:30:00", medication()["TimeToGive1"].asString)
        press(done, R.id.btnCancel)
        TestBackend.waitUntil { shown(main) === history && history.isResumed }
    }

    @Test
    fun stoppingAMedicationSendsCancelAndTheHistoryShowsItStopped() {
        keepMedicationRunning()
        // On its last day the request can still be stopped.
        backend.state { s -> s.find("Medications", "MedicationDetailId", "mdt-1").addProperty("EndDate", "${LocalDate.now()}T00:00:00") }
        // With the end date set to today, the cancel button still offers the stop label.
        val (main, page) = openCard(R.id.cvMedia)
        val history = openIcon<MedicationHistory>(main, page, R.id.ivAllert)
        val detail = openMedication(main, history)
        assertEquals(main.getString(R.string.str_stop_medication), detail.v<TextView>(R.id.btnCancel).text.toString())
        detail.v<View>(R.id.btnCancel).performClick()
        var ask: Dialog? = null
        // Stopping asks for a comment in a dialog with edtComment, and btnok sends it as the stop
        // reason.
        TestBackend.waitUntil { ask = dialogWith(R.id.edtComment); ask != null }
        ask!!.findViewById<EditText>(R.id.edtComment).setText("Feeling better")
        ask!!.findViewById<View>(R.id.btnok).performClick()
        val done = okAlert()
        assertEquals(main.getString(R.string.str_medication_updated), message(done))
        // The request's ActionTypeId becomes 3 and the comment is stored as ReasonForCancel.
        assertEquals(3, medication()["ActionTypeId"].asInt)
        assertEquals("Feeling better", medication()["ReasonForCancel"].asString)

        press(done, R.id.btnCancel)
        TestBackend.waitUntil { shown(main) === history && history.isResumed }
        val reopened = openMedication(main, history)
        // Once stopped, the submit button shows the stopped label and is disabled.
        assertEquals(main.getString(R.string.str_stopped_medication), reopened.v<TextView>(R.id.btnSubmit).text.toString())
        assertFalse(reopened.v<View>(R.id.btnSubmit).isEnabled)
    }

    // ---- ledger ----

    private fun pickDate(main: MainActivity, field: TextView, year: Int, month: Int, day: Int) {
        field.performClick()
        // The date field opens its picker as the newest dialog; updateDate takes a month counted
        // from zero, so 11 becomes 12 in the text.
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        picker.updateDate(year, month, day)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        frames(main)
    }

    @Test
    fun ledgerShowsTheFamilyLedgerForTheChosenRange() {
        val (main, page) = openCard(R.id.cvledger)
        // The ledger is a child fragment of the card page, found by its class name as tag, so the
        // wait runs until it is resumed.
        TestBackend.waitUntil { page.childFragmentManager.findFragmentByTag(LedgerFragment::class.java.name)?.isResumed == true }
        val ledger = page.childFragmentManager.findFragmentByTag(LedgerFragment::class.java.name)!!
        val from = ledger.v<TextView>(R.id.et_start_date_picker)
        val to = ledger.v<TextView>(R.id.et_end_date_picker)
        // The end date starts at today's date in US month/day/year form.
        assertEquals(java.text.SimpleDateFormat("MM/dd/yyyy", java.util.Locale.US).format(java.util.Date()), to.text.toString())
        val list = ledger.v<RecyclerView>(R.id.rv_ledger_transaction)

        // After both picks the fields read as the twelfth month, and the list reloads for the new
        // range.
        pickDate(main, from, 2026, 11, 1)
        pickDate(main, to, 2026, 11, 10)
        assertEquals(listOf("12/01/2026", "12/10/2026"), listOf(from.text.toString(), to.text.toString()))
        // The rows are compared as one ordered list of descriptions, so a missing, extra or
        // reordered transaction fails the wait.
        TestBackend.waitUntil { layout(main); rows(list).map { it.findViewById<TextView>(R.id.tvOverviewValue).text.toString() } ==
            listOf("Bank payment - thank you", "Weekly tuition 12/07 - 12/11", "Card payment - thank you") }
        // The first row's balance text must be 0.0.
        assertEquals("0.0", rows(list)[0].findViewById<TextView>(R.id.tvBalanceValue).text.toString())
    }
}
