/*
 * Checks MainActivity's navigation under Robolectric after a sign-in through the shared `backend`
 * rule. One test taps each bottom tab and waits for its fragment in `mainContainer` to be resumed
 * and visible. The other taps the drawer's payment entry and starts the recorded activity by hand.
 */
package com.syvobex.kinderparents

import android.view.View
import androidx.fragment.app.Fragment
import com.syvobex.kinderparents.TestBackend.Companion.clickTab
import com.syvobex.kinderparents.activity.MainActivity
import com.syvobex.kinderparents.activity.PaymentActivity
import com.syvobex.kinderparents.fragment.AllMediaFragment
import com.syvobex.kinderparents.fragment.HomeFragment
import com.syvobex.kinderparents.fragment.MessagesFragment
import com.syvobex.kinderparents.fragment.ProfileFragment
import com.syvobex.kinderparents.fragment.lessonplan.LessonPlanFragment
import com.syvobex.kinderparents.fragment.lunchmenu.LunchMenuFragment
import com.syvobex.kinderparents.fragment.report.DailyFragment
import com.syvobex.kinderparents.fragment.report.ReportFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** MainActivity's bottom tabs and drawer entries open their screens; the other drawer entries have tests of their own. */
@RunWith(RobolectricTestRunner::class)
class NavigationTest {
    @get:Rule
    val backend = TestBackend()

    /**
     * Unlike MessagesTest, the screen is whatever fragment currently fills `mainContainer`.
     */
    private fun shown(main: MainActivity): Fragment? = main.supportFragmentManager.findFragmentById(R.id.mainContainer)

    @Test
    fun bottomTabsOpenTheirScreens() {
        val main = backend.signIn()
        TestBackend.waitUntil { shown(main) is HomeFragment && shown(main)!!.isResumed }
        // Home is visited last, so every screen, Home included, is opened from another tab rather
        // than already being in front.
        val screens = listOf(
            1 to AllMediaFragment::class.java, 2 to ProfileFragment::class.java, 3 to MessagesFragment::class.java,
            4 to ReportFragment::class.java, 5 to LunchMenuFragment::class.java, 6 to LessonPlanFragment::class.java,
            0 to HomeFragment::class.java,
        )
        for ((position, screen) in screens) {
            clickTab(main, position)
            TestBackend.waitUntil { screen.isInstance(shown(main)) && shown(main)!!.isResumed }
            assertEquals(View.VISIBLE, shown(main)!!.requireView().visibility)
            if (position == 2) {
                // The Profile screen must show its student card, not only be resumed.
                assertTrue(shown(main)!!.requireView().findViewById<View>(R.id.cvStudent).isShown)
            }
            if (position == 4) {
                // The Report tab is expected to open on its daily sub-screen.
                TestBackend.waitUntil { (shown(main) as ReportFragment).currentTabFragment is DailyFragment }
            }
        }
    }

    @Test
    fun drawerOpensPayment() {
        val main = backend.signIn()
        // The list pairs each drawer entry with the activity it must start; it holds only the
        // payment entry.
        for ((entry, screen) in listOf(R.id.tvPayment to PaymentActivity::class.java)) {
            main.findViewById<View>(entry).performClick()
            val started = shadowOf(main).nextStartedActivity
            assertEquals(screen.name, started.component!!.className)
            // Robolectric records the started intent without launching it, so the activity is
            // built from it and checked for a shown content view.
            val opened = Robolectric.buildActivity(screen, started).setup().get()
            assertTrue(opened.window.decorView.findViewById<View>(android.R.id.content).isShown)
        }
    }
}
