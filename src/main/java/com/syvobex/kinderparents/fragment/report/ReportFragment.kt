package com.syvobex.kinderparents.fragment.report

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.syvobex.kinderparents.R
import com.syvobex.kinderparents.activity.MainActivity
import com.syvobex.kinderparents.adapter.MonthTabAdapter
import com.syvobex.kinderparents.eventbus.Bus
import com.syvobex.kinderparents.eventbus.Event
import com.syvobex.kinderparents.extension.getPref
import com.syvobex.kinderparents.extension.showNotificationDialog
import com.syvobex.kinderparents.helper.Logger
import com.syvobex.kinderparents.viewmodel.ReportsApisViewModel
import io.reactivex.disposables.Disposable

/**
 * The Reports tab: one page per report type, 0 daily, 1 observation, 2 boo-boo gram, 3 accident.
 * Each page opens its report details in its own child container, so MainActivity's back first
 * pops that (see currentTabFragment).
 *
 * When the tab is opened from the tab strip (pref "showReportsNotifications"), the reports still
 * waiting for the parent are listed in a dialog. Tapping one makes MainActivity publish
 * ChangeReportsTab, and this screen shows that report's page and opens the report.
 */
class ReportFragment : Fragment() {

    companion object {
        private const val ARG_TAB = "tab"
        private const val TAB_DAILY = 0
        private const val REPORTS_NOTIFICATION_API_ID = 50

        /**
         * tab is the page shown first: 0 daily, 1 observation, 2 boo-boo gram, 3 accident.
         */
        fun newInstance(tab: Int): ReportFragment {
            val fragment = ReportFragment()
            val args = Bundle()
            args.putInt(ARG_TAB, tab)
            fragment.arguments = args
            return fragment
        }
    }

    private lateinit var tabAdapter: MonthTabAdapter
    private lateinit var viewPager: ViewPager
    private lateinit var reportsApisViewModel: ReportsApisViewModel
    private var disposableTab: Disposable? = null
    private var disposableNotification: Disposable? = null
    private var isShowingNotification = false

    /**
     * The page fragment shown now. Valid only while this fragment has its view.
     */
    val currentTabFragment: Fragment
        get() = tabAdapter.getItem(viewPager.currentItem)

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_report, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        reportsApisViewModel = ViewModelProvider(this)[ReportsApisViewModel::class.java]
        createTabs(view)
        listenChangeTab()
        listenShowNotificationAgain()
        checkNotification(false)
    }

    override fun onResume() {
        super.onResume()
        if (isAdded && activity != null) {
            setActionIcon(viewPager.currentItem)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (disposableTab != null && disposableTab?.isDisposed == false)
            disposableTab?.dispose()
        if (disposableNotification != null && disposableNotification?.isDisposed == false)
            disposableNotification?.dispose()
        if (isShowingNotification) {
            isShowingNotification = false
            MainActivity.isNotificationCallRunning = false
        }
    }

    private fun createTabs(view: View) {
        tabAdapter = MonthTabAdapter(childFragmentManager)
        tabAdapter.addFragment(DailyFragment(), getString(R.string.str_tab_daily))
        tabAdapter.addFragment(ObservationFragment(), getString(R.string.str_tab_observation))
        tabAdapter.addFragment(BooBooGramFragment(), getString(R.string.str_tab_boo_boo_gram))
        tabAdapter.addFragment(AccidentFragment(), getString(R.string.str_tab_accident))

        viewPager = view.findViewById(R.id.viewPager)
        viewPager.adapter = tabAdapter
        view.findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(viewPager)

        val tab = arguments?.getInt(ARG_TAB, TAB_DAILY) ?: TAB_DAILY
        if (tab in 0 until tabAdapter.count) {
            viewPager.setCurrentItem(tab, false)
        }

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                setActionIcon(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
    }

    /**
     * The daily page uses the toolbar's calendar icon to pick a day; DailyFragment shows the icon
     * when it resumes, and the image set here routes its click to the calendar. The other pages
     * hide it.
     */
    private fun setActionIcon(position: Int) {
        val mainActivity = activity as? MainActivity ?: return
        if (position == TAB_DAILY) {
            mainActivity.setActionIconImage(R.drawable.calendar_white)
            mainActivity.showActionIcon(View.VISIBLE)
        } else {
            mainActivity.showActionIcon(View.GONE)
        }
    }

    private fun listenChangeTab() {
        disposableTab = Bus.listen(Event.ChangeReportsTab::class.java).subscribe { event ->
            Logger.e("change reports tab==>" + event.type + " report==>" + event.reportEntityId)
            val tab = event.type.toIntOrNull()
            if (tab == null || tab !in 0 until tabAdapter.count || !isAdded || view == null) {
                return@subscribe
            }
            viewPager.setCurrentItem(tab, false)
            // The pager adds the page at once when it is laid out; otherwise the report opens once
            // it is.
            if (currentTabFragment.view != null) {
                openReport(currentTabFragment, event.reportEntityId)
            } else {
                viewPager.post {
                    if (isAdded && view != null) openReport(currentTabFragment, event.reportEntityId)
                }
            }
        }
    }

    private fun openReport(tabFragment: Fragment, reportId: String) {
        when (tabFragment) {
            is ObservationFragment -> tabFragment.addObservationDetails(reportId)
            is BooBooGramFragment -> tabFragment.addBooBooGramDetails(reportId)
            is AccidentFragment -> tabFragment.addAccidentDetails(reportId)
        }
    }

    private fun listenShowNotificationAgain() {
        disposableNotification =
            Bus.listen(Event.ShowReportsNotificationAgain::class.java).subscribe {
                // Only one notification request runs at a time, here or on another tab.
                if (!isShowingNotification && !MainActivity.isNotificationCallRunning) {
                    isShowingNotification = true
                    checkNotification(true)
                }
            }
    }

    private fun checkNotification(refresh: Boolean) {
        if (getPref("showReportsNotifications", false)) {
            MainActivity.isNotificationCallRunning = true
            isShowingNotification = true
            apiCallGetReportsNotification(refresh)
        } else {
            isShowingNotification = false
        }
    }

    private fun apiCallGetReportsNotification(refresh: Boolean) {
        reportsApisViewModel.getReportsNotifications(REPORTS_NOTIFICATION_API_ID, refresh)
            .observe(viewLifecycleOwner) {
                if (it.success == true) {
                    showNotificationDialog(this, it.data) { builder -> builder.createReportsNotificationDialog() }
                }
                isShowingNotification = false
                MainActivity.isNotificationCallRunning = false
            }
    }
}
