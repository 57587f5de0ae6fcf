/*
 * Lets a parent send a vacation request for one or more children. The request has a start date and
 * an end date chosen in date pickers, a required reason, and a horizontal list of selectable
 * students. Students come from the shared home view model and are flattened into a
 * StudentSelectableAdapter. On submit the form is validated, the adapter's selection becomes a
 * JSON array of student IDs, and the data is posted through MessageApisViewModel. View-model
 * LiveData drives the busy indicator and the info dialogs, and the isGoBack flag decides whether
 * dismissing an OK dialog also leaves the screen.
 */
package com.syvobex.kinderparents.activity.Message

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.syvobex.kinderparents.R
import com.syvobex.kinderparents.activity.MainActivity
import com.syvobex.kinderparents.adapter.SelectableViewHolder
import com.syvobex.kinderparents.adapter.StudentSelectableAdapter
import com.syvobex.kinderparents.extension.getPref
import com.syvobex.kinderparents.extension.hideKeyboard
import com.syvobex.kinderparents.extension.markRequired
import com.syvobex.kinderparents.extension.setAnimatedOnClickListener
import com.syvobex.kinderparents.extension.showCustomDialog
import com.syvobex.kinderparents.helper.DialogBuilder
import com.syvobex.kinderparents.helper.Logger
import com.syvobex.kinderparents.listener.DialogBntClickListener
import com.syvobex.kinderparents.model.home.FamilyWiseDetail
import com.syvobex.kinderparents.model.home.StudentsItem
import com.syvobex.kinderparents.utils.Utils
import com.syvobex.kinderparents.viewmodel.MessageApisViewModel
import kotlinx.android.synthetic.main.activity_vacation.*
import org.json.JSONArray
import java.util.Calendar

/**
 * Handles its own button and field clicks, and is passed to the student adapter as its
 * item-selection listener.
 */
class VacationRequestActivity : AppCompatActivity(), View.OnClickListener,
    SelectableViewHolder.OnItemSelectedListener {
    lateinit var messageApiViewModel: MessageApisViewModel
    /**
     * Holds the latest running flag pushed by the view model through setCallRunning.
     */
    private var isCallRunning: Boolean = false
    /**
     * Holds the picked date text in the same month-day-year form shown in the fields;
     * apiCallSubmit reads the edit texts instead.
     */
    private var startDate: String = " "
    private var endDate: String = " "
    /**
     * When true, pressing OK on the next info dialog also navigates back. It follows the running
     * flag and is forced true after a successful post.
     */
    var isGoBack = false
    /**
     * The picked start and end days, compared on submit; the start also bounds the end picker.
     * Both begin at the moment the activity was created.
     */
    private var calStartDate = Calendar.getInstance()
    private var calEndDate = Calendar.getInstance()
    lateinit var studentSelectableAdapter: StudentSelectableAdapter
     override fun onCreate(savedInstanceState: Bundle?) {
         super.onCreate(savedInstanceState)
         setContentView(R.layout.activity_vacation)
         setSupportActionBar(toolbar)
         supportActionBar?.title =
             getString(R.string.str_vacation_for, getPref(this, "kidName", " "))
         supportActionBar?.setDisplayHomeAsUpEnabled(true)
         // The ViewModel must exist before init, because init registers observers on it.
         messageApiViewModel = ViewModelProvider(this).get(MessageApisViewModel::class.java)
         init()
     }
    /**
     * The toolbar up arrow takes the same back path as the Cancel button.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
    /**
     * Observers are attached before student data is requested, so a busy state or dialog event
     * raised by the view model during setup is not missed.
     */
    private fun init() {
        edtStartDate.setOnClickListener(this)
        edtEndDate.setOnClickListener(this)
        btnCancel.setAnimatedOnClickListener(this)
        btnSubmit.setAnimatedOnClickListener(this)
        tvStartDate.markRequired()
        tvEndDate.markRequired()
        tvDropOffComment.markRequired()
        setUpObservation()
        getStudentData()
    }
    override fun onClick(view: View?) {
        // The keyboard is dismissed before any picker, dialog or navigation happens.
        hideKeyboard()
        when (view?.id) {
            R.id.btnSubmit -> {
                apiCallSubmit()
            }
            R.id.btnCancel -> {
                onBackPressed()
            }
            R.id.edtStartDate -> {
                showStartDatePicker(edtStartDate)
            }
            R.id.edtEndDate -> {
                showEndDatePicker(edtEndDate)
            }
        }
    }

    fun setUpObservation() {
        // A running update toggles the shared busy dialog and copies the flag into isCallRunning
        // and isGoBack.
        messageApiViewModel.getCallRunning().observe(this, Observer { callRunning ->
            if (callRunning != null) {
                setCallRunning(callRunning.isRunning)
                isGoBack = callRunning.isRunning
                showCustomDialog(this, callRunning.isRunning)
            }
        })
        messageApiViewModel.getDialog().observe(this, Observer {
            if (it.show) {
                showOkAlertDialog(
                    it.title,
                    it.msg,
                    it.titleColor,
                    it.btnColor
                )
                // Clearing show keeps the same event from popping up again when LiveData
                // redelivers its last value to a new observer, for example after recreation.
                it.show = false
            }
        })
    }
    fun setCallRunning(isCallRunning: Boolean) {
        this.isCallRunning = isCallRunning
    }
    /**
     * Checks the fields in a fixed order and shows only the first failing check as a dialog. Wrong
     * date order comes first, then an empty reason, then no student selected. The request is
     * posted only when all of them pass.
     */
    private fun apiCallSubmit() {
        val startDate = edtStartDate.text.toString()
        val endDate = edtEndDate.text.toString()
        val edtReason = edtReason.text.toString()
        var isError = false

        // both fields are validated so each one shows its own error
        val isStartDateValid =
            Utils.isNotEmpty(edtStartDate, getString(R.string.str_err_msg_please_enter_vacation_start_date))
        val isEndDateValid =
            Utils.isNotEmpty(edtEndDate, getString(R.string.str_err_msg_please_enter_vacation_end_Date))

        // The adapter is created only after home data with a profile arrives, so isInitialized
        // keeps an early tap from failing on it.
        val isStudentsSelected = this::studentSelectableAdapter.isInitialized &&
                studentSelectableAdapter.selectedItems.size > 0
        // The Calendars are compared with their time of day included, and equal values count as
        // invalid. A start and end on the same day is normally rejected, because calStartDate
        // carries the clock time at which its picker was opened.
        if (isStartDateValid && isEndDateValid && calStartDate.time.compareTo(calEndDate.time) >= 0) {
            showOkAlertDialog(
                getString(R.string.dialog_title_info), getString(R.string.str_end_date_greater),
                R.color.title_blue, R.color.title_orange
            )
        } else if (this.edtReason.text == null ||
            TextUtils.isEmpty(this.edtReason.text.toString().trim())) {
                showOkAlertDialog(
                    getString(R.string.dialog_title_info), getString(R.string.str_stop_medication_reason),
                    R.color.title_blue, R.color.title_orange
                )
        } else if (!isStudentsSelected) {
                showOkAlertDialog(
                    getString(R.string.dialog_title_info), getString(R.string.str_select_student_err),
                    R.color.title_blue, R.color.title_orange
                )
        } else {
            // This is the only place isError can become true. It is reached once every check above
            // has passed, and it is what lets the request be sent.
            isError = isStartDateValid && isEndDateValid
        }

        if(isError) {
            val ids = createStudentIdsRequest()
            // ids is never null as built, so this only guards the signature.
            if(ids != null) {
                messageApiViewModel.postVacationRequest(ids, startDate, endDate, edtReason)
                    .observe(this@VacationRequestActivity, Observer {
                        // Only a successful response sets isGoBack, so the OK press on this dialog
                        // closes the screen; any other response shows nothing here.
                        if(it.success == true) {
                            isGoBack = true
                            showOkAlertDialog(
                                getString(R.string.dialog_title_info),
                                getString(R.string.str_msg_vacation_submit_successfully),
                                R.color.title_blue, R.color.title_orange
                            )
                        }
                    })
            }
        }
    }
    /**
     * Builds a non-cancellable one-button dialog, so OK is the only way out and the only place the
     * isGoBack navigation can run.
     */
    private fun showOkAlertDialog(title: String?, message: String?, titleColor: Int, btnColor: Int) {
        DialogBuilder(this)
            .setTitle(title = title)
            .setMessage(message = message)
            .setCustomPositiveBtn(
                R.string.btn_ok,
                object : DialogBntClickListener {
                    override fun onSubmitClicked(email: String, dialog: AlertDialog) {
                        // The dialog is dismissed whether or not the activity is going back.
                        if (isGoBack) {
                            clickBack()
                        }
                        dialog.dismiss()
                    }

                    override fun onCancelClicked(source: String, dialog: AlertDialog) {
                        super.onCancelClicked(source, dialog)
                    }
                })
            .setTitleColor(titleColor)
            .setPosBtnColor(btnColor)
            .setCancellable(false)
            .createCustomOkAlert()
            .show()
    }

    private fun clickBack() {
        // The flag is reset first so later dialogs do not navigate again.
        isGoBack = false
        onBackPressed()
    }
    private fun showStartDatePicker(editText: AppCompatEditText) {
        // The picker starts on today and minDate forbids past start dates; calStartDate changes
        // only when a date is picked.
        val now = Calendar.getInstance()
        // The picker opens on today whatever start date was picked before.
        val datePickerDialog = DatePickerDialog(
            this, { view, year, monthOfYear, dayOfMonth ->
                calStartDate = now
                calStartDate.set(Calendar.YEAR, year)
                calStartDate.set(Calendar.MONTH, monthOfYear)
                calStartDate.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                // For example, monthOfYear 2 and dayOfMonth 7 give "03-07-" followed by the year,
                // because the picker's month is zero-based.
                val month = String.format("%02d", (monthOfYear + 1))
                val day = String.format("%02d", (dayOfMonth))
                val date = "$month-$day-$year"
                editText.setText(date)
                startDate = date
            }, now.get(Calendar.YEAR), now.get(Calendar.MONTH),
            now.get(Calendar.DAY_OF_MONTH)
        )
        // Today is the earliest selectable start day.
        datePickerDialog.datePicker.minDate = now.timeInMillis
        datePickerDialog.show()
        val positiveButton = datePickerDialog.getButton(DialogInterface.BUTTON_POSITIVE)
        positiveButton.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark))
        val negativeButton = datePickerDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
        negativeButton.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark))
    }
    private fun showEndDatePicker(editText: AppCompatEditText) {
        // The picker opens on the last picked end day, or on today if none was picked.
        val datePickerDialog = DatePickerDialog(
            this, { view, year, monthOfYear, dayOfMonth ->
                calEndDate.set(Calendar.YEAR, year)
                calEndDate.set(Calendar.MONTH, monthOfYear)
                calEndDate.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                val month = String.format("%02d", (monthOfYear + 1))
                val day = String.format("%02d", (dayOfMonth))
                val date = "$month-$day-$year"
                editText.setText(date)
                endDate = date
            }, calEndDate.get(Calendar.YEAR), calEndDate.get(Calendar.MONTH),
            calEndDate.get(Calendar.DAY_OF_MONTH)
        )
        // Days before the current start cannot be picked. If the start is changed later, the order
        // check on submit catches an end that now comes before it.
        datePickerDialog.datePicker.minDate = calStartDate.timeInMillis
        datePickerDialog.show()
        val positiveButton = datePickerDialog.getButton(DialogInterface.BUTTON_POSITIVE)
        positiveButton.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark))
        val negativeButton = datePickerDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
        negativeButton.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark))
    }

    private fun getStudentData() {
        // Runs on every emission of the home data, so the student list is rebuilt whenever that
        // data changes.
        MainActivity.homeViewModel.getHomeData().observe(this){
            Logger.d("data updated****")
            it?.let {
                val data = it.profile

                if (data != null) {
                    val gson = Gson();
                    // familyWiseDetail is a JSON string parsed into FamilyWiseDetail objects. The
                    // !! throws if it is null while a profile is present.
                    val familyWiseDetails = gson.fromJson(
                        it.familyWiseDetail!!,
                        Array<FamilyWiseDetail>::class.java
                    )
                    val listAllStudents: List<FamilyWiseDetail> = familyWiseDetails.toList()
                    val arrayList: ArrayList<FamilyWiseDetail> = ArrayList(listAllStudents)
                    var listDriverOfChildren: ArrayList<StudentsItem> = arrayListOf()
                    if (arrayList.isNotEmpty()) {
                        // Families with a null students list are skipped, and null entries inside
                        // a list are dropped.
                        arrayList.forEach { it1 ->
                            if (it1.students != null) {
                                listDriverOfChildren.addAll(it1.students.filterNotNull())
                            }
                        }
                    }
                    // students with enrollment status 2 are left out
                    listDriverOfChildren =
                        listDriverOfChildren.filter { studentsItem -> !(studentsItem.studentDetail?.enrollmentStatusId == 2) } as ArrayList<StudentsItem>
                    // Each emission creates a fresh adapter, so selectedItems from then on are
                    // read from the new instance.
                    studentSelectableAdapter =
                        StudentSelectableAdapter(this, this, listDriverOfChildren, true)
                    setRecycler()
                }
            }
        }
    }

    private fun setRecycler() {
        rvChildPhotos.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rvChildPhotos.adapter = studentSelectableAdapter
    }

    /**
     * Three selected students where one lacks a studentDetail or studentId give an array of two
     * IDs. The result can be empty while the selection is not.
     */
    private fun createStudentIdsRequest(): JSONArray? {
        val ids = JSONArray()
        for (item in studentSelectableAdapter.selectedItems) {
            item.studentDetail?.studentId?.let { ids.put(it) }
            Logger.e("STUDENT IDS's : $item")
        }
        return ids
    }

    /**
     * Left empty because the selection is read from the adapter only when the form is submitted.
     */
    override fun onItemSelected(item: StudentsItem?) {
    }
}
