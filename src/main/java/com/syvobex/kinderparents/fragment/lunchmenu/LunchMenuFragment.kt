/*
 * Shows the Monday-to-Friday lunch menu for the student id stored in preferences, one week at a
 * time, with arrow buttons to move between weeks. init sets the current week and calls
 * displayLunchMenu. That method watches the locally stored row keyed by "Monday - Friday" and the
 * student id. Depending on that row, it either renders the stored JSON or calls
 * apiCallGetLunchMenuWeek. That method fetches the week, renders it and writes it back to the
 * store. Both paths flatten the JSON into lunchWeeklyDataModel and then call updateListData, which
 * builds the RecyclerView. Tapping a day header opens the detail fragment for that date.
 */
package com.syvobex.kinderparents.fragment.lunchmenu

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.syvobex.kinderparents.R
import com.syvobex.kinderparents.activity.MainActivity
import com.syvobex.kinderparents.adapter.LunchMenuWeekListAdapter
import com.syvobex.kinderparents.extension.addFragment
import com.syvobex.kinderparents.helper.PrefsHelper
import com.syvobex.kinderparents.listener.OnRecyclerItemClick
import com.syvobex.kinderparents.localstorage.viewmodel.LunchMenuViewModel
import com.syvobex.kinderparents.model.lunchmenu.DataItem
import com.syvobex.kinderparents.model.lunchmenu.LocalLunchMenuModel
import com.syvobex.kinderparents.model.lunchmenu.LunchData
import com.syvobex.kinderparents.utils.Utils
import com.syvobex.kinderparents.viewmodel.LunchWeekApisViewModel
import java.util.Calendar
import kotlinx.android.synthetic.main.fragment_lunch_menu.*
import org.joda.time.DateTimeConstants
import org.joda.time.LocalDate
import org.joda.time.format.DateTimeFormat

/**
 * Acts as click listener for the week arrows and as the OnRecyclerItemClick passed to
 * LunchMenuWeekListAdapter, so row taps come back through onItemClick.
 */
class LunchMenuFragment : Fragment(), View.OnClickListener,
    OnRecyclerItemClick {

    lateinit var lunchMenuViewModel: LunchMenuViewModel
    lateinit var lunchWeekApisViewModel: LunchWeekApisViewModel
    /**
     * Flat list shown by the adapter: a header row for each day, followed by that day's meal rows.
     * Every loader clears it and refills it before calling updateListData.
     */
    private val lunchWeeklyDataModel = ArrayList<LunchData>()
    private lateinit var lunchMenuWeekListAdapter: LunchMenuWeekListAdapter
    private lateinit var linearLayoutManager: LinearLayoutManager
    /**
     * Read from preferences in displayLunchMenu. apiCallGetLunchMenuWeek uses it as part of the
     * cache key and skips writing to the store when it is null.
     */
    private var stuId: String? = null
    /**
     * The stored-row LiveData currently being observed. It is kept so the next displayLunchMenu
     * call can detach it; otherwise the row for an earlier week would keep refilling the list.
     */
    private var lunchMenuDateData: LiveData<*>? = null

    /**
     * Any day inside the displayed week; getMonday and getFriday derive the range from it. After
     * an arrow move it holds that week's Monday. As a field it survives view recreation, so the
     * browsed week is kept.
     */
    private var mLocalDate: LocalDate? = null
    /**
     * Direction codes that onClick passes to updateWeek.
     */
    private val NEXT = 1
    private val PREVIOUS = -1
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_lunch_menu, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // init reads synthetic view references, so it must run once the view exists, not in
        // onCreateView.
        init()
    }

    override fun onResume() {
        super.onResume()

        // The casts assume the host is MainActivity; the isAdded check avoids calling
        // requireActivity while the fragment is detached.
        if (isAdded && activity != null) {
            (requireActivity() as MainActivity).setBackButton(false)
            (requireActivity() as MainActivity).showActionIcon(View.GONE)
        }
    }

    /**
     * Initialize layout and it's associations.
     */
    private fun init() {
        // Both view models are scoped to this fragment, so they are reused across calls while the
        // fragment lives.
        lunchWeekApisViewModel = ViewModelProvider(this).get(LunchWeekApisViewModel::class.java)

        lunchMenuViewModel = ViewModelProvider(this).get(LunchMenuViewModel::class.java)

        // Only set when empty, so returning to this fragment keeps the week the user had moved to
        // instead of jumping back to today.
        if (mLocalDate == null) {
            mLocalDate = LocalDate()
        }
        txtDateRange.text = getMonday() + " - " + getFriday() // displays week start to end date

        // Loads the week using the same MM/dd/yyyy strings shown in the header, and those strings
        // also form the storage key.
        displayLunchMenu(getMonday(), getFriday())

        imgLeft.setOnClickListener(this)
        imgRight.setOnClickListener(this)
        rlLunchMenu.setOnClickListener(this)
    }


    /**
     * Method to handle click events.
     */
    override fun onClick(v: View?) {

        when (v?.id) {
            R.id.imgRight -> updateWeek(NEXT)
            R.id.imgLeft -> updateWeek(PREVIOUS)
        }

    }

    override fun onItemClick(view: View, position: Int, type: String) {
        when (view.id) {
            R.id.clLunchMenuDateHeader -> {
                val args = Bundle()
                // position indexes lunchWeeklyDataModel, the same list given to the adapter, so
                // the header's date (the day's startDate) is passed to the detail screen.
                args.putString("lunchdatePosition", lunchWeeklyDataModel[position].date)
                addFragment(requireActivity() as AppCompatActivity, LunchMenuFragmentDetail(), R.id.fragContainer, true, false, args)
            }
        }
    }

    /**
     * Joda's withDayOfWeek stays within the ISO Monday-to-Sunday week, so on a Sunday this returns
     * the preceding Monday, not the next one.
     */
    private fun getMonday(): String {
        val datePattern = "MM/dd/yyyy"
        val monthDateFormat = DateTimeFormat.forPattern(datePattern)
        return monthDateFormat.print(mLocalDate?.withDayOfWeek(DateTimeConstants.MONDAY))
    }

    private fun getFriday(): String {
        val datePattern = "MM/dd/yyyy"
        val monthDateFormat = DateTimeFormat.forPattern(datePattern)
        return monthDateFormat.print(mLocalDate?.withDayOfWeek(DateTimeConstants.FRIDAY))
    }

    /**
     * Moves the week by seven days from its Monday, but only within limits counted from today's
     * week. The view is then refreshed whether or not the move was accepted.
     */
    private fun updateWeek(direction: Int) {
        if (direction == PREVIOUS) {
            //this will show up to 3 weeks back from current week
            val tmpMonday = mLocalDate?.withDayOfWeek(DateTimeConstants.MONDAY)?.minusDays(7)
            // Let M be today's Monday. The limit is M minus 28 days, and the test is strictly
            // after, so a target of M−21 is accepted and M−28 is rejected.
            if (tmpMonday!!.isAfter(LocalDate().withDayOfWeek(DateTimeConstants.MONDAY).minusWeeks(4))) {
                mLocalDate = mLocalDate?.withDayOfWeek(DateTimeConstants.MONDAY)?.minusDays(7)
            }
        } else if (direction == NEXT) {
            //this will show up to 2 week front from current week
            val tmpMonday = mLocalDate?.withDayOfWeek(DateTimeConstants.MONDAY)?.plusDays(7)
            // The limit is today's Friday plus two weeks, which is M+18. A target of M+14 is
            // before it and accepted; M+21 is rejected.
            if (tmpMonday!!.isBefore(LocalDate().withDayOfWeek(DateTimeConstants.FRIDAY).plusWeeks(2))) {
                mLocalDate = mLocalDate?.withDayOfWeek(DateTimeConstants.MONDAY)?.plusDays(7)
            }
        }
        // Also runs when the move was rejected, which re-reads the same week.
        txtDateRange.text = getMonday() + " - " + getFriday()
        displayLunchMenu(getMonday(), getFriday())

    }

    @SuppressLint("WrongConstant")
    private fun updateListData() {
        // Synthetic references become null once the fragment's view is gone, so the progress bar
        // is only touched while it exists.
        if (pbLunchMenu != null) {
            pbLunchMenu.visibility = View.GONE
        }

        if (lunchWeeklyDataModel.size > 0) {
            rlLunchMenu.visibility = View.VISIBLE
            txtEmpty.visibility = View.GONE
            // A new layout manager and adapter are built on every call, so the adapter always
            // starts from the current contents of lunchWeeklyDataModel.
            linearLayoutManager =
                LinearLayoutManager(activity as AppCompatActivity, LinearLayoutManager.VERTICAL, false)
            lunchMenuWeekListAdapter = LunchMenuWeekListAdapter(
                lunchWeeklyDataModel, requireActivity(), this
            )
            rlLunchMenu.layoutManager = linearLayoutManager
            rlLunchMenu.itemAnimator = DefaultItemAnimator()
            rlLunchMenu.isNestedScrollingEnabled = false
            rlLunchMenu.adapter = lunchMenuWeekListAdapter
            lunchMenuWeekListAdapter.notifyDataSetChanged()
        } else {
            // An empty parsed array, for example a week with no days, shows the empty text instead
            // of the list.
            txtEmpty.visibility = View.VISIBLE
            rlLunchMenu.visibility = View.GONE
        }

    }

    private fun apiCallGetLunchMenuWeek(
        start: String,
        end: String,
        insert: Boolean = true
    ) {
        // Clears the observer from any earlier call before adding one, so repeated week changes do
        // not stack progress observers.
        lunchWeekApisViewModel.callRunning.removeObservers(this)
        lunchWeekApisViewModel.callRunning.observe(this, androidx.lifecycle.Observer {
            it?.let {
                if (pbLunchMenu != null) {
                    pbLunchMenu.visibility = if (it.isRunning) View.VISIBLE else View.GONE
                }
            }
        })

        lunchWeekApisViewModel.getLunchweekList(
            start,
            end
        ).observe(this, {
            if (it != null && it.success == true) {
                // A response is rendered only if it still matches the displayed week. A late reply
                // for a week the user has already left is still stored but does not replace the
                // list.
                if (start == getMonday() && end == getFriday()) {
                lunchWeeklyDataModel.clear()
                // it.data must be a JSON array of DataItem. The same string is stored unchanged as
                // lunchMenuData, which the cached path parses the same way.
                val list = Gson().fromJson(it.data, Array<DataItem>::class.java)
                val headerCount = list.size
                // Example: two days with three and two meals give seven rows: H0, 3 meals, H1, 2
                // meals. Each child row carries its day's headID and date.
                for (headerid in 0 until headerCount) {
                    val lunchData = LunchData()
                    lunchData.date = list[headerid]?.startDate
                    lunchData.headID = headerid
                    lunchData.isHead = true

                    lunchWeeklyDataModel.add(lunchData)
                    // Each day must have lunchMenuCalendars, and each meal must have a name and a
                    // mealTypeId; a missing value throws through the non-null assertions.
                    val size = list[headerid].lunchMenuCalendars!!.size
                    for (childid in 0 until size) {
                        val data = LunchData()
                        data.date = list[headerid]?.startDate
                        data.mealName = list[headerid].lunchMenuCalendars?.get(childid)?.lunchDetail?.name!!
                        data.mealType = list[headerid].lunchMenuCalendars?.get(childid)?.lunchDetail?.mealTypeId!!
                        data.isHead = false
                        data.headID = headerid
                        lunchWeeklyDataModel.add(data)
                    }
                }
                updateListData()
                }

                // insert = false refreshes the stale row matched by "start - end" and stuId rather
                // than adding a second row for the week.
                if (insert) {
                    if (stuId != null) {
                        lunchMenuViewModel.insertLunchMenuData(
                            LocalLunchMenuModel(
                                studentId = "$stuId",
                                lunchMenuDate = "$start - $end",
                                isCompleted = Utils.compareWithCurrentDate(end, "MM/dd/yyyy"),
                                isSynced = true,
                                updatedOn = Calendar.getInstance().timeInMillis,
                                lunchMenuData = it.data
                            )
                        )
                    }
                } else {

                    if (stuId != null) {
                        lunchMenuViewModel.updateLunchMenuData(
                            "$start - $end",
                            stuId!!,
                            LocalLunchMenuModel(
                                studentId = "$stuId",
                                lunchMenuDate = "$start - $end",
                                isCompleted = Utils.compareWithCurrentDate(end, "MM/dd/yyyy"),
                                isSynced = true,
                                updatedOn = Calendar.getInstance().timeInMillis,
                                lunchMenuData = it.data
                            )
                        )
                    }
                }

            }

        })


    }

    private fun displayLunchMenu(startDate: String, endDate: String) {
        // The id is re-read on every load, so a change in preferences takes effect on the next
        // week switch.
        stuId = PrefsHelper.getValue("studentId", "")
        if (stuId != null) {
            // Detaches the previous week's row before observing the new one, and saves the new
            // LiveData through also.
            lunchMenuDateData?.removeObservers(this)
            lunchMenuViewModel.getLunchMenuDataForDate(
                "$startDate - $endDate",
                stuId!!
            ).also { lunchMenuDateData = it }.observe(this,
                {

                    val gson = Gson()
                    if (it != null) {
                        // A row that is both completed and synced is always rendered from the
                        // store, with no age check, so it is never fetched again.
                        if (it.isCompleted && it.isSynced) {
                            lunchWeeklyDataModel.clear()
                            val list =
                                gson.fromJson(it.lunchMenuData, Array<DataItem>::class.java)
                            val headerCount = list.size
                            for (headerid in 0 until headerCount) {
                                val lunchData = LunchData()
                                lunchData.date = list[headerid]?.startDate
                                lunchData.headID = headerid
                                lunchData.isHead = true

                                lunchWeeklyDataModel.add(lunchData)
                                val size = list[headerid].lunchMenuCalendars!!.size
                                for (childid in 0 until size) {
                                    val data = LunchData()
                                    data.date = list[headerid]?.startDate
                                    data.mealName = list[headerid].lunchMenuCalendars?.get(childid)?.lunchDetail?.name!!
                                    data.mealType = list[headerid].lunchMenuCalendars?.get(childid)?.lunchDetail?.mealTypeId!!
                                    data.isHead = false
                                    data.headID = headerid
                                    lunchWeeklyDataModel.add(data)
                                }
                            }
                            updateListData()
                        } else {

                            // If the row is not completed and has no updatedOn, none of these
                            // branches runs, so nothing is rendered or fetched.
                            if (it.updatedOn != null) {
                                val lastApiCalledTime = (it.updatedOn)!!.toLong()
                                val currentTime = Calendar.getInstance().timeInMillis
                                // cached data older than 6 hours is fetched again
                                if (currentTime - lastApiCalledTime > 21600000L) {
                                    // Passing insert = false makes the response update this week's
                                    // existing row instead of adding a new one.
                                    apiCallGetLunchMenuWeek(
                                        startDate,
                                        endDate,
                                        insert = false
                                    )
                                } else {
                                    // A row younger than the limit is treated as fresh and parsed
                                    // exactly like the completed case.
                                    lunchWeeklyDataModel.clear()
                                    val list =
                                        gson.fromJson(
                                            it.lunchMenuData,
                                            Array<DataItem>::class.java
                                        )
                                    val headerCount = list.size
                                    for (headerid in 0 until headerCount) {
                                        val lunchData = LunchData()
                                        lunchData.date = list[headerid]?.startDate
                                        lunchData.headID = headerid
                                        lunchData.isHead = true

                                        lunchWeeklyDataModel.add(lunchData)
                                        val size = list[headerid].lunchMenuCalendars!!.size
                                        for (childid in 0 until size) {
                                            val data = LunchData()
                                            data.date = list[headerid]?.startDate
                                            data.mealName = list[headerid].lunchMenuCalendars?.get(childid)?.lunchDetail?.name!!
                                            data.mealType = list[headerid].lunchMenuCalendars?.get(childid)?.lunchDetail?.mealTypeId!!
                                            data.isHead = false
                                            data.headID = headerid
                                            lunchWeeklyDataModel.add(data)
                                        }
                                    }

                                    updateListData()
                                }
                            }

                        }

                    } else {
                        // No stored row exists for this week and student, so the week is fetched
                        // and then inserted with the default insert = true.
                        apiCallGetLunchMenuWeek(
                            startDate,
                            endDate
                        )
                    }
                })
        }
    }

}
