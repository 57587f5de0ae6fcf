/*
 * Builds a swipeable, tabbed lesson-plan screen whose tabs are the weekdays around an anchor date.
 * init fills tabDates through generateDateList, hands each formatted date to
 * LessonPlanPagerAdapter, links the tab strip to the pager and opens on the anchor date's tab.
 * generateDateList must run before the adapter is filled, since it also sets todaysTabIndex, the
 * page the pager jumps to.
 */
package com.syvobex.kinderparents.fragment.lessonplan

import android.os.Bundle
import android.util.Property
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.syvobex.kinderparents.R
import com.syvobex.kinderparents.activity.MainActivity
import com.syvobex.kinderparents.adapter.LessonPlanPagerAdapter
import com.syvobex.kinderparents.model.lessonplan.LessonPlanModel
import kotlinx.android.synthetic.main.fragment_lesson_plan.*
import org.joda.time.DateTimeConstants
import org.joda.time.LocalDate
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatter

class LessonPlanFragment : Fragment() {

    private lateinit var lessonPlanPagerAdapter: LessonPlanPagerAdapter
    private var todaysTabIndex: Int = 0
    private val tabDates = arrayListOf<String>()
    /**
     * Holds the selected page index; it stays -1 until a page is selected through the listener or
     * setCurrentTab is called.
     */
    private var currentTab: Int = -1
    /**
     * Anchor date for the tab list; it is set only while still null, so a recreated view keeps the
     * same dates as before.
     */
    private var mLocalDate: LocalDate? = null
    lateinit var lessonPlanModel: ArrayList<LessonPlanModel>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_lesson_plan, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    private fun init() {
        if (mLocalDate == null) mLocalDate = LocalDate()
        generateDateList() // Generate tab dates
        viewPagerLesson.offscreenPageLimit = 1
        lessonPlanPagerAdapter = LessonPlanPagerAdapter(childFragmentManager)
        for (i in tabDates.indices) {
            lessonPlanPagerAdapter.addFragment(tabDates[i])
        }
        viewPagerLesson.adapter = lessonPlanPagerAdapter
        // Tab titles come from the pager adapter, so the adapter has to be set on the pager before
        // this call.
        tabLayout.setupWithViewPager(viewPagerLesson)
        lessonPlanPagerAdapter.notifyDataSetChanged()
        // Passing false jumps straight to the anchor tab without a scroll animation.
        viewPagerLesson.setCurrentItem(todaysTabIndex, false)

        viewPagerLesson?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
                val property: Property<View, Float> = View.Y
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                currentTab = position
                val date = tabDates[position]
            }
        })
    }


    fun setCurrentTab(currentTab: Int) {
        this.currentTab = currentTab
    }

    override fun onResume() {
        super.onResume()
        if (isAdded && activity != null) {
            (activity as MainActivity).showActionIcon(View.GONE)
        }
    }

    // Weekdays from 30 days before to 30 days after the current date
    private fun generateDateList() {
        // Clearing first stops a repeated init from appending a second copy of the dates.
        tabDates.clear()
        val dtformat: DateTimeFormatter = DateTimeFormat.forPattern("MM/dd/yyyy")
        val date = mLocalDate
        for (i in 30 downTo 1) {
            val nextDate: LocalDate? = date?.minusDays(i)
            if (nextDate?.dayOfWeek != DateTimeConstants.SUNDAY && nextDate?.dayOfWeek != DateTimeConstants.SATURDAY)
                tabDates.add(dtformat.print(nextDate))
        }
        // The list size before the anchor date is added equals the anchor's index. Example:
        // anchored on a Wednesday, the 30 days back hold four full weeks (20 weekdays) plus a
        // Tuesday and a Monday, so 22 tabs come first and todaysTabIndex is 22.
        todaysTabIndex = tabDates.size // Index of today's tab
        // The anchor date is added even when it falls on a Saturday or Sunday.
        tabDates.add(dtformat.print(date))
        for (i in 1..30) {
            val nextDate: LocalDate? = date?.plusDays(i)
            if (nextDate?.dayOfWeek != DateTimeConstants.SUNDAY && nextDate?.dayOfWeek != DateTimeConstants.SATURDAY)
                tabDates.add(dtformat.print(nextDate))
        }
    }
}
