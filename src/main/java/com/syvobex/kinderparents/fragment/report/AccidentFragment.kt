/*
 * Shows a parent's accident reports for a date range and opens one report's details in a child
 * fragment. When the view is created it sets a default range from three months ago to today, asks
 * ReportsApisViewModel for the list under request id 4, and fills dataList, which the recycler
 * adapter displays. Two date pickers change the start or end of the range, and each pick reloads
 * the list. A parent approval event from Bus reloads with the default range. The Bus subscription
 * lasts from onCreate to onDestroy, which is longer than the view.
 */
package com.syvobex.kinderparents.fragment.report

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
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
import com.syvobex.kinderparents.extension.getThreeMonthOldDate
import com.syvobex.kinderparents.extension.getTodayDate
import com.syvobex.kinderparents.extension.markRequired
import com.syvobex.kinderparents.extension.replaceFragment
import com.syvobex.kinderparents.helper.Logger
import com.syvobex.kinderparents.listener.OnRecyclerItemClick
import com.syvobex.kinderparents.model.ApiCallUiModel
import com.syvobex.kinderparents.model.report.observation.ObservationListResponse
import com.syvobex.kinderparents.model.report.observation.SourceDataItem
import com.syvobex.kinderparents.model.webserviceresponse.WebResponseModel
import com.syvobex.kinderparents.viewmodel.ReportsApisViewModel
import io.reactivex.disposables.Disposable
import java.util.Calendar

/**
 * Handles both kinds of click itself: View.OnClickListener for the two date fields and
 * OnRecyclerItemClick for rows in the report list.
 */
class AccidentFragment : Fragment(), View.OnClickListener, OnRecyclerItemClick {
    lateinit var reportsApisViewModel: ReportsApisViewModel
    private lateinit var reportsListAdapter: ReportsListAdapter
    /**
     * Handed to ReportsListAdapter in setRecycler and refilled in place from each successful
     * response, so the clear/addAll followed by notifyDataSetChanged is what updates the rows.
     */
    val dataList: ArrayList<SourceDataItem> = ArrayList()

    /**
     * Formatted range strings sent with each request. setDates overwrites these placeholders in
     * init before the first call.
     */
    private var startDate = " "
    private var endDate = " "
    /**
     * Calendar bounds for the end picker: calStartDate is its minimum, and calEndDate is both its
     * maximum and the day it opens on.
     */
    private var calStartDate: Calendar = Calendar.getInstance()
    private var calEndDate: Calendar = Calendar.getInstance()
    /**
     * Assigned in onCreate, so onDestroy can read it without an isInitialized check.
     */
    private lateinit var disposableData: Disposable

    override fun onItemClick(view: View, parentPosition: Int, type: String) {
        // parentPosition indexes dataList. A null reportId opens nothing.
        val reportId = dataList[parentPosition]?.reportId
        reportId?.let { id ->
            Bundle().apply {
                putString("accidentReportID", id)
            }
            if (isAdded && activity != null) {
                addAccidentDetails(id)
            }
        }
    }

    /**
     * Reloads with the range already chosen, not the default one. Unless isWithOutBackPress is
     * true, the top child entry, such as an open details screen, is popped first.
     */
    fun refresh(isWithOutBackPress: Boolean) {
        if (childFragmentManager.backStackEntryCount > 0 && !isWithOutBackPress) {
            childFragmentManager.popBackStackImmediate()
        }
        apiCallGetAccidentList(startDate, endDate)
    }

    fun addAccidentDetails(reportId: String) {
        // Pops the top child entry, so opening another report replaces the current details screen
        // instead of stacking a second one on it.
        if (childFragmentManager.backStackEntryCount > 0) {
            childFragmentManager.popBackStackImmediate()
        }
        replaceFragment(
            this,
            AccidentDetailsFragment.newInstance(reportId), R.id.container, true, false, null
        )
    }

    override fun onClick(view: View?) {
        // Each branch looks the field up again and passes it to its picker, whose listener writes
        // the chosen date back into that field.
        when (view?.id) {
            R.id.tvStartDate -> {
                val tvStartDate = requireView().findViewById<AppCompatTextView>(R.id.tvStartDate)
                showStartDatePicker(tvStartDate)
            }
            R.id.tvEndDate -> {
                val tvEndDate = requireView().findViewById<AppCompatTextView>(R.id.tvEndDate)
                showEndDatePicker(tvEndDate)
            }
            else -> {}
        }

    }

    private fun setOnClick() {
        requireView().findViewById<AppCompatTextView>(R.id.tvStartDate).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.tvEndDate).setOnClickListener(this)
    }

    override fun onResume() {
        super.onResume()
        // The casts require the host activity to be MainActivity. Both toolbar icons stay hidden
        // while this list is shown.
        if (isAdded && activity != null) {
            (activity as MainActivity).showListIcon(View.GONE)
            (activity as MainActivity).showActionIcon(View.GONE)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The subscription starts here, before any view exists, which is why the subscriber checks
        // for a view before touching the UI.
        listenReportSubmit()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_accident, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        init()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Ends the Bus subscription so events stop reaching a destroyed fragment.
        if (!disposableData.isDisposed)
            disposableData.dispose()
    }

    private fun init() {
        // Order matters here. The view model must exist and setDates must fill the range before
        // the first request. setRecycler must create reportsListAdapter before a successful
        // response calls notifyDataSetChanged on it.
        setOnClick()
        reportsApisViewModel = ViewModelProvider(this)[ReportsApisViewModel::class.java]
        setDates()
        setMarks()
        apiCallGetAccidentList(startDate, endDate)
        setRecycler()
    }

    // Reloads the list with the default date range when a parent approval event arrives
    private fun listenReportSubmit() {
        disposableData = Bus.listen(EventOnParentApproval::class.java).subscribe { event ->
            val selectedData = event.data
            Logger.e("selecteddata==>" + selectedData)
            // Without a view, init reloads the default range when the view is created again.
            if (view == null || !::reportsApisViewModel.isInitialized) return@subscribe
            setDates()
            apiCallGetAccidentList(startDate, endDate)
        }
    }

    private fun setDates() {
        // The strings come from the date extensions. The calendars are computed here: three months
        // before now, and now. These calendars bound the end picker until the start picker
        // replaces them.
        startDate = getThreeMonthOldDate(this)
        endDate = getTodayDate()
        calStartDate = Calendar.getInstance().apply { add(Calendar.MONTH, -3) }
        calEndDate = Calendar.getInstance()
        // The safe calls tolerate a missing field, but requireView still throws when the fragment
        // has no view.
        requireView().findViewById<AppCompatTextView?>(R.id.tvEndDate)?.text = endDate
        requireView().findViewById<AppCompatTextView?>(R.id.tvStartDate)?.text = startDate
    }

    private fun setMarks() {
        requireView().findViewById<AppCompatTextView>(R.id.tvLblStartDate).markRequired()
        requireView().findViewById<AppCompatTextView>(R.id.tvLblEndDate).markRequired()
    }

    private fun setRecycler() {
        // activity is cast to AppCompatActivity, so this must run only while the fragment is
        // attached.
        reportsListAdapter = ReportsListAdapter(dataList, activity as AppCompatActivity, this)
        requireView().findViewById<RecyclerView>(R.id.rvReports).layoutManager =
            LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rvReports).adapter = reportsListAdapter
    }

    private fun showStartDatePicker(view: AppCompatTextView) {
        val calendar = Calendar.getInstance()
        // calStartDate becomes this same instance, so a pick also moves calendar. calEndDate
        // resets to now, so the end picker then ranges from the picked start to today.
        calStartDate = calendar
        calEndDate = Calendar.getInstance()
        val datePickerListener =
            DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
                calStartDate.set(Calendar.YEAR, year)
                calStartDate.set(Calendar.MONTH, monthOfYear)
                calStartDate.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                // monthOfYear is zero-based, hence the +1. Month index 0 and day 5 give "01-05-"
                // followed by the year, the same pattern the end picker writes.
                val selectedDateString = String.format(
                    "%02d",
                    monthOfYear + 1
                ) + "-" + String.format("%02d", dayOfMonth) + "-" + year
                view.text = selectedDateString
                startDate = selectedDateString
                // Reloads with the new start and the current endDate. Nothing here compares the
                // start with endDate.
                apiCallGetAccidentList(startDate, endDate)
            }
        val datePickerDialog =
            DatePickerDialog(
                activity as AppCompatActivity,
                datePickerListener,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
            )
        // The dialog opens on today and cannot go past it.
        datePickerDialog.datePicker.maxDate = calendar.timeInMillis
        datePickerDialog.show()
        // The buttons are colored after show() because AlertDialog creates its buttons only once
        // it is shown; before that, getButton returns null.
        datePickerDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
            ContextCompat.getColor(
                requireActivity(),
                R.color.colorPrimaryDark
            )
        )
        datePickerDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(
            ContextCompat.getColor(
                requireActivity(),
                R.color.colorPrimaryDark
            )
        )
    }

    /**
     * Bounded by calStartDate and calEndDate. setDates and the start picker move these.
     */
    private fun showEndDatePicker(view: AppCompatTextView) {
        // The listener changes only the endDate string, not calEndDate. Reopening this picker
        // therefore still starts at calEndDate and is capped by it.
        val datePickerListener =
            DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
                val selectedDateString = String.format(
                    "%02d",
                    monthOfYear + 1
                ) + "-" + String.format("%02d", dayOfMonth) + "-" + year
                view.text = selectedDateString
                endDate = selectedDateString
                apiCallGetAccidentList(startDate, endDate)
            }
        val datePickerDialog =
            DatePickerDialog(
                activity as AppCompatActivity,
                datePickerListener,
                calEndDate.get(Calendar.YEAR),
                calEndDate.get(Calendar.MONTH),
                calEndDate.get(Calendar.DAY_OF_MONTH)
            )
        datePickerDialog.datePicker.maxDate = calEndDate.timeInMillis
        datePickerDialog.datePicker.minDate = calStartDate.timeInMillis
        datePickerDialog.show()
        datePickerDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
            ContextCompat.getColor(
                requireActivity(),
                R.color.colorPrimaryDark
            )
        )
        datePickerDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(
            ContextCompat.getColor(
                requireActivity(),
                R.color.colorPrimaryDark
            )
        )
    }

    /**
     * Shows or hides the list area as one unit. tvNoReports follows the requested visibility,
     * except that it stays hidden when a non-empty list is shown. For example, VISIBLE with an
     * empty dataList shows it, while GONE hides it whatever the list holds.
     */
    private fun showHideViews(visibility: Int) {
        requireView().findViewById<AppCompatTextView>(R.id.tvDateLbl).visibility = visibility
        requireView().findViewById<AppCompatTextView>(R.id.tvSign).visibility = visibility
        requireView().findViewById<View>(R.id.view1).visibility = visibility
        requireView().findViewById<RecyclerView>(R.id.rvReports).visibility = visibility
        requireView().findViewById<AppCompatTextView>(R.id.tvNoReports).visibility =
            if (visibility == View.VISIBLE && dataList.isNotEmpty()) View.GONE else visibility
    }

    private fun apiCallGetAccidentList(startDate: String, endDate: String) {
        // Both observers are bound to viewLifecycleOwner, so they stop when the view is destroyed.
        reportsApisViewModel.callRunning
            .observe(viewLifecycleOwner) { apiCallUiModel: ApiCallUiModel? ->
                if (apiCallUiModel != null) {
                    // Only a running call tagged 4, the id this fragment passes to
                    // getAccidentList, shows the spinner. Any other update hides the spinner and
                    // shows the list views, for example a running call with id 3 or a finished
                    // call with id 4.
                    if (apiCallUiModel.isRunning && apiCallUiModel.apiId == 4) {
                        requireView().findViewById<ProgressBar>(R.id.pbReports).visibility =
                            View.VISIBLE
                        showHideViews(View.GONE)
                    } else {
                        requireView().findViewById<ProgressBar>(R.id.pbReports).visibility =
                            View.GONE
                        showHideViews(View.VISIBLE)
                    }
                }
            }
        // The 4 tags this request so the callRunning observer above can tell it apart from other
        // calls.
        reportsApisViewModel.getAccidentList(
            startDate,
            endDate,
            4
        )
            .observe(viewLifecycleOwner) { webServiceResponseModel: WebResponseModel? ->
                if (webServiceResponseModel != null) {
                    // success is compared with true, so a false or null flag leaves the current
                    // rows untouched.
                    if (webServiceResponseModel.success == true) {
                        // The list is cleared only on success and then refilled from the data
                        // payload, which Gson parses into ObservationListResponse.
                        dataList.clear()
                        val reportList: ObservationListResponse = Gson().fromJson(
                            webServiceResponseModel.data,
                            ObservationListResponse::class.java
                        )
                        // A null or empty sourceData leaves dataList empty, and the branch below
                        // then shows tvNoReports.
                        reportList.sourceData?.let {
                            if (it.isNotEmpty())
                                dataList.addAll(it)
                        }
                        if (dataList.isEmpty()) {
                            requireView().findViewById<AppCompatTextView>(R.id.tvNoReports).visibility =
                                View.VISIBLE
                        } else {
                            requireView().findViewById<AppCompatTextView>(R.id.tvNoReports).visibility =
                                View.GONE
                        }
                        // Every row is refreshed because the whole list was replaced.
                        reportsListAdapter.notifyDataSetChanged()
                    }
                }
            }
    }
}
