/*
 * Shows one day's lunch menu as a list. init reads the chosen date from the fragment arguments,
 * sets the toolbar title and asks LunchWeekApisViewModel for that single day. The LiveData
 * observer parses the JSON reply, resets every menu item to collapsed and binds the calendars to
 * LunchMenuDetailAdapter. The adapter reports clicks back through onItemClick, which either
 * redraws the list after an expand or pops the back stack.
 */
package com.syvobex.kinderparents.fragment.lunchmenu

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.syvobex.kinderparents.R
import com.syvobex.kinderparents.activity.MainActivity
import com.syvobex.kinderparents.adapter.LunchMenuDetailAdapter
import com.syvobex.kinderparents.listener.OnRecyclerItemClick
import com.syvobex.kinderparents.model.ApiCallUiModel
import com.syvobex.kinderparents.model.lunchmenu.LunchDetailModel
import com.syvobex.kinderparents.model.webserviceresponse.WebResponseModel
import com.syvobex.kinderparents.viewmodel.LunchWeekApisViewModel
import kotlinx.android.synthetic.main.fragment_lunch_menu_detail.*
import org.joda.time.LocalDate
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatter

class LunchMenuFragmentDetail : Fragment(), OnRecyclerItemClick {
    /**
     * The same pattern formats both the toolbar title and the dates sent with the request.
     */
    private var dtformat: DateTimeFormatter = DateTimeFormat.forPattern("MM/dd/yyyy")
    /**
     * Cleared and refilled in place on each non-empty reply.
     */
    private var calendarList: ArrayList<LunchDetailModel.LunchMenuCalendar> = ArrayList()
    lateinit var lunchWeekApisViewModel: LunchWeekApisViewModel
    private lateinit var linearLayoutManager: LinearLayoutManager
    private lateinit var lunchMenuDetailAdapter: LunchMenuDetailAdapter
    private lateinit var lunchDetailModel: List<LunchDetailModel>
    private var mLocalDate: LocalDate? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_lunch_menu_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        init()
    }

    override fun onResume() {
        super.onResume()
        if (isAdded && activity != null) {
            (activity as MainActivity).setBackButton(true)
            (activity as MainActivity).showActionIcon(View.GONE)
        }
    }


    private fun init() {
        lunchWeekApisViewModel = ViewModelProvider(this).get(LunchWeekApisViewModel::class.java)
        val bundle = arguments
        var dateSelectedLunchMenu = ""
        if (bundle != null) {
            // The argument is expected as date-time text matching yyyy-MM-dd'T'HH:mm:ss; the time
            // part is dropped when it becomes a LocalDate, and text that does not match the
            // pattern makes parse throw.
            dateSelectedLunchMenu = bundle.getString("lunchdatePosition", "")
            mLocalDate =
                LocalDate.parse(
                    dateSelectedLunchMenu,
                    DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss")
                )
        }
        (activity as MainActivity).setToolBarTitle(
            "${getString(R.string.str_lunch_menu)} - ${
                dtformat.print(
                    mLocalDate
                )
            }"
        )
        val apiDate = dtformat.print(mLocalDate)
        // Passing the same date as start and end limits the request to that one day.
        apiCallGetLunchMenuDayDetail(apiDate, apiDate)
    }

    @SuppressLint("WrongConstant")
    private fun apiCallGetLunchMenuDayDetail(dateFrom: String, dateTo: String) {
        // Both observers are tied to viewLifecycleOwner, so they stop when the view is destroyed;
        // the progress bar is visible only while the call reports isRunning.
        lunchWeekApisViewModel.callRunning.observe(
            viewLifecycleOwner
        ) { lunchMenuUiModel: ApiCallUiModel? ->
            lunchMenuUiModel?.let { itUiModel ->
                pbLunchMenu.visibility = if (itUiModel.isRunning) View.VISIBLE else View.GONE
            }
        }
        lunchWeekApisViewModel.getLunchweekList(dateFrom, dateTo)
            .observe(viewLifecycleOwner) { lunchweekResponseUiModel: WebResponseModel ->
                if (lunchweekResponseUiModel.success!!) {
                    // The data field is read as a JSON array of LunchDetailModel; a null success
                    // flag makes the !! above throw before this point.
                    lunchDetailModel =
                        Gson().fromJson(lunchweekResponseUiModel.data, Array<LunchDetailModel>::class.java)
                            .asList()
                    if (lunchDetailModel.isNotEmpty()) {
                        // Only the first returned model's calendars are shown. They replace the
                        // existing list contents.
                        calendarList.clear()
                        // requireNoNulls throws if any calendar is null, and the !! throws if the
                        // first model has no calendar list.
                        calendarList.addAll(lunchDetailModel[0]?.lunchMenuCalendars!!.requireNoNulls())
                        // Every menu item of every calendar starts collapsed; a calendar whose
                        // lunchDetail or menuItems is null stops this loop with an exception.
                        for (i in 0 until calendarList.size) {
                            for (j in 0 until calendarList[i].lunchDetail!!.menuItems!!.size) {
                                calendarList[i]?.lunchDetail?.menuItems!![j]?.isExpand = false
                            }
                        }
                        //Set layout on the basis of calendar item data
                        rlLunchMenuDetail.visibility = View.VISIBLE
                        txtEmptyDetail.visibility = View.GONE
                        // A new layout manager and adapter are built on each non-empty reply, so
                        // the list shows the latest data.
                        linearLayoutManager = LinearLayoutManager(activity as AppCompatActivity, RecyclerView.VERTICAL, false)
                        lunchMenuDetailAdapter = LunchMenuDetailAdapter(calendarList, requireActivity(), this)
                        rlLunchMenuDetail.layoutManager = linearLayoutManager
                        rlLunchMenuDetail.itemAnimator = DefaultItemAnimator()
                        rlLunchMenuDetail.isNestedScrollingEnabled = false
                        rlLunchMenuDetail.adapter = lunchMenuDetailAdapter
                        lunchMenuDetailAdapter.notifyDataSetChanged()
                    } else {
                        // An empty array shows the empty-state text instead of the list; an
                        // unsuccessful reply leaves both views as they were.
                        txtEmptyDetail.visibility = View.VISIBLE
                        rlLunchMenuDetail.visibility = View.GONE
                    }
                }
            }
    }

    override fun onItemClick(view: View, position: Int, type: String) {
        if (type == "lunchexpand") {
            // The whole list is refreshed rather than a single row.
            lunchMenuDetailAdapter.notifyDataSetChanged()
        } else if (type == "lunchback") {
            // Pops the back stack of the fragment manager that holds this fragment.
            fragmentManager?.popBackStack()
        }
    }
}
