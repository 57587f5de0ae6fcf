/*
 * Drives the Reports tab end to end under Robolectric, with the TestBackend rule supplying server
 * state, sign-in, pushed messages and the local database the tests query. Each test signs in,
 * waits for the start-up sync to list two students, and then opens Reports as tab index 4, whose
 * first tab is the daily report. Opening Reports shows the pending reports dialog, which must be
 * closed before other tabs are used. Report details are found in the tab fragment's
 * childFragmentManager under R.id.container. Loading is asynchronous, so every check first polls
 * with TestBackend.waitUntil until the views it reads are bound.
 */
package com.syvobex.kinderparents

import android.app.AlertDialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar
import com.applandeo.materialcalendarview.exceptions.OutOfDateRangeException
import com.google.gson.JsonObject
import com.syvobex.kinderparents.TestBackend.Companion.clickTab
import com.syvobex.kinderparents.TestBackend.Companion.latestDialog
import com.syvobex.kinderparents.TestBackend.Companion.prefs
import com.syvobex.kinderparents.TestBackend.Companion.row
import com.syvobex.kinderparents.TestBackend.Companion.rows
import com.syvobex.kinderparents.activity.CalendarActivity
import com.syvobex.kinderparents.activity.MainActivity
import com.syvobex.kinderparents.fragment.report.AccidentDetailsFragment
import com.syvobex.kinderparents.fragment.report.AccidentFragment
import com.syvobex.kinderparents.fragment.report.BooBooGramDetailsFragment
import com.syvobex.kinderparents.fragment.report.BooBooGramFragment
import com.syvobex.kinderparents.fragment.report.DailyFragment
import com.syvobex.kinderparents.fragment.report.IncidentDetailsFragment
import com.syvobex.kinderparents.fragment.report.ObservationDetailsFragment
import com.syvobex.kinderparents.fragment.report.ObservationFragment
import com.syvobex.kinderparents.fragment.report.ReportFragment
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.LocalDate
import java.time.ZoneId
import java.util.Calendar
import java.util.Date

/** The Reports tab (daily report, calendar, observation / boo-boo gram / accident / incident, parent approval, pending reports dialog). */
@RunWith(RobolectricTestRunner::class)
class ReportsTest {
    @get:Rule
    val backend = TestBackend()

    /**
     * Edits the backend's daily report before sign-in, then checks the rendered sections of the
     * newest day and the rows cached in local_daily_tale_data_model.
     */
    @Test
    fun dailyReportShowsLatestDayWithMealBarsAndCachesIt() {
        // A nap under an hour, as Leo's: its hours show as 00.
        backend.state { s ->
            s.find("DailyTales", "StudentDailyReportId", "sdr-stu-1-20261217")
                .getAsJsonArray("QuietTimes")[0].asJsonObject.addProperty("Duration", "00:35:00")
        }
        // The state edit above has to come first, because the start-up sync reads the backend
        // while signing in.
        val main = signInHome()
        val daily = openDaily(main)
        // The teacher note is the last sign that the newest day's report is bound, so the section
        // checks below run only after this wait.
        TestBackend.waitUntil { text(daily, R.id.tvTeacherNote) == "So proud of her painting today." }
        val view = daily.requireView()

        // Meals and the meal of the lunch feeding: one RoundCornerProgressBar per item, unit 6 -> 2, 7 -> 3, in the meal's colour.
        assertEquals(listOf(Triple("Yogurt and berries", 3f, 0xFFF5A623.toInt())), bars(view.findViewById(R.id.llMealContent)))
        assertEquals(listOf(Triple("Mac and cheese", 2f, 0xFF7ED321.toInt()), Triple("Apple slices", 3f, 0xFF7ED321.toInt())),
            bars(view.findViewById(R.id.llFeedingTimeContent)))
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.clFeedings).visibility)
        assertEquals("Extra mittens", rowText(view.findViewById(R.id.rvItemNeeded), 0, R.id.tvTitle))
        assertEquals(1, view.findViewById<RecyclerView>(R.id.rvNapTime).adapter!!.itemCount)
        // With a 35-minute duration the hour field still prints two digits, which gives "00 hr 35
        // min" rather than dropping the hour part.
        assertEquals("00 hr 35 min", rowText(view.findViewById(R.id.rvNapTime), 0, R.id.tvDuration))
        assertEquals(listOf("Circle Time", "Art"), (0..1).map { rowText(view.findViewById(R.id.rvDailyMyActivity), it, R.id.tvTitle) })
        // For this day the test expects the diaper change section to be hidden, while feedings and
        // mood are visible.
        assertEquals(View.GONE, view.findViewById<View>(R.id.clDiaperChange).visibility)
        assertEquals("Excited", view.findViewById<ViewGroup>(R.id.clMood).findViewById<TextView>(R.id.tvMood).text.toString())
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.clMood).visibility)

        // DailyTaleDao: every date of the stand-in's date list has a row; the shown day holds its JSON and is marked synced.
        val stored = rows("select tale_date, isSynced, dailyTaleData from local_daily_tale_data_model where student_id = 'stu-1' order by tale_date")
        // LocalDate.toString gives yyyy-MM-dd, which is the text stored in tale_date, so the two
        // lists compare as strings.
        assertEquals(taleDates("stu-1").map { it.toString() }, stored.map { it[0] })
        val shown = stored.last()
        // The two compared values are the date and the isSynced column, read back as the text "1".
        assertEquals(listOf("2026-12-17", "1"), shown.take(2))
        assertTrue(shown[2]!!.contains("sdr-stu-1-20261217"))
    }

    /**
     * Opens the calendar from the daily report and checks which days carry an event icon. It then
     * tries one day with no report and one day with a report.
     */
    @Test
    fun calendarMarksReportDaysAndPickingOneShowsThatDay() {
        val main = signInHome()
        val daily = openDaily(main)
        TestBackend.waitUntil { text(daily, R.id.tvTeacherNote) == "So proud of her painting today." }
        val calendar = openCalendar(main)
        val tales = taleDates("stu-1")
        // Only this one month page is scanned, so the assertion two lines below holds only when
        // every report date falls in the earliest date's month.
        val grid = monthGrid(calendar, tales.first())
        // Icons are bound after the grid is laid out, so the test waits for the first report day
        // to show one before it reads the others.
        TestBackend.waitUntil { dayIcon(grid, tales.first()) != null }
        // Days after today are dropped, matching the cut-off in taleDates.
        val month = (1..tales.first().lengthOfMonth()).map { tales.first().withDayOfMonth(it) }.filter { !it.isAfter(LocalDate.now()) }
        assertEquals(tales, month.filter { dayIcon(grid, it) != null })

        // A day without a report is answered with the info dialog and the calendar stays.
        val empty = month.first { it !in tales }
        clickDay(grid, empty)
        val info = latestDialog()
        assertEquals(calendar.getString(R.string.str_no_daily_tale), info.findViewById<TextView>(R.id.tvMsg).text.toString())
        info.findViewById<View>(R.id.btnCancel).performClick()
        // isFinishing stays false because dismissing the info dialog does not close the calendar.
        assertFalse(calendar.isFinishing)

        // Picking a day that has a report publishes EventOnDateSelect, closes the calendar, and DailyFragment shows that day.
        val picked = LocalDate.parse("2026-12-15")
        clickDay(grid, picked)
        assertTrue(calendar.isFinishing)
        TestBackend.waitUntil { text(daily, R.id.tvTeacherNote) == "Great listening at story time." }
        assertTrue(text(daily, R.id.tvDate).startsWith("12/15/2026"))
        // The picked day's report is cached once a row for its date has non-null dailyTaleData.
        TestBackend.waitUntil { rows("select isSynced from local_daily_tale_data_model where tale_date = '2026-12-15' and dailyTaleData is not null").isNotEmpty() }
        // selectedCalendarDate is static on CalendarActivity, so it keeps the pick, compared here
        // at local midnight of that day.
        assertEquals(picked.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli(), CalendarActivity.selectedCalendarDate.timeInMillis)
    }

    /**
     * The day kept in CalendarActivity's static selectedCalendarDate is moved past today before
     * the calendar opens.
     */
    @Test
    fun calendarRefusesAStartDayPastToday() {
        val main = signInHome()
        openDaily(main)
        // The calendar caps its days at now before it moves to the kept day, so a kept day after today is refused by
        // the calendar view's OutOfDateRangeException, which the screen does not catch.
        CalendarActivity.selectedCalendarDate = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 1) }
        main.findViewById<View>(R.id.ivActionIcon).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertThrows(OutOfDateRangeException::class.java) {
            // setup() runs create, start and resume inside the assertion, so an exception raised
            // while the calendar moves to the kept day is caught here.
            backend.opened.add(Robolectric.buildActivity(CalendarActivity::class.java, intent).setup())
            // The condition is never true, so waitUntil runs its whole 5000 limit, and the
            // exception can also come from work done while waiting.
            TestBackend.waitUntil(5000) { false }
        }
        // Resets the static date to today so later tests do not open the calendar past its range.
        CalendarActivity.selectedCalendarDate = Calendar.getInstance()
    }

    /**
     * Signs in and opens Reports, whose pending-reports dialog comes back when the selected tab is tapped again, and its
     * observation list.
     */
    private fun openObservations(): Pair<ObservationFragment, RecyclerView> {
        // Each tap on the Reports tab produces a pending reports dialog, so each tap is followed
        // by a close.
        val main = signInHome()
        val reports = openReports(main)
        closePendingReportsDialog()
        // Tapping the selected Reports tab brings the pending reports dialog back.
        clickTab(main, 4)
        closePendingReportsDialog()
        // Tab index 1 holds the observation reports.
        val observations = selectTab(reports, 1) as ObservationFragment
        val list = observations.requireView().findViewById<RecyclerView>(R.id.rvReports)
        // The test waits for both observation rows before any row is read or clicked.
        TestBackend.waitUntil { list.adapter?.itemCount == 2 }
        return observations to list
    }

    @Test
    fun observationListDetailAndParentApproval() {
        val (observations, list) = openObservations()
        // Each pair is a row's date text and whether its signed icon shows student_active. Only
        // the older row starts out approved.
        assertEquals(listOf("12/16/2026" to false, "11/18/2026" to true), reportRows(list))

        // The detail shows the report with who reported it; approving it sends ParentAcceptance.
        clickRow(list, 0)
        val detail = detail<ObservationDetailsFragment>(observations)
        TestBackend.waitUntil { text(detail, R.id.tvComment).startsWith("Mia shared blocks") }
        assertEquals("- Lucia Alvarez\n", text(detail, R.id.tvReportedby))
        assertEquals("Lucia Alvarez", text(detail, R.id.tvTeacherName))
        // The read-only approved box stays hidden while the report is unapproved, and the parent
        // approve box is the one tapped.
        assertEquals(View.GONE, detail.requireView().findViewById<View>(R.id.cbApproved).visibility)
        detail.requireView().findViewById<CheckBox>(R.id.cbParentApprove).performClick()
        // The latest dialog here is the confirmation opened by the checkbox, and btnSubmit sends
        // the approval.
        latestDialog().findViewById<View>(R.id.btnSubmit).performClick()

        // Success shows two ways at once: the row turns signed, and the detail is popped, which
        // leaves the child back stack empty.
        TestBackend.waitUntil { reportRows(list).firstOrNull() == ("12/16/2026" to true) && observations.childFragmentManager.backStackEntryCount == 0 }
        // The backend's copy of the report must now carry the approval flag, the parent's id and
        // name, and an approval time.
        backend.state { s ->
            val report = s.find("Reports", "ReportId", "rep-1")
            assertTrue(report["IsApprovedByParent"].asBoolean)
            assertEquals("par-1", report["ApprovedByParentId"].asString)
            assertEquals("Jordan Rivera", report["ParentName"].asString)
            // The approval time has to start with today's ISO date, so only the day is checked,
            // not the clock time.
            assertTrue(report["ParentApproveDatetime"].asString.startsWith(LocalDate.now().toString()))
        }
    }

    /**
     * The backend marks the report approved after the detail has loaded, so the parent's later
     * submit is refused.
     */
    @Test
    fun approvalRefusedByStandInShowsItsMessageAndKeepsTheReport() {
        val (observations, list) = openObservations()
        clickRow(list, 0)
        val detail = detail<ObservationDetailsFragment>(observations)
        TestBackend.waitUntil { text(detail, R.id.tvComment).startsWith("Mia shared blocks") }
        // Meanwhile the other parent acknowledged it.
        backend.state { s -> s.find("Reports", "ReportId", "rep-1").addProperty("IsApprovedByParent", true) }

        detail.requireView().findViewById<CheckBox>(R.id.cbParentApprove).performClick()
        val confirm = latestDialog()
        confirm.findViewById<View>(R.id.btnSubmit).performClick()
        var refusal: AlertDialog? = null
        // Polls until the latest dialog is a different one from the confirmation. The lambda
        // assigns refusal, so the var must sit outside it.
        TestBackend.waitUntil { refusal = latestDialog(1000); refusal !== confirm }
        assertEquals("This report has already been acknowledged.", refusal!!.findViewById<TextView>(R.id.tvMsg).text.toString())
        // The detail is still on the child back stack and still resumed, so the refusal leaves the
        // report open.
        assertEquals(1, observations.childFragmentManager.backStackEntryCount)
        assertTrue(detail.isResumed)
    }

    /**
     * Tab index 3 holds accident reports, and its single row is already approved.
     */
    @Test
    fun accidentListAndDetailShowReporterAndStaffPresent() {
        val main = signInHome()
        val reports = openReports(main)
        closePendingReportsDialog()
        val accidents = selectTab(reports, 3) as AccidentFragment
        val list = accidents.requireView().findViewById<RecyclerView>(R.id.rvReports)
        TestBackend.waitUntil { list.adapter?.itemCount == 1 }
        assertEquals(listOf("12/08/2026" to true), reportRows(list))

        clickRow(list, 0)
        val detail = detail<AccidentDetailsFragment>(accidents)
        TestBackend.waitUntil { text(detail, R.id.tvWhere) == "Playground" }
        assertEquals("Tripped on the slide steps and scraped her knee.", text(detail, R.id.tvHow))
        assertEquals("- Lucia Alvarez\n", text(detail, R.id.tvReportedby))
        assertEquals("- Lucia Alvarez\n", text(detail, R.id.tvTeacherPresent))
        // Staff and children present are shown as the plain counts stored on the report.
        assertEquals("2", text(detail, R.id.tvStaffPresent))
        assertEquals("12", text(detail, R.id.tvChildrenPresent))
        assertTrue(detail.requireView().findViewById<CheckBox>(R.id.cbApproved).isChecked)
        assertEquals("Jordan Rivera", text(detail, R.id.tvParentApprovedName))
        // An approved report hides the parent approve box and shows the checked approved box with
        // the approver's name.
        assertEquals(View.GONE, detail.requireView().findViewById<View>(R.id.cbParentApprove).visibility)
    }

    /**
     * The pending reports dialog that opens with Reports lists one entry per unapproved report.
     * Tapping an entry switches to that report's tab and opens its detail.
     */
    @Test
    fun pendingReportsDialogOpensThePickedReportsTabAndDetail() {
        val main = signInHome()
        val reports = openReports(main)
        val dialog = latestDialog()
        val items = dialog.findViewById<RecyclerView>(R.id.rvParentAction)
        // Waiting for position 2 to be bound makes sure at least three rows exist before their
        // labels are read.
        TestBackend.waitUntil { items.findViewHolderForAdapterPosition(2) != null }
        val labels = (0..2).map { items.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.tvParentAction).text.toString() }
        // The label order is not assumed: each report name and family member only has to appear
        // together in some label.
        listOf("Observation Report" to "Mia Rivera", "Illness Report" to "Mia Rivera", "Incident Report" to "Leo Rivera").forEach { (name, member) ->
            assertTrue(labels.toString(), labels.any { it.contains(name) && it.contains(member) })
        }

        // indexOfFirst gives -1 when no label matches, and the holder lookup then returns null,
        // which fails at the !! on the next line.
        val illness = labels.indexOfFirst { it.contains("Illness") }
        items.findViewHolderForAdapterPosition(illness)!!.itemView.findViewById<View>(R.id.clItem).performClick()
        assertFalse(dialog.isShowing)
        // An illness entry leads to the BooBooGram tab, not to a separate illness tab.
        TestBackend.waitUntil { reports.currentTabFragment is BooBooGramFragment }
        val booBoo = reports.currentTabFragment as BooBooGramFragment
        val detail = detail<BooBooGramDetailsFragment>(booBoo)
        TestBackend.waitUntil { text(detail, R.id.tvHow) == "Mild temperature (99.8 F) after nap." }
        assertEquals("- Lucia Alvarez\n", text(detail, R.id.tvReportedby))
        // Picking an entry stores its report id in prefs and turns showReportsNotifications off.
        assertEquals("rep-3", prefs().getString("prefReportsEntityId", null))
        assertFalse(prefs().getBoolean("showReportsNotifications", true))
        val list = booBoo.requireView().findViewById<RecyclerView>(R.id.rvReports)
        TestBackend.waitUntil { list.adapter?.itemCount == 1 }
        assertEquals(listOf("12/11/2026" to false), reportRows(list))
    }

    /**
     * Pushes an incident notification for the second student, then opens MainActivity with the
     * notification's tap intent and expects the incident detail.
     */
    @Test
    fun incidentNotificationOpensIncidentDetail() {
        signInHome()
        val data = JsonObject()
        data.addProperty("StudentId", "stu-2")
        data.addProperty("ReportId", "rep-5")
        val model = JsonObject()
        model.addProperty("notification", 9)
        model.addProperty("SchoolId", "sch-1")
        model.addProperty("titlemessage", "Incident report")
        model.add("data", data)
        // push hands the JSON to the app as an incoming message, which posts a system
        // notification.
        TestBackend.push(model.toString())
        // Robolectric's shadow NotificationManager records posted notifications. The savedIntent
        // of the last one's contentIntent is the intent a tap would deliver.
        val notifications = shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as android.app.NotificationManager)
        val main = backend.open(MainActivity::class.java, shadowOf(notifications.allNotifications.last().contentIntent).savedIntent)

        var detail: IncidentDetailsFragment? = null
        // This detail is attached to the activity's own fragment manager rather than to a tab's
        // child manager, so it is searched there.
        TestBackend.waitUntil { detail = main.supportFragmentManager.fragments.filterIsInstance<IncidentDetailsFragment>().firstOrNull(); detail?.view != null }
        TestBackend.waitUntil { text(detail!!, R.id.tvHow) == "Another child bit Leo's arm during play." }
        assertEquals("Washed the area and applied a cold compress. Children were separated.", text(detail!!, R.id.tvActionTaken))
        assertEquals("Little Acorns room", text(detail!!, R.id.tvWhere))
        assertEquals("- Ben Chen\n", text(detail!!, R.id.tvReportedby))
        assertEquals("2", text(detail!!, R.id.tvStaffPresent))
        assertEquals("12", text(detail!!, R.id.tvChildrenPresent))
    }

    // ---- helpers ----

    /** The stand-in's daily report dates of a student, up to today, oldest first. */
    private fun taleDates(studentId: String): List<LocalDate> = backend.state { s ->
        s.list("DailyTales").map { it.asJsonObject }
            .filter { it["StudentId"].asString == studentId && it["IsGenerated"].asBoolean }
            .map { LocalDate.parse(it["Date"].asString.substring(0, 10)) }.filter { !it.isAfter(LocalDate.now()) }.distinct().sorted()
    }

    /** Signs in and waits for the start-up sync to list the students and pick the current one, as the user sees it. */
    private fun signInHome(): MainActivity {
        // backend.signIn returns the MainActivity reached after signing in.
        val main = backend.signIn()
        // The count of 2 matches the two students in the backend data. Until it is reached, the
        // current student is not yet chosen.
        TestBackend.waitUntil { main.findViewById<RecyclerView>(R.id.rvStudents).adapter?.itemCount == 2 }
        return main
    }

    /**
     * Taps tab index 4 and waits until the Reports fragment is resumed and its current tab
     * fragment has a view.
     */
    private fun openReports(main: MainActivity): ReportFragment {
        clickTab(main, 4)
        var reports: ReportFragment? = null
        TestBackend.waitUntil {
            // as? yields null while mainContainer still holds a fragment of another tab, so the
            // wait keeps going.
            reports = main.supportFragmentManager.findFragmentById(R.id.mainContainer) as? ReportFragment
            reports?.isResumed == true && reports!!.currentTabFragment.view != null
        }
        return reports!!
    }

    private fun openDaily(main: MainActivity): DailyFragment {
        // Reports opens on its daily tab, so this cast fails if the first tab is anything else.
        val daily = openReports(main).currentTabFragment as DailyFragment
        TestBackend.waitUntil { daily.isResumed }
        return daily
    }

    /** Closes the pending reports dialog the Reports tab shows, with its own button. */
    private fun closePendingReportsDialog() {
        val dialog = latestDialog()
        // The check on rvParentAction makes sure the dialog being closed is the pending reports
        // dialog and not some other one.
        assertTrue(dialog.findViewById<View>(R.id.rvParentAction) != null)
        dialog.findViewById<View>(R.id.btnCancel).performClick()
        TestBackend.waitUntil { !dialog.isShowing }
    }

    private fun selectTab(reports: ReportFragment, position: Int): Fragment {
        val tabs = reports.requireView().findViewById<TabLayout>(R.id.tabLayout)
        // Clicking the tab's own view goes through TabLayout's normal selection, the same path a
        // tap takes.
        tabs.getTabAt(position)!!.view.performClick()
        // The new tab fragment is returned only once it is resumed and has a view, so callers can
        // read it at once.
        TestBackend.waitUntil { reports.currentTabFragment.isResumed && reports.currentTabFragment.view != null }
        return reports.currentTabFragment
    }

    /**
     * reified lets the as? T check run at runtime. The wait ends only when the tab's container
     * holds a T whose view exists.
     */
    private inline fun <reified T : Fragment> detail(tab: Fragment): T {
        var found: T? = null
        TestBackend.waitUntil { found = tab.childFragmentManager.findFragmentById(R.id.container) as? T; found?.view != null }
        return found!!
    }

    /**
     * requireView throws if the fragment's view is gone, so a read after the fragment is destroyed
     * fails at once.
     */
    private fun text(fragment: Fragment, id: Int): String = fragment.requireView().findViewById<TextView>(id).text.toString()

    private fun rowText(rv: RecyclerView, position: Int, id: Int): String = row(rv, position).findViewById<TextView>(id).text.toString()

    /** Date and signed state of each report row (the signed icon is student_active). */
    private fun reportRows(rv: RecyclerView): List<Pair<String, Boolean>> = (0 until rv.adapter!!.itemCount).map {
        // row comes from TestBackend and gives the item view at that adapter position.
        val row = row(rv, it)
        // The shadow drawable records the resource id it was made from, which tells the signed
        // icon apart from the others.
        row.findViewById<TextView>(R.id.tvDate).text.toString() to
            (shadowOf(row.findViewById<ImageView>(R.id.ivSigned).drawable).createdFromResId == R.drawable.student_active)
    }

    private fun clickRow(rv: RecyclerView, position: Int) {
        // A row can only be clicked once its holder is bound, so the test waits for that before
        // clicking clMain.
        TestBackend.waitUntil { rv.findViewHolderForAdapterPosition(position) != null }
        rv.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.clMain).performClick()
    }

    /** (item, progress, colour) of every meal bar under [container], in order. */
    private fun bars(container: View): List<Triple<String, Float, Int>> {
        val out = ArrayList<Triple<String, Float, Int>>()
        // Depth-first walk, visiting children in index order.
        fun walk(v: View) {
            if (v is RoundCornerProgressBar) {
                // The title is read from the bar's parent, so each bar must share a parent with a
                // tvMealTitle. Otherwise findViewById returns null and the cast fails.
                val title = (v.parent as View).findViewById<TextView>(R.id.tvMealTitle).text.toString()
                out.add(Triple(title, v.progress, v.progressColor))
            } else if (v is ViewGroup) {
                (0 until v.childCount).forEach { walk(v.getChildAt(it)) }
            }
        }
        walk(container)
        return out
    }


    /**
     * The action icon starts CalendarActivity. Its intent is checked and then handed to
     * backend.open to build the screen.
     */
    private fun openCalendar(main: MainActivity): CalendarActivity {
        main.findViewById<View>(R.id.ivActionIcon).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(CalendarActivity::class.java.name, intent.component!!.className)
        return backend.open(CalendarActivity::class.java, intent)
    }

    /** The calendar page (a GridView of Date cells) of [day]'s month. */
    private fun monthGrid(calendar: CalendarActivity, day: LocalDate): GridView {
        // The calendar view holds several month pages, each a GridView of Date cells.
        var grid: GridView? = null
        TestBackend.waitUntil {
            grid = grids(calendar.findViewById(R.id.calendarView)).firstOrNull {
                // Cell 14 names the page's month because leading cells belong to the previous
                // month. With seven cells a row and at most six leading days, cell 14 is at least
                // day 9 (14 - 6 + 1).
                val mid = (it.adapter?.takeIf { a -> a.count > 14 }?.getItem(14) as Date?)?.toInstant()?.atZone(ZoneId.systemDefault())?.toLocalDate()
                mid != null && mid.year == day.year && mid.month == day.month
            }
            // A grid with no children has no cells laid out yet, so it is not used.
            grid != null && grid!!.childCount > 0
        }
        return grid!!
    }

    /**
     * Collects every GridView under v, depth first.
     */
    private fun grids(v: View): List<GridView> = when (v) {
        is GridView -> listOf(v)
        is ViewGroup -> (0 until v.childCount).flatMap { grids(v.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Adapter index of day on the page. first throws if the page does not hold that day.
     */
    private fun position(grid: GridView, day: LocalDate): Int = (0 until grid.adapter.count).first {
        (grid.adapter.getItem(it) as Date).toInstant().atZone(ZoneId.systemDefault()).toLocalDate() == day
    }

    /** The event image drawn in [day]'s cell, or null when the day is not marked. */
    private fun dayIcon(grid: GridView, day: LocalDate): Any? {
        // GridView children are only the visible cells, so the child index is the adapter position
        // minus firstVisiblePosition. An off-screen cell gives null.
        val cell = grid.getChildAt(position(grid, day) - grid.firstVisiblePosition) ?: return null
        // dayIcon is the calendar library's id for a cell's event image.
        val icon = cell.findViewById<ImageView>(com.applandeo.materialcalendarview.R.id.dayIcon) ?: return null
        // A hidden icon counts as unmarked even if a drawable is still set on it.
        return if (icon.visibility == View.VISIBLE) icon.drawable else null
    }

    /**
     * performItemClick calls the grid's item click listener with the cell, position and id, as a
     * tap would.
     */
    private fun clickDay(grid: GridView, day: LocalDate) {
        val p = position(grid, day)
        grid.performItemClick(grid.getChildAt(p - grid.firstVisiblePosition), p, grid.adapter.getItemId(p))
    }
}
