package com.syvobex.kinderparents.adapter

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

/**
 * Pages of a ViewPager with a TabLayout, one fragment and one tab title per page, in the order
 * they are added. The photos screen adds one page per month; the reports screen one per report
 * type.
 *
 * A state adapter removes the fragments of a replaced adapter, so a rebuilt set of tabs (another
 * year) never shows the pages of the one before. Only the selected page is resumed.
 *
 * getItem(position) returns the fragment shown at that position: when the pager brings back
 * fragments saved with its state, instantiateItem puts those in place of the ones added.
 */
class MonthTabAdapter(fragmentManager: FragmentManager) :
    FragmentStatePagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private val fragments = ArrayList<Fragment>()
    private val titles = ArrayList<String>()

    fun addFragment(fragment: Fragment, title: String) {
        fragments.add(fragment)
        titles.add(title)
    }

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val fragment = super.instantiateItem(container, position) as Fragment
        fragments[position] = fragment
        return fragment
    }

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getPageTitle(position: Int): CharSequence {
        return titles[position]
    }
}
