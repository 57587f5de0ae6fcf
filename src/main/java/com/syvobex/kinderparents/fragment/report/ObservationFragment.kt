/*
 * Lists observation reports for a date range and opens a detail screen for a tapped report. After
 * the view is created, init wires the date labels, gets the view model, sets a default range of
 * the last three months, starts observing loading state, requests the list and attaches the
 * adapter. Each list request refills dataList in place, but only when the response is successful.
 * The two date pickers, refresh and a bus event raised on parent approval all rerun the request
 * with the current startDate and endDate. Details open through the child fragment manager, after
 * one existing entry is popped if there is one.
 */
package com.syvobex.kinderparents.fragment.report

import android.app.DatePickerDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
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
import com.syvobex.kinderparents.model.report.observation.ObservationListResponse
import com.syvobex.kinderparents.model.report.observation.SourceDataItem
import com.syvobex.kinderparents.viewmodel.ReportsApisViewModel
import io.reactivex.disposables.Disposable
import java.util.Calendar

class ObservationFragment: Fragment(), View.OnClickListener, OnRecyclerItemClick {
    /**
     * Handed to ReportsListAdapter in setRecycler. It is cleared and refilled in place and then
     * followed by notifyDataSetChanged, and onItemClick reads it by the clicked position.
     */
    val dataList = ArrayList<SourceDataItem>()
    lateinit var reportsApisViewModel:ReportsApisViewModel
    /**
     * These are placeholders until setDates replaces them during init. After a picker is used,
     * each holds an MM-dd-yyyy string that is passed to the request.
     */
    private var startDate=" "
    private var endDate=" "
    private lateinit var reportsListAdapter: ReportsListAdapter
    private lateinit var disposableData: Disposable
    private var reportId="";

    /**
     * These are the picker bounds. setDates puts calStartDate three months back, and calStartDate
     * later becomes the end picker's minimum.
     */
    private var calStartDate = Calendar.getInstance()
    private var calEndDate = Calendar.getInstance()

    /**
     * Only the clicked item's reportId is used. A null id, or a fragment no longer attached to an
     * activity, leaves the screen unchanged.
     */
    override fun onItemClick(view: View, position: Int, type: String) {
        val data=dataList[position]
        val observationReportId=data?.reportId
        if (observationReportId !=null) {
            val args = Bundle()
            args.putString("observationReportID", observationReportId)
            if(isAdded && activity!=null){
                addObservationDetails(observationReportId)
            }
        }
    }

    /**
     * Pops the top child back-stack entry unless the call comes from a back press, then reloads
     * with the range currently stored.
     */
    fun refresh(isBackPress:Boolean){
        if(childFragmentManager.backStackEntryCount>0 && !isBackPress){
            childFragmentManager.popBackStackImmediate()
        }
        apiCallGetObservationList(startDate,endDate)
    }


    /**
     * At most one detail screen is stacked, because one child entry is popped synchronously before
     * the new ObservationDetailsFragment goes into R.id.container.
     */
    fun addObservationDetails(reportId:String) {
        if(childFragmentManager.backStackEntryCount>0){
            childFragmentManager.popBackStackImmediate()
        }
        replaceFragment(
            this,
            ObservationDetailsFragment.newInstance(reportId), R.id.container, true, false, null
        )
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.tvStartDate->{
                val view=requireView().findViewById<AppCompatTextView>(R.id.tvStartDate)
                showStartDatePicker(view)
            }
            R.id.tvEndDate->{
                val view=requireView().findViewById<AppCompatTextView>(R.id.tvEndDate)
                showEndDatePicker(view)
            }
        }
    }

    private fun setOnClick() {
        requireView().findViewById<AppCompatTextView>(R.id.tvStartDate).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.tvEndDate).setOnClickListener(this)
    }

    override fun onResume() {
        super.onResume()
        // Hides MainActivity's list and action icons each time this screen resumes. The cast
        // requires the host to be MainActivity.
        if(isAdded && activity!=null){
            (activity as MainActivity).showListIcon(View.GONE)
            (activity as MainActivity).showActionIcon(View.GONE)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        listenReportSubmit()
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    override fun onDestroy() {
        super.onDestroy()
        // disposableData is always assigned in onCreate, so reading the lateinit here cannot fail.
        if(!disposableData.isDisposed) disposableData.dispose()

    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_observation, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        init()
    }
    private fun init() {
        // The order matters: the view model must exist before observeTheCallRunning and the first
        // request, and setDates must run first so that request gets real dates instead of the
        // blank placeholders.
        setOnClick()
        reportsApisViewModel = ViewModelProvider(this).get(ReportsApisViewModel::class.java)
        setDates()
        setMarks()
        observeTheCallRunning()
        apiCallGetObservationList(startDate,endDate)
        setRecycler()
    }

    private fun listenReportSubmit() {
        // Subscribed once per fragment in onCreate and disposed in onDestroy. Each approval
        // event resets the range to the default three months and reloads.
        disposableData = Bus.listen(EventOnParentApproval::class.java).subscribe {
            val data=it.data
            Logger.d("selecteddata==>$data")
            // setDates calls requireView, which throws when there is no view, so events that
            // arrive before onViewCreated or after the view is destroyed are dropped.
            if (view == null || !::reportsApisViewModel.isInitialized) return@subscribe
            setDates()
            apiCallGetObservationList(startDate,endDate)
        }
    }

    private fun setDates() {
        startDate=getThreeMonthOldDate(this)
        endDate=getTodayDate()
        // The calendars mirror the string range, so the pickers open on the same days the labels
        // show.
        calStartDate = Calendar.getInstance().apply { add(Calendar.MONTH, -3) }
        calEndDate = Calendar.getInstance()

        requireView().findViewById<TextView>(R.id.tvEndDate)?.let {
            it.text=endDate
        }
        requireView().findViewById<TextView>(R.id.tvStartDate)?.let {
            it.text=startDate
        }
    }
    private fun setMarks() {
        val view= requireView().findViewById<AppCompatTextView>(R.id.tvLblStartDate)
        view.markRequired()
        val view2= requireView().findViewById<AppCompatTextView>(R.id.tvLblEndDate)
        view2.markRequired()
    }
    private fun setRecycler(){
        // The host must be an AppCompatActivity. The adapter gets this fragment as its
        // OnRecyclerItemClick, which routes taps to onItemClick.
        reportsListAdapter = ReportsListAdapter(dataList,activity as AppCompatActivity,this)
        requireView().findViewById<RecyclerView>(R.id.rvReports).layoutManager =
            LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rvReports).adapter = reportsListAdapter
    }

    private fun showStartDatePicker(view: AppCompatTextView){
        // Both calendars restart at now, so the picker opens on today and maxDate rules out a
        // future start. Only calStartDate then takes the chosen day, while calEndDate stays at now
        // for the end picker's maximum.
        calStartDate = Calendar.getInstance()
        calEndDate = Calendar.getInstance()
        val dialog = DatePickerDialog((activity as AppCompatActivity), { _, year, month, day ->
            calStartDate.set(Calendar.YEAR, year)
            calStartDate.set(Calendar.MONTH, month)
            calStartDate.set(Calendar.DAY_OF_MONTH, day)
            // The month is zero-based, so month 2 and day 7 give "03-07" followed by the year,
            // which is the MM-dd-yyyy form sent to the request.
            val formattedMonth = String.format("%02d", (month + 1))
            val formattedDay = String.format("%02d", (day))
            val date="$formattedMonth-$formattedDay-$year"
            view.text=date
            startDate=date
            // Reloads at once with the new start date and the end date already stored.
            apiCallGetObservationList(startDate,endDate)
        }, calStartDate.get(Calendar.YEAR), calStartDate.get(Calendar.MONTH), calStartDate.get(Calendar.DATE))
        dialog.datePicker.maxDate = calStartDate.timeInMillis
        dialog.show()
        dialog.getButton(DatePickerDialog.BUTTON_POSITIVE)
            .setTextColor(ContextCompat.getColor(requireActivity(),R.color.colorPrimaryDark))
        dialog.getButton(DatePickerDialog.BUTTON_NEGATIVE)
            .setTextColor(ContextCompat.getColor(requireActivity(),R.color.colorPrimaryDark))


    }
    private fun showEndDatePicker(view: AppCompatTextView) {
        // The bounds come from calEndDate and calStartDate. These are set by setDates, reset to
        // now whenever the start picker opens, and calStartDate then moves to the chosen start day.
        val dialog = DatePickerDialog((activity as AppCompatActivity), { _, year, month, day ->
            val formattedMonth = String.format("%02d", (month + 1))
            val formattedDay = String.format("%02d", (day))
            val date="$formattedMonth-$formattedDay-$year"
            view.text=date
            endDate=date
            apiCallGetObservationList(startDate,endDate)
        }, calEndDate.get(Calendar.YEAR),
            calEndDate.get(Calendar.MONTH), calEndDate.get(Calendar.DATE))

        // Set the maximum date to the current date
        dialog.datePicker.maxDate = calEndDate.timeInMillis
// Ensure selected date is within the range
        dialog.datePicker.minDate = calStartDate.timeInMillis
        dialog.show()

        dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(requireActivity(), R.color.colorPrimaryDark))
        dialog.getButton(DatePickerDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(requireActivity(), R.color.colorPrimaryDark))
    }

    private fun showHideViews(visibility:Int){
        requireView().findViewById<AppCompatTextView>(R.id.tvDateLbl).visibility=visibility
        requireView().findViewById<AppCompatTextView>(R.id.tvSign).visibility=visibility
        requireView().findViewById<View>(R.id.view1).visibility=visibility
        requireView().findViewById<RecyclerView>(R.id.rvReports).visibility=visibility
        // tvNoReports follows the other views except when a non-empty list is shown, where it
        // stays hidden. For example, VISIBLE with an empty dataList shows it, and GONE hides it
        // along with the rest.
        requireView().findViewById<AppCompatTextView>(R.id.tvNoReports).visibility =
            if (visibility == View.VISIBLE && dataList.isNotEmpty()) View.GONE else visibility
    }
    private fun observeTheCallRunning() {
        reportsApisViewModel.callRunning.observe(viewLifecycleOwner) { uiModel ->
            uiModel?.let {
                // Only a running update with apiId 1 shows the spinner. Any other update,
                // including one for another apiId or a finished call, hides it and shows the list
                // views again. apiCallGetObservationList passes 1 as the last argument to
                // getObservationList.
                if (uiModel.isRunning && uiModel.apiId == 1) {
                    requireView().findViewById<ProgressBar>(R.id.pbReports).visibility = View.VISIBLE
                    showHideViews(View.GONE)
                } else {
                    requireView().findViewById<ProgressBar>(R.id.pbReports).visibility= View.GONE
                    showHideViews(View.VISIBLE)
                }
            }
        }
    }

    private fun apiCallGetObservationList(startDate: String,endDate:String){
        // Each call observes the LiveData returned for that request. The observer is bound to
        // viewLifecycleOwner, so it stops when the view is destroyed.
        reportsApisViewModel.getObservationList(startDate,endDate,1).observe(viewLifecycleOwner,
            Observer {
                it?.let {
                    // A null or unsuccessful response leaves dataList, the adapter and the empty
                    // label as they were.
                    if (it.success==true){
                        dataList.clear()
                        // it.data is parsed by Gson into ObservationListResponse. A null or empty
                        // sourceData leaves the cleared list empty, which then shows tvNoReports.
                        val data=Gson().fromJson(it.data, ObservationListResponse::class.java)
                        data.sourceData?.let {
                            if(it.isNotEmpty()) dataList.addAll(it)
                        }
                        if(dataList.isEmpty()){
                            requireView().findViewById<AppCompatTextView>(R.id.tvNoReports).visibility=View.VISIBLE
                        }else{
                            requireView().findViewById<AppCompatTextView>(R.id.tvNoReports).visibility=View.GONE
                        }
                        reportsListAdapter.notifyDataSetChanged()
                    }
                }
            })
    }
}
