package com.syvobex.kinderparents.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.syvobex.kinderparents.fragment.lessonplan.LessonPlanChildFragment

/**
 * One lesson plan page per date. Dates are MM/dd/yyyy strings; each is the page's tab title and
 * the date its LessonPlanChildFragment loads. Pages are created when the ViewPager first needs
 * them, and only the selected one is resumed.
 */
class LessonPlanPagerAdapter(fragmentManager: FragmentManager) :
    FragmentStatePagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private val dates = ArrayList<String>()

    fun addFragment(date: String) {
        dates.add(date)
    }

    override fun getItem(position: Int): Fragment {
        return LessonPlanChildFragment.newInstance(dates[position])
    }

    override fun getCount(): Int {
        return dates.size
    }

    override fun getPageTitle(position: Int): CharSequence {
        return dates[position]
    }
}
