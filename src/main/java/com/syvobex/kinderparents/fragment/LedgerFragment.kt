/*
 * Shows a list of ledger transactions for a date range picked with two date fields, starting with
 * the last month. When the view is created, the fields get today and the same day one month
 * earlier in MM/dd/yyyy, and a fetch runs through the view model. Tapping either field opens a
 * date picker. Choosing a date rewrites that field and fetches again when the other field is
 * filled. Each successful response is parsed with Gson, and its rows replace the contents of the
 * one list the adapter was built on.
 */
package com.syvobex.kinderparents.fragment

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.syvobex.kinderparents.R
import com.syvobex.kinderparents.adapter.LedgerAdapter
import com.syvobex.kinderparents.model.Profile.Ledger.Data
import com.syvobex.kinderparents.model.Profile.Ledger.SourceData
import com.syvobex.kinderparents.viewmodel.ProfileApisViewModel
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class LedgerFragment : Fragment(), View.OnClickListener {

    private lateinit var profileApisViewModel: ProfileApisViewModel
    /**
     * Created once in onCreateView and passed to the adapter. Later fetches change its contents
     * instead of assigning a new list, so the adapter keeps showing the current rows.
     */
    lateinit var listLedgerTransaction: ArrayList<SourceData>
    lateinit var ledgerRecyclerView: RecyclerView
    lateinit var ledgerAdapter: LedgerAdapter
    lateinit var tvFromDate: TextView
    lateinit var tvToDate: TextView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = LayoutInflater.from(context).inflate(R.layout.fragment_ledger, container, false)

        // Both fields must be found before setDefaultDataBasedOnCurrentDate runs, because it
        // writes into them.
        tvFromDate = view.findViewById(R.id.et_start_date_picker)
        tvToDate = view.findViewById(R.id.et_end_date_picker)
        tvFromDate.setOnClickListener(this)
        tvToDate.setOnClickListener(this)

        listLedgerTransaction = ArrayList()
        ledgerRecyclerView = view.findViewById(R.id.rv_ledger_transaction)

        // Scoped to this fragment, not to the hosting activity.
        profileApisViewModel = ViewModelProvider(this).get(ProfileApisViewModel::class.java)

        // The adapter is only created when a context is present. It has to exist before the
        // default fetch below, because that fetch's observer calls notifyDataSetChanged on it.
        context?.let { it ->
            ledgerAdapter = LedgerAdapter(it, listLedgerTransaction)
            val layoutManager = LinearLayoutManager(it)
            ledgerRecyclerView.layoutManager = layoutManager

            ledgerRecyclerView.adapter = ledgerAdapter
        }
        setDefaultDataBasedOnCurrentDate()
        return view
    }

    private fun setDefaultDataBasedOnCurrentDate() {
        val c = Calendar.getInstance()
        println("Current time => $c")
        // Both pickers format and parse with this same pattern and locale, so text written here
        // can be parsed back into a date there.
        val df = SimpleDateFormat("MM/dd/yyyy", Locale.US)
        val endDate = df.format(c.time)
        //Current date loaded in to view
        tvToDate.text = String.format(endDate, c.time)
        // Calendar clamps the day when it moves back a month. A 31st becomes the last day of a
        // shorter previous month.
        c.add(Calendar.MONTH, -1)
        val startDate = df.format(c.time)
        //load a month prior before the current date
        tvFromDate.text = String.format(startDate, c.time)

        // Both fields were just filled, so in practice this check always passes and the default
        // range is fetched.
        if(!tvToDate.text.isNullOrBlank() && !tvFromDate.text.isNullOrBlank()) {
            fetchLedgerTransaction(tvFromDate.text.toString(), tvToDate.text.toString())
        }
    }

    /**
     * Each call registers another observer tied to the view's lifecycle, so results stop arriving
     * once the view is destroyed.
     */
    fun fetchLedgerTransaction(fromDate: String,  toDate: String) {
        profileApisViewModel.getLedgerTransactionDetails(fromDate,  toDate)
            .observe(viewLifecycleOwner, { webResponseModel ->
                if (webResponseModel != null && webResponseModel.success == true) {
                    val response = Gson().fromJson(webResponseModel!!.data, Data::class.java)
                    // A new range replaces the rows in the same list the adapter holds, so
                    // notifying afterwards redraws them.
                    listLedgerTransaction.clear()
                    listLedgerTransaction.addAll(response.sourceData)

                    //update adapter
                    ledgerAdapter.notifyDataSetChanged()
                }
            })
    }

    /**
     * Clicks from any other view fall through and do nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.et_start_date_picker, -> {
                openStartDatePicker()
            }

            R.id.et_end_date_picker -> {
                openEndDatePicker()
            }
        }
    }

    private fun openStartDatePicker() {
        // The picker opens on today's date, not on the date already in the field. The listener
        // writes the chosen day into this same calendar, so its time of day stays at the moment
        // the picker was opened.
        val myCalendar = Calendar.getInstance()
        val dateFormatLarge = SimpleDateFormat("MM/dd/yyyy", Locale.US)
        val startDatepickerDialog = activity as AppCompatActivity?
        val dateStartDatePickerListener = DatePickerDialog.OnDateSetListener {datePicker, year, month, day ->
            myCalendar.set(Calendar.YEAR, year)
            myCalendar.set(Calendar.MONTH, month)
            myCalendar.set(Calendar.DAY_OF_MONTH, day)
            tvFromDate.text = dateFormatLarge.format(myCalendar.time)

            if(!tvToDate.text.isNullOrBlank()) {
                fetchLedgerTransaction(tvFromDate.text.toString(), tvToDate.text.toString())
            }
        }
        val startDatePicker : DatePickerDialog = DatePickerDialog(
            startDatepickerDialog!!,
            dateStartDatePickerListener,
            myCalendar.get(Calendar.YEAR),
            myCalendar.get(Calendar.MONTH),
            myCalendar.get(Calendar.DAY_OF_MONTH)
        )
        startDatePicker.show()
        // Start dates after today or after the to-date cannot be picked; this runs after show()
        // but still limits the open picker.
        var maxTime = System.currentTimeMillis()
        if(!tvToDate.text.isNullOrBlank()) {
            try {
                // Parsing gives midnight at the start of the to-date. minOf keeps whichever of
                // that and now is earlier. If parsing fails, only today bounds the picker.
                maxTime = minOf(maxTime, dateFormatLarge.parse(tvToDate.text.toString()).time)
            } catch (e: ParseException) {
                e.printStackTrace()
            }
        }
        startDatePicker.datePicker.maxDate = maxTime
        // Dialog buttons only exist after show(), so the colouring has to come after it.
        startDatePicker.getButton(AlertDialog.BUTTON_POSITIVE)
            .setTextColor(ContextCompat.getColor(requireActivity(), R.color.colorPrimaryDark))
        startDatePicker.getButton(AlertDialog.BUTTON_NEGATIVE)
            .setTextColor(ContextCompat.getColor(requireActivity(),R.color.colorPrimaryDark))
    }

    private fun openEndDatePicker() {
        val myCalendar = Calendar.getInstance()
        val dateFormatLarge = SimpleDateFormat("MM/dd/yyyy", Locale.US)
        val endDatepickerDialog = activity as AppCompatActivity?
        val dateEndDatePickerListener = DatePickerDialog.OnDateSetListener {datePicker, year, month, day ->
            myCalendar.set(Calendar.YEAR, year)
            myCalendar.set(Calendar.MONTH, month)
            myCalendar.set(Calendar.DAY_OF_MONTH, day)
            tvToDate.text = dateFormatLarge.format(myCalendar.time)

            if(!tvFromDate.text.isNullOrBlank()) {
                fetchLedgerTransaction(tvFromDate.text.toString(), tvToDate.text.toString())
            }
        }

        val endDatePicker : DatePickerDialog =
            DatePickerDialog(
                endDatepickerDialog!!, dateEndDatePickerListener,
                myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH)
            )

        // With no from-date there is no lower bound, and only future days are blocked.
        if(tvFromDate.text.isNullOrBlank()) {
            //set here maxDate as current date.
            endDatePicker.datePicker.maxDate = System.currentTimeMillis()
        } else {
            //set minimum date in calender
            try {
                val fromDate = dateFormatLarge.parse(tvFromDate.text.toString())
                var time = fromDate.time
                println("Date in milli :: $time")
                // The parsed from-date is at 00:00:00, so subtracting 1000 ms puts the bound at
                // 23:59:59 on the previous day.
                endDatePicker.datePicker.minDate = time - 1000 //make sure you can select that date also
                //set here maxDate as current date.
                endDatePicker.datePicker.maxDate = System.currentTimeMillis()
            } catch (e: ParseException) {
                // A parse failure skips both assignments in the try, so the picker opens with no
                // bounds at all.
                e.printStackTrace()
            }
        }
        // Unlike the start picker, both bounds here are set before the dialog is shown.
        endDatePicker.show()
        endDatePicker.getButton(AlertDialog.BUTTON_POSITIVE)
            .setTextColor(ContextCompat.getColor(requireActivity(), R.color.colorPrimaryDark))
        endDatePicker.getButton(AlertDialog.BUTTON_NEGATIVE)
            .setTextColor(ContextCompat.getColor(requireActivity(),R.color.colorPrimaryDark))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
