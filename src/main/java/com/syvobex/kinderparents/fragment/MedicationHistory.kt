/*
 * Shows the stored student's medication history in a RecyclerView and opens MedicationDetail for a
 * tapped entry. onCreate subscribes to RefreshHistoryData bus events, and onViewCreated creates
 * the view model and runs the first fetch. Each fetch clears the shared historyListModel and
 * queries the view model with the student id, "1", "100" and today's date. It then parses the JSON
 * data field into Data, appends its source items and rebuilds the adapter. The view model's
 * call-running LiveData keeps isCallRunning in step and drives the progress dialog, and onDestroy
 * disposes the bus subscription.
 */
package com.syvobex.kinderparents.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.syvobex.kinderparents.R
import com.syvobex.kinderparents.activity.MainActivity
import com.syvobex.kinderparents.adapter.MedicationHistoryListAdapter
import com.syvobex.kinderparents.eventbus.Bus
import com.syvobex.kinderparents.eventbus.Event
import com.syvobex.kinderparents.extension.addFragment
import com.syvobex.kinderparents.extension.showCustomDialog
import com.syvobex.kinderparents.helper.PrefsHelper
import com.syvobex.kinderparents.listener.OnRecyclerItemClick
import com.syvobex.kinderparents.model.message.Data
import com.syvobex.kinderparents.model.message.SourceDataItem
import com.syvobex.kinderparents.viewmodel.MessageApisViewModel
import io.reactivex.disposables.Disposable
import java.text.SimpleDateFormat
import org.joda.time.LocalDate

class MedicationHistory : Fragment(), OnRecyclerItemClick {


    private lateinit var medicationHistoryListAdapter: MedicationHistoryListAdapter
    /**
     * Backs the adapter, and onItemClick indexes it by adapter position, so it must hold items in
     * the order they are displayed.
     */
    private val historyListModel = ArrayList<SourceDataItem>()
    /**
     * Assigned in onViewCreated, so any fetch must run after the view exists.
     */
    lateinit var messageApiViewModel: MessageApisViewModel
    private var disposableData: Disposable? = null
    /**
     * Set only from the view model's call-running LiveData, through setCallRunning.
     */
    private var isCallRunning: Boolean = false

    fun setCallRunning(callRunning: Boolean) {
        isCallRunning = callRunning
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        listenHistoryData()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View =
        inflater.inflate(R.layout.fragment_medication_history, container, false)


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // Scoped to this fragment, so the view model lives as long as the fragment.
        messageApiViewModel = ViewModelProvider(this)[MessageApisViewModel::class.java]

        init()
    }

    private fun init() {
        ((activity as MainActivity).setToolBarTitle(getString(R.string.str_lbl_history)))

        apiGetMedicationHistory()

    }


    override fun onItemClick(view: View, position: Int, type: String) {

        // Only the "mediaPosition" click type opens a detail; the entry travels as JSON under that
        // same bundle key.
        if (type == "mediaPosition") {
            val bundle = Bundle()
            bundle.putString("mediaPosition", Gson().toJson(historyListModel[position]))
            addFragment(
                activity as AppCompatActivity,
                MedicationDetail(),
                R.id.flHome,
                true,
                false,
                bundle
            )
        }
    }

    override fun onResume() {
        super.onResume()
        if (isAdded && activity != null) {
            (activity as MainActivity).showActionIcon(View.GONE)
        }
    }

    private fun updateListData() {


        // With no entries nothing is rebuilt. The adapter was already notified of the clear in
        // apiGetMedicationHistory, so the list shows empty.
        if (historyListModel.size > 0) {
            var layoutManager =
                LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
            requireView().findViewById<RecyclerView>(R.id.rvChildPhotos).layoutManager =
                layoutManager

            medicationHistoryListAdapter = MedicationHistoryListAdapter(
                historyListModel,
                requireActivity(),
                this
            )
            requireView().findViewById<RecyclerView>(R.id.rvChildPhotos).adapter =
                medicationHistoryListAdapter
            // The adapter is rebuilt on every fetch, but the divider is added only once, so
            // repeated refreshes don't stack dividers.
            if (requireView().findViewById<RecyclerView>(R.id.rvChildPhotos).itemDecorationCount == 0) {
                requireView().findViewById<RecyclerView>(R.id.rvChildPhotos)
                    .addItemDecoration(
                        DividerItemDecoration(
                            requireView().findViewById<RecyclerView>(R.id.rvChildPhotos).context,
                            DividerItemDecoration.VERTICAL
                        )
                    )
            }

            medicationHistoryListAdapter.notifyDataSetChanged()
        }
    }

    private fun apiGetMedicationHistory() {


        // Every non-null emission updates isCallRunning. The running flag reaches showCustomDialog
        // only while the fragment is attached.
        messageApiViewModel.getCallRunning().observe(this) {

            if (it != null) {
                setCallRunning(it.isRunning)
                if (isAdded && activity != null) {
                    showCustomDialog(it.isRunning)
                }
            }

        }

        // Clearing first makes a refresh replace the entries instead of appending to them. The
        // adapter is told at once, so it never binds positions past the emptied list.
        historyListModel.clear()
        if (::medicationHistoryListAdapter.isInitialized) {
            medicationHistoryListAdapter.notifyDataSetChanged()
        }

        // Falls back to an empty string when no student id is stored.
        val studentId = PrefsHelper.getValue("studentId", "")

        var currentDate = getCurrentDate()


        messageApiViewModel.getMedicationHistory(studentId!!, "1", "100", currentDate).observe(this) {
            // The payload arrives as a JSON string. Without medicationDetails the list stays
            // empty, but updateListData still runs.
            if (it.success!!) {
                val gson = Gson()
                val data: Data = gson.fromJson(it.data, Data::class.java)
                if (data.medicationDetails != null) {
                    historyListModel.addAll(data.medicationDetails.sourceData!!)
                }

                updateListData()

            }
        }
    }

    /**
     * Joda's LocalDate prints ISO yyyy-MM-dd, which is reparsed and reformatted to MM/dd/yyyy. For
     * example, month 3, day 7 comes out as "03/07/" followed by the four-digit year.
     */
    private fun getCurrentDate(): String {
        val currentDate = LocalDate()
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
        val date = simpleDateFormat.parse(currentDate.toString())
        return SimpleDateFormat("MM/dd/yyyy").format(date!!)

    }

    /**
     * Stops RefreshHistoryData events from reaching this fragment once it is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        disposableData?.let {
            if (!it.isDisposed) {
                it.dispose()
            }

        }
    }

    private fun listenHistoryData() {
        disposableData = Bus.listen(
            Event.RefreshHistoryData::class.java
        ).subscribe {
            // Only a true payload triggers a refetch; false events are ignored.
            if (it.data) {
                apiGetMedicationHistory()
            }
        }
    }

}
