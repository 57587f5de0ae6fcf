/*
 * Exercises the lunch-menu and lesson-plan tabs of the main screen against TestBackend, reading
 * the app's Room tables directly. seedThisWeek moves the backend's lunch menus onto the current
 * week, adds a next-week copy with a renamed first meal, and dates photo sm-2 on lessonDay. As a
 * result every test works with dates relative to today. Tests sign in, open a tab with openTab and
 * wait for lists and cached rows. The offline tests stop backend.api and reopen the tab to prove
 * the Room copy is shown.
 */
package com.syvobex.kinderparents

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.syvobex.kinderparents.TestBackend.Companion.clickTab
import com.syvobex.kinderparents.activity.MainActivity
import com.syvobex.kinderparents.fragment.lessonplan.LessonPlanChildFragment
import com.syvobex.kinderparents.fragment.lessonplan.LessonPlanDetailFragment
import com.syvobex.kinderparents.fragment.lessonplan.LessonPlanFragment
import com.syvobex.kinderparents.fragment.lunchmenu.LunchMenuFragment
import com.syvobex.kinderparents.fragment.lunchmenu.LunchMenuFragmentDetail
import com.syvobex.kinderparents.helper.PrefsHelper
import com.syvobex.kinderparents.localstorage.KinderLinkParentRoomDb
import com.syvobex.kinderparents.model.lunchmenu.LocalLunchMenuModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.format.DateTimeFormatter

/** Lunch menu (tab 5) and lesson plan (tab 6), with their offline copies in Room. */
@RunWith(RobolectricTestRunner::class)
class LunchLessonTest {
    @get:Rule
    val backend = TestBackend()

    /**
     * This is the format of the tab labels, the range label and the date column in the cache
     * tables.
     */
    private val mdy = DateTimeFormatter.ofPattern("MM/dd/yyyy")
    /**
     * with(DayOfWeek.MONDAY) stays within the ISO week, so on a Sunday it gives the Monday six
     * days earlier.
     */
    private val monday = LocalDate.now().with(DayOfWeek.MONDAY)
    /**
     * The range runs from Monday to Friday (monday plus four days), which is how the lunch screen
     * labels a week.
     */
    private val week = "${mdy.format(monday)} - ${mdy.format(monday.plusDays(4))}"

    /** The lesson day the screen is checked on: today, or the coming Monday at the weekend. */
    private val lessonDay = LocalDate.now().let { if (it.dayOfWeek.value > 5) it.with(java.time.temporal.TemporalAdjusters.next(DayOfWeek.MONDAY)) else it }

    @Before
    fun seedThisWeek() {
        // The seeded lunch week and the circle-time photo are put on this week and the lesson day.
        backend.state { s ->
            val menus = s.list("LunchMenus").map { it.asJsonObject }.sortedBy { it["StartDate"].asString }
            // Menus sorted by start date are placed on consecutive days: the i-th menu starts on
            // monday plus i days.
            menus.forEachIndexed { i, m -> m.addProperty("StartDate", "${monday.plusDays(i.toLong())}T00:00:00") }
            // The next week is a copy of the first menu dated seven days later. Its first lunch is
            // renamed so the test can tell the two weeks apart.
            val next = menus[0].deepCopy()
            next.addProperty("StartDate", "${monday.plusDays(7)}T00:00:00")
            next["LunchMenuCalendars"].asJsonArray[0].asJsonObject["LunchDetail"].asJsonObject.addProperty("Name", "Lentil soup")
            s.list("LunchMenus").add(next)
            // Dating sm-2 at 09:10 on lessonDay puts the photo on the day the lesson-plan tests
            // open.
            s.find("Media", "StudentMediaId", "sm-2").addProperty("MediaCapturedTime", "${lessonDay}T09:10:00")
        }
    }

    /**
     * Returns whichever fragment currently fills mainContainer, or null.
     */
    private fun shown(main: MainActivity): Fragment? = main.supportFragmentManager.findFragmentById(R.id.mainContainer)

    private fun signedIn(): MainActivity {
        val main = backend.signIn()
        // Tabs are opened only once the current student is stored, since their requests are scoped
        // to it.
        TestBackend.waitUntil { PrefsHelper.getValue("studentId", "") == "stu-1" }
        return main
    }

    private inline fun <reified T : Fragment> openTab(main: MainActivity, position: Int): T {
        // The type parameter is reified, so the is-check below tests the real fragment class at
        // runtime.
        clickTab(main, position)
        // The fragment must be both of type T and resumed, because a leaving fragment can still
        // sit in the container.
        TestBackend.waitUntil { shown(main) is T && shown(main)!!.isResumed }
        return shown(main) as T
    }

    private fun row(list: RecyclerView, position: Int): View {
        // Scrolling first lets a row beyond the screen be bound before it is looked up.
        list.scrollToPosition(position)
        TestBackend.waitUntil { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    /** Rows of a Room table read with the app's own database; values are bound as parameters. */
    private fun rows(sql: String, vararg args: Any): List<Map<String, String?>> {
        // Uses the app's own Room instance, so the test sees exactly what the app wrote.
        val db = KinderLinkParentRoomDb.getDatabase(RuntimeEnvironment.getApplication()).openHelper.readableDatabase
        db.query(sql, args).use { c ->
            val out = ArrayList<Map<String, String?>>()
            // Each row becomes a map from column name to string value, so numbers such as
            // updatedOn have to be parsed.
            while (c.moveToNext()) out.add(c.columnNames.associateWith { c.getString(c.getColumnIndexOrThrow(it)) })
            return out
        }
    }

    /**
     * A cached lunch week is keyed by student and the formatted week range.
     */
    private fun lunchRows(w: String) = rows("select * from local_lunch_menu_model where student_id = ? and date = ?", "stu-1", w)

    private fun weekList(lunch: LunchMenuFragment, count: Int): RecyclerView {
        val list = lunch.requireView().findViewById<RecyclerView>(R.id.rlLunchMenu)
        // The count must match while the list is shown; an adapter left from an earlier week would
        // have a different count.
        TestBackend.waitUntil { list.isShown && list.adapter?.itemCount == count }
        return list
    }

    @Test
    fun lunchWeekComesFromTheStandInIsCachedAndAnotherWeekIsFetched() {
        val main = signedIn()
        val lunch = openTab<LunchMenuFragment>(main, 5)
        // Five day headers, each followed by its lunch and snack.
        val list = weekList(lunch, 15)
        assertEquals(week, text(lunch.requireView(), R.id.txtDateRange))
        assertEquals("Monday ${mdy.format(monday)}", text(row(list, 0), R.id.tvHeaderDate))
        assertEquals("Mac and cheese", text(row(list, 1), R.id.tvMealName))
        TestBackend.waitUntil { lunchRows(week).isNotEmpty() }
        // The week is cached as one row whose data also holds the snacks, not only the lunches
        // shown first.
        assertTrue(lunchRows(week).single()["lunchMenuData"]!!.contains("Hummus and cucumbers"))

        // The right arrow moves to the next week, and the range label changes at once.
        lunch.requireView().findViewById<View>(R.id.imgRight).performClick()
        val nextWeek = "${mdy.format(monday.plusDays(7))} - ${mdy.format(monday.plusDays(11))}"
        assertEquals(nextWeek, text(lunch.requireView(), R.id.txtDateRange))
        // Only one day was copied into the next week, so the list holds a header, a lunch and a
        // snack.
        weekList(lunch, 3)
        // The same RecyclerView is reused for the new week, so the old list reference still works.
        TestBackend.waitUntil { text(row(list, 1), R.id.tvMealName) == "Lentil soup" }
        TestBackend.waitUntil { lunchRows(nextWeek).isNotEmpty() }
        assertTrue(lunchRows(nextWeek).single()["lunchMenuData"]!!.contains("Lentil soup"))
    }

    @Test
    fun aDayOpensItsMealsAndPhotos() {
        val main = signedIn()
        val lunch = openTab<LunchMenuFragment>(main, 5)
        val list = weekList(lunch, 15)
        // Tuesday's header row.
        row(list, 3).findViewById<View>(R.id.clLunchMenuDateHeader).performClick()
        TestBackend.waitUntil { main.supportFragmentManager.findFragmentById(R.id.fragContainer) is LunchMenuFragmentDetail }
        val detail = main.supportFragmentManager.findFragmentById(R.id.fragContainer)!!
        val meals = detail.requireView().findViewById<RecyclerView>(R.id.rlLunchMenuDetail)
        TestBackend.waitUntil { meals.isShown && meals.adapter?.itemCount == 2 }
        // The title uses Tuesday's date, which is monday plus one day.
        assertEquals("Lunch Menu - ${mdy.format(monday.plusDays(1))}", main.supportActionBar!!.title.toString())
        val lunchCard = row(meals, 0)
        assertEquals("Turkey and rice", text(lunchCard, R.id.txtMealFullName))
        assertEquals("Lunch", text(lunchCard, R.id.txtMealType))
        val items = lunchCard.findViewById<android.view.ViewGroup>(R.id.linExpandRoot)
        // Each child of the expanded section is one item of the meal, in order.
        assertEquals(listOf("Turkey and rice", "Steamed carrots"), (0 until items.childCount).map { text(items.getChildAt(it), R.id.txtInfoTitle) })
        assertEquals("Cheese and crackers", text(row(meals, 1), R.id.txtMealFullName))
        // The meal photo is loaded from the stand-in in place of the placeholder.
        val thumb = lunchCard.findViewById<android.widget.ImageView>(R.id.ivThumb)
        val placeholder = androidx.core.content.ContextCompat.getDrawable(main, R.drawable.splash_screen) as android.graphics.drawable.BitmapDrawable
        TestBackend.waitUntil {
            val d = thumb.drawable
            // The load counts as done when the bitmap's width differs from the splash_screen
            // placeholder's.
            d is android.graphics.drawable.BitmapDrawable && d.bitmap.width != placeholder.bitmap.width
        }
    }

    @Test
    fun cachedWeekShowsWithTheStandInStopped() {
        val main = signedIn()
        // Loading the week online once fills the cache before the backend is stopped.
        weekList(openTab(main, 5), 15)
        TestBackend.waitUntil { lunchRows(week).isNotEmpty() }
        backend.api.stop()
        // Switching to tab 0 first forces the lunch fragment to be built again rather than reused.
        openTab<Fragment>(main, 0)
        val lunch = openTab<LunchMenuFragment>(main, 5)
        val list = weekList(lunch, 15)
        // With the backend stopped, this row can only come from Room.
        assertEquals("Mac and cheese", text(row(list, 1), R.id.tvMealName))
    }

    @Test
    fun weekCachedOverSixHoursAgoIsFetchedAgainAndItsRowReplaced() {
        val main = signedIn()
        val dao = KinderLinkParentRoomDb.getDatabase(RuntimeEnvironment.getApplication()).lunchMenuPlanDao()
        // Seven hours is older than the six hours named in the test, so the seeded row counts as
        // stale.
        val sevenHoursAgo = System.currentTimeMillis() - 7 * 3600 * 1000L
        // The stale row's data is an empty list and contains no meal names.
        runBlocking { dao.insert(LocalLunchMenuModel("stu-1", week, false, true, sevenHoursAgo, "[]")) }
        val lunch = openTab<LunchMenuFragment>(main, 5)
        weekList(lunch, 15)
        // The wait ends once a row newer than the seeded one exists for the week.
        TestBackend.waitUntil { lunchRows(week).any { it["updatedOn"]!!.toLong() > sevenHoursAgo } }
        // The stale copy is replaced: every row kept for the week is the fresh one.
        val cached = lunchRows(week)
        // If the stale row were kept beside the fresh one, its old updatedOn and empty data would
        // fail this check.
        assertTrue(cached.all { it["updatedOn"]!!.toLong() > sevenHoursAgo && it["lunchMenuData"]!!.contains("Mac and cheese") })
    }

    private fun openLessonPlan(main: MainActivity) = openTab<LessonPlanFragment>(main, 6)

    /** Selects the lesson day's tab and waits for that day's activities. */
    private fun dayList(plan: LessonPlanFragment): RecyclerView {
        val tabs = plan.requireView().findViewById<TabLayout>(R.id.tabLayout)
        // first() throws if no tab carries lessonDay's date.
        val dayTab = (0 until tabs.tabCount).first { tabs.getTabAt(it)!!.text == mdy.format(lessonDay) }
        plan.requireView().findViewById<ViewPager>(R.id.viewPagerLesson).currentItem = dayTab
        // lateinit lets the matching fragment be taken from inside the wait's lambda.
        lateinit var day: LessonPlanChildFragment
        TestBackend.waitUntil {
            // The pager keeps several day fragments alive at once, so the right one is picked by
            // its Date argument and its resumed state.
            plan.childFragmentManager.fragments.filterIsInstance<LessonPlanChildFragment>()
                .firstOrNull { it.isResumed && it.arguments?.getString("Date") == mdy.format(lessonDay) }?.also { day = it } != null
        }
        val list = day.requireView().findViewById<RecyclerView>(R.id.rlLessonMenu)
        // The day's list must be shown with at least one activity before it is returned.
        TestBackend.waitUntil { list.isShown && (list.adapter?.itemCount ?: 0) > 0 }
        return list
    }

    private fun lessonRows(date: LocalDate) =
        rows("select * from local_lesson_plan_model where student_id = ? and date = ?", "stu-1", mdy.format(date))

    @Test
    fun lessonPlanShowsWeekdayTabsAndTheDaysPlanIsCached() {
        val main = signedIn()
        val plan = openLessonPlan(main)
        val tabs = plan.requireView().findViewById<TabLayout>(R.id.tabLayout)
        val today = LocalDate.now()
        val dates = (0 until tabs.tabCount).map { LocalDate.parse(tabs.getTabAt(it)!!.text, mdy) }
        // Weekdays from 30 days back to 30 days ahead, and today whatever its day; today is selected.
        val expected = (-30L..30L).map { today.plusDays(it) }.filter { it == today || it.dayOfWeek.value <= 5 }
        assertEquals(expected, dates)
        // The tab selected on open must be today's.
        assertEquals(mdy.format(today), tabs.getTabAt(tabs.selectedTabPosition)!!.text)
        val list = dayList(plan)
        // Circle time opens every weekday of Mia's classroom.
        assertEquals("Circle Time", text(row(list, 0), R.id.tvTitle))
        assertEquals("Greeting song, calendar and weather helper.", text(row(list, 0), R.id.tvDesc))
        TestBackend.waitUntil { lessonRows(lessonDay).isNotEmpty() }
        // The day is cached as one row, and its data holds the activity title.
        assertTrue(lessonRows(lessonDay).single()["lessonPlanData"]!!.contains("Circle Time"))
    }

    @Test
    fun anActivityOpensItsDetailWhereALikeIsStored() {
        val main = signedIn()
        val list = dayList(openLessonPlan(main))
        // The click goes to the row's lllessonroot view.
        row(list, 0).findViewById<View>(R.id.lllessonroot).performClick()
        TestBackend.waitUntil { main.supportFragmentManager.fragments.any { it is LessonPlanDetailFragment && it.isResumed } }
        val detail = main.supportFragmentManager.fragments.first { it is LessonPlanDetailFragment }.requireView()
        assertEquals("Greeting song, calendar and weather helper.", text(detail, R.id.txtDescText))
        // rlLayout must be visible in the detail of this activity.
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.rlLayout).visibility)
        val like = detail.findViewById<View>(R.id.ivFavo)
        // The like starts unselected, so a later selected state comes from the click.
        assertTrue(!like.isSelected)
        like.performClick()
        TestBackend.waitUntil {
            backend.state { s ->
                s.find("Media", "StudentMediaId", "sm-2")["Actions"].asJsonObject["par-1"]?.asJsonArray?.contains(com.google.gson.JsonPrimitive(1)) == true
            }
        }
        // The icon becomes selected only after the click, and must stay so.
        TestBackend.waitUntil { like.isSelected }
    }

    @Test
    fun cachedDayShowsWithTheStandInStopped() {
        val main = signedIn()
        dayList(openLessonPlan(main))
        TestBackend.waitUntil { lessonRows(lessonDay).isNotEmpty() }
        // From here on, the day can only come from the lesson-plan row cached above.
        backend.api.stop()
        // Leaving for tab 0 makes the lesson-plan fragment be built again when reopened.
        openTab<Fragment>(main, 0)
        val list = dayList(openLessonPlan(main))
        assertEquals("Circle Time", text(row(list, 0), R.id.tvTitle))
    }
}
