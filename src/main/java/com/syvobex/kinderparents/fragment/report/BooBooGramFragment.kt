/*
 * Shows a list of reports fetched for a date range, lets the user change either end of the range
 * with date pickers, and opens a details fragment for a tapped item. Each change of range, and
 * each EventOnParentApproval event from Bus, triggers a new fetch through ReportsApisViewModel.
 * The results go into dataList, which the adapter reads directly. The event subscription is made
 * in onCreate and disposed in onDestroy, while all view setup waits for onViewCreated, so the
 * event handler has to check that a view and the view model exist.
 */
package com.syvobex.kinderparents.fragment.report

import android.app.DatePickerDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.syvobex.kinderparents.R
import com.syvobex.kinderparents.activity.MainActivity
import com.syvobex.kinderparents.adapter.ReportsListAdapter
import com.syvobex.kinderparents.eventbus.Bus
import com.syvobex.kinderparents.eventbus.Event.EventOnParentApproval
import com.syvobex.kinderparents.extension.getTodayDate
import com.syvobex.kinderparents.extension.getThreeMonthOldDate
import com.syvobex.kinderparents.extension.markRequired
import com.syvobex.kinderparents.extension.replaceFragment
import com.syvobex.kinderparents.helper.Logger
import com.syvobex.kinderparents.listener.OnRecyclerItemClick
import com.syvobex.kinderparents.model.report.observation.ObservationListResponse
import com.syvobex.kinderparents.model.report.observation.SourceDataItem
import com.syvobex.kinderparents.viewmodel.ReportsApisViewModel
import io.reactivex.disposables.Disposable
import java.util.Calendar

class BooBooGramFragment : Fragment(), View.OnClickListener, OnRecyclerItemClick {
    /**
     * The range is sent to the API as strings, not as the calendars. Both hold a single space
     * until setDates fills them in init. The pickers write them as MM-dd-yyyy.
     */
    private var startDate: String = " "
    private var endDate: String = " "
    lateinit var reportsApisViewModel: ReportsApisViewModel
    /**
     * The adapter gets this same list instance, so results are cleared and refilled in place
     * rather than replaced.
     */
    val dataList: ArrayList<SourceDataItem> = ArrayList()
    /**
     * These calendars only seed and bound the date pickers. They are kept separately from the
     * startDate and endDate strings.
     */
    private var calStartDate = Calendar.getInstance()
    private var calEndDate = Calendar.getInstance()
    private lateinit var reportsListAdapter: ReportsListAdapter
    /**
     * Assigned in onCreate through listenReportSubmit. onDestroy reads it, so it must be set
     * before the fragment is destroyed.
     */
    private lateinit var disposableData: Disposable
    override fun onItemClick(view: View, position: Int, type: String) {
        // The position indexes dataList directly, so it depends on the adapter showing the list in
        // the same order.
        val reportId = dataList[position]?.reportId
        if (reportId != null && isAdded && activity != null) {
            addBooBooGramDetails(reportId)
        }
    }

    fun refresh(keepStack: Boolean) {
        // Unless keepStack is true, only the top child entry, such as an open details screen, is
        // removed before refetching with the current range.
        if (childFragmentManager.backStackEntryCount > 0 && !keepStack) {
            childFragmentManager.popBackStackImmediate()
        }
        apiCallGetBooBooGramList(startDate, endDate)
    }

    fun addBooBooGramDetails(reportId: String) {
        // Pops the current top entry first, so opening another item replaces the details already
        // shown instead of stacking on them.
        if (childFragmentManager.backStackEntryCount > 0) {
            childFragmentManager.popBackStackImmediate()
        }
        replaceFragment(
            this,
            BooBooGramDetailsFragment.newInstance(reportId),
            R.id.container, true, false, null
        )
    }

    override fun onClick(view: View?) {

        when (view?.id) {
            R.id.tvEndDate -> {
                val tvEndDate =
                    requireView().findViewById<AppCompatTextView>(R.id.tvEndDate)
                showEndDatePicker(tvEndDate)
            }
            R.id.tvStartDate -> {
                val tvStartDate =
                    requireView().findViewById<AppCompatTextView>(R.id.tvStartDate)
                showStartDatePicker(tvStartDate)
            }
        }
    }

    private fun setOnClick() {
        requireView().findViewById<AppCompatTextView>(R.id.tvStartDate).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.tvEndDate).setOnClickListener(this)
    }


    /**
     * Casting to MainActivity means this fragment assumes that activity as its host.
     */
    override fun onResume() {
        super.onResume()
        if (isAdded && activity != null) {
            (activity as MainActivity).showListIcon(View.GONE)
            (activity as MainActivity).showActionIcon(View.GONE)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Subscribing here, before any view exists, lets events arrive while the view is absent or
        // destroyed.
        listenReportSubmit()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing here stops Bus events from reaching a fragment that is gone.
        if (!disposableData.isDisposed) {
            disposableData.dispose()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_boo_boo_gram, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        init()
    }

    private fun init() {
        // Order matters here. setDates must run before the fetch that reads startDate and endDate,
        // and the view model must exist first. setRecycler can follow the fetch because LiveData
        // delivers only once viewLifecycleOwner is started, which happens after this returns.
        setOnClick()
        reportsApisViewModel = ViewModelProvider(this)[ReportsApisViewModel::class.java]
        setDates()
        setMarks()
        apiCallGetBooBooGramList(startDate, endDate)
        setRecycler()
    }

    private fun listenReportSubmit() {
        disposableData = Bus.listen(EventOnParentApproval::class.java).subscribe {
            val selecteddata = it.data
            Logger.e("selecteddata==>$selecteddata")
            // Skips events that arrive before init has run or after the view is gone, since
            // everything below needs both.
            if (view == null || !::reportsApisViewModel.isInitialized) return@subscribe
            // Resets the range to its defaults, which discards any dates the user picked.
            setDates()
            apiCallGetBooBooGramList(startDate, endDate)
        }
    }

    private fun setDates() {
        startDate = getThreeMonthOldDate(this)
        endDate = getTodayDate()
        // The start calendar is moved back three months from now and the end calendar is set to
        // now.
        calStartDate = Calendar.getInstance().apply { add(Calendar.MONTH, -3) }
        calEndDate = Calendar.getInstance()
        requireView().findViewById<TextView>(R.id.tvEndDate)?.text = endDate
        requireView().findViewById<TextView>(R.id.tvStartDate)?.text = startDate
    }

    private fun setMarks() {
        val tvLblStartDate = requireView().findViewById<AppCompatTextView>(R.id.tvLblStartDate)
        tvLblStartDate.markRequired()
        val tvLblEndDate = requireView().findViewById<AppCompatTextView>(R.id.tvLblEndDate)
        tvLblEndDate.markRequired()
    }

    private fun setRecycler() {
        reportsListAdapter =
            ReportsListAdapter(dataList, (activity as AppCompatActivity), this)
        activity.let {
            requireView().findViewById<RecyclerView>(R.id.rvReports).layoutManager =
                LinearLayoutManager(it, LinearLayoutManager.VERTICAL, false)
        }
        requireView().findViewById<RecyclerView>(R.id.rvReports).adapter = reportsListAdapter

    }

    private fun showStartDatePicker(tvStartDate: AppCompatTextView) {
        // Both calendars are reset to now, so this picker always opens on today and cannot go past
        // it. The end picker loses any earlier end bound.
        calStartDate = Calendar.getInstance()
        calEndDate = Calendar.getInstance()
        val datePickerDialog = DatePickerDialog(
            activity as AppCompatActivity,
            { view: DatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int ->
                calStartDate[Calendar.YEAR] = year
                // The chosen day is stored back into calStartDate so the end picker can use it as
                // its minimum.
                calStartDate[Calendar.MONTH] = monthOfYear
                calStartDate[Calendar.DAY_OF_MONTH] = dayOfMonth
                // Calendar months are zero based. For example, monthOfYear 2 and dayOfMonth 5
                // become 03 and 05, so the text reads 03-05- followed by the year.
                val sMonth = String.format("%02d", monthOfYear + 1)
                val sDay = String.format("%02d", dayOfMonth)
                val date = "$sMonth-$sDay-$year"
                tvStartDate.text = date
                startDate = date
                apiCallGetBooBooGramList(startDate, endDate)
            },
            calStartDate[Calendar.YEAR],
            calStartDate[Calendar.MONTH],
            calStartDate[Calendar.DAY_OF_MONTH]
        )
        // calStartDate still holds the time of the reset above at this point, so the maximum is
        // now. The callback changes it only later.
        datePickerDialog.datePicker.maxDate = calStartDate.timeInMillis
        datePickerDialog.show()
        datePickerDialog.getButton(DatePickerDialog.BUTTON_POSITIVE)
            .setTextColor(ContextCompat.getColor(requireActivity(), R.color.colorPrimaryDark))
        datePickerDialog.getButton(DatePickerDialog.BUTTON_NEGATIVE)
            .setTextColor(ContextCompat.getColor(requireActivity(), R.color.colorPrimaryDark))
    }

    private fun showEndDatePicker(tvEndDate: AppCompatTextView) {
        // The callback does not update calEndDate, so the picker reopens on its default day rather
        // than on the last end date chosen.
        val datePickerDialog = DatePickerDialog(
            activity as AppCompatActivity,
            { view: DatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int ->
                val sMonth = String.format("%02d", monthOfYear + 1)
                val sDay = String.format("%02d", dayOfMonth)
                val date = "$sMonth-$sDay-$year"
                tvEndDate.text = date
                endDate = date
                apiCallGetBooBooGramList(startDate, endDate)
            },
            calEndDate[Calendar.YEAR],
            calEndDate[Calendar.MONTH],
            calEndDate[Calendar.DAY_OF_MONTH]
        )
        datePickerDialog.datePicker.maxDate = calEndDate.timeInMillis
        // Limits the end to the span between the chosen start and calEndDate. This keeps the end
        // from falling before the start.
        datePickerDialog.datePicker.minDate = calStartDate.timeInMillis
        datePickerDialog.show()
        datePickerDialog.getButton(DatePickerDialog.BUTTON_POSITIVE)
            .setTextColor(ContextCompat.getColor(requireActivity(), R.color.colorPrimaryDark))
        datePickerDialog.getButton(DatePickerDialog.BUTTON_NEGATIVE)
            .setTextColor(ContextCompat.getColor(requireActivity(), R.color.colorPrimaryDark))
    }

    private fun showHideViews(showHide: Int) {
        // The headers and the list are toggled together so they hide as a group while loading.
        requireView().findViewById<AppCompatTextView>(R.id.tvDateLbl).visibility = showHide
        requireView().findViewById<AppCompatTextView>(R.id.tvSign).visibility = showHide
        requireView().findViewById<View>(R.id.view1).visibility = showHide
        requireView().findViewById<RecyclerView>(R.id.rvReports).visibility = showHide
    }

    private fun apiCallGetBooBooGramList(startDate: String, endDate: String) {
        // The observer is registered again on every fetch, using viewLifecycleOwner so it ends
        // with the view.
        reportsApisViewModel.callRunning.observe(viewLifecycleOwner) {
            if (it != null) {
                // The progress bar shows only while the call tagged 2 is running. That is the tag
                // passed below. Any other state, including a call with a different id, hides it
                // and shows the list.
                if (it.isRunning && it.apiId == 2) {
                    requireView().findViewById<ProgressBar>(R.id.pbReports).visibility =
                        View.VISIBLE
                    showHideViews(View.GONE)
                } else {
                    requireView().findViewById<ProgressBar>(R.id.pbReports).visibility = View.GONE
                    showHideViews(View.VISIBLE)
                }
            }
        }

        // The 2 tags this request, which lets the callRunning observer above recognise it.
        reportsApisViewModel.getBooBooGramList(
            startDate,
            endDate,
            2
        ).observe(viewLifecycleOwner) { it ->
            if (it != null) {
                // A success that is null or false leaves the current list and the no-reports label
                // as they were.
                if (it.success != null && it.success!!) {
                    dataList.clear()
                    // The payload in data is parsed with Gson into ObservationListResponse before
                    // its items are copied out.
                    val sourceDataListItem = Gson().fromJson(
                        it.data,
                        ObservationListResponse::class.java
                    )
                    // A null or empty sourceData leaves dataList empty after the clear above, so
                    // the no-reports label is shown.
                    if (!sourceDataListItem.sourceData.isNullOrEmpty()) {
                        dataList.addAll(sourceDataListItem.sourceData!!)
                    }
                    // The whole list was replaced, so a full refresh is needed rather than
                    // item-level updates.
                    reportsListAdapter.notifyDataSetChanged()
                    // The label tracks the final list size, so it shows exactly when the fetch
                    // returned no items.
                    if (dataList.isEmpty()) {
                        requireView().findViewById<AppCompatTextView>(R.id.tvNoReports).visibility =
                            View.VISIBLE
                    } else {
                        requireView().findViewById<AppCompatTextView>(R.id.tvNoReports).visibility =
                            View.GONE
                    }
                }
            }
        }
    }
}
