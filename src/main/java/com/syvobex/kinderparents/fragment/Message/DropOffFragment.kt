/*
 * Lets a parent record drop-off notes for a child (last feeding time, last diaper change and a
 * free comment) and send them through MessageApisViewModel. When the view is created, the fragment
 * gets the view model, wires the two time fields and both buttons to onClick, and observes the
 * shared home data to build a horizontal list of selectable students. The time pickers keep a
 * 24-hour string in fields while showing a 12-hour time in the field. On submit, the code checks
 * that at least one note and a student are given, then posts; on success it clears the form and
 * sets isGoBack so the OK dialog navigates back.
 */
package com.syvobex.kinderparents.fragment.Message

import android.app.AlertDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.google.gson.Gson
import com.syvobex.kinderparents.R
import com.syvobex.kinderparents.activity.MainActivity
import com.syvobex.kinderparents.adapter.SelectableViewHolder
import com.syvobex.kinderparents.adapter.StudentSelectableAdapter
import com.syvobex.kinderparents.extension.hideKeyboard
import com.syvobex.kinderparents.extension.showCustomDialog
import com.syvobex.kinderparents.extension.setAnimatedOnClickListener
import com.syvobex.kinderparents.helper.DialogBuilder
import com.syvobex.kinderparents.helper.Logger
import com.syvobex.kinderparents.helper.PrefsHelper
import com.syvobex.kinderparents.listener.DialogBntClickListener
import com.syvobex.kinderparents.model.home.FamilyWiseDetail
import com.syvobex.kinderparents.model.home.StudentsItem
import com.syvobex.kinderparents.viewmodel.MessageApisViewModel
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

class DropOffFragment : Fragment(),View.OnClickListener,SelectableViewHolder.OnItemSelectedListener {


    /**
     * Both time fields hold the 24-hour "HH:mm" string that is posted, are set only by the time
     * picker, and are empty until a time is chosen or after a successful submit.
     */
    private var LastTimeFed:String=""
    private var LastTimeDiperChange:String=""
    /**
     * When true, pressing OK on the next alert calls clickBack; it is set true only after a
     * successful post and reset before other dialogs.
     */
    var  isGoBack:Boolean = false

    /**
     * Mirrors the latest isRunning value from the view model's call-running LiveData.
     */
    private var isCallRunning: Boolean = false

    /**
     * Assigned only once home data arrives, which is why apiCallSubmit checks isInitialized before
     * reading selections.
     */
    lateinit var studentSelectableAdapter: StudentSelectableAdapter
    lateinit var messageApiViewModel: MessageApisViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_drop_off_notes, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Scoped to this fragment, so the view model and its LiveData live as long as the fragment
        // does.
        messageApiViewModel = ViewModelProvider(this).get(MessageApisViewModel::class.java)
        init()
    }

    override fun onResume() {
        super.onResume()
        // The casts assume the host is MainActivity; the toolbar back button is re-enabled on
        // every resume.
        if (isAdded && activity != null) {
            (activity as MainActivity).setBackButton(true)
            (activity as MainActivity).showActionIcon(8)
        }
    }

    private fun init() {
        (activity as MainActivity).setToolBarTitle(getString(R.string.str_drop_notes))
        requireView().findViewById<AppCompatEditText>(R.id.edtDiperChange).setOnClickListener(this)
        requireView().findViewById<AppCompatEditText>(R.id.edtLastFed).setOnClickListener(this)
        val btnCancel = requireView().findViewById<MaterialButton>(R.id.btnCancel)
        btnCancel.setAnimatedOnClickListener(this)
        val btnSubmit = requireView().findViewById<MaterialButton>(R.id.btnSubmit)
        btnSubmit.setAnimatedOnClickListener(this)
        getStudentData()
    }

    override fun onClick(view: View?) {
        (activity as AppCompatActivity).hideKeyboard()
        when (view?.id) {
            R.id.edtDiperChange -> {
                val edtDiperChange =
                    requireView().findViewById<AppCompatEditText>(R.id.edtDiperChange)
                showTimePicker(edtDiperChange,true)
            }
            R.id.edtLastFed -> {
                val edtLastFed = requireView().findViewById<AppCompatEditText>(R.id.edtLastFed)
                showTimePicker(edtLastFed,false)
            }
            R.id.btnCancel -> {
                activity?.onBackPressed()
            }
            R.id.btnSubmit -> {
                apiCallSubmit()
            }
        }
    }



    private fun apiCallSubmit() {

        // Shows or hides the progress dialog for each running state, and clears isGoBack so an
        // alert shown meanwhile does not navigate back unless a success sets it again.
        messageApiViewModel.getCallRunning().observe(this) {
            if (it!=null) {
                isCallRunning = it.isRunning
                if (isAdded && activity != null) {
                    isGoBack=false
                    showCustomDialog(it.isRunning)
                }
            }
        }
        var isMandatoryDataIsFilled =false

        // At least one of the three notes must be non-empty; for example, a comment with both
        // times left unset still passes.
        if (LastTimeFed.length>0 || LastTimeDiperChange.length>0 || requireView().findViewById<AppCompatEditText>(R.id.edtDropOffComment).text.toString().length>0 ) {
            isMandatoryDataIsFilled= true
        }
        else
        {
            showOkAlertDialog(
                getString(R.string.dialog_title_info),
                getString(R.string.str_dropoff_notes_err),
                R.color.title_blue, R.color.title_orange
            )
        }

        if (isMandatoryDataIsFilled)
        {
            // An adapter that does not exist yet counts as no selection, so nothing is posted
            // before home data loads.
            if (!this::studentSelectableAdapter.isInitialized || studentSelectableAdapter.selectedItems.size<=0) {
                isMandatoryDataIsFilled= false
                showOkAlertDialog(
                    getString(R.string.dialog_title_info),
                    getString(R.string.str_select_student_err),
                    R.color.title_blue, R.color.title_orange
                )
            }
        }

        if (isMandatoryDataIsFilled)
        {
            var selectedChild: String? = null

            // Only the first selected student is posted; the else branch falls back to the
            // studentId stored in PrefsHelper.
            if (studentSelectableAdapter.selectedItems.size>0)
            {
                val stdObj = studentSelectableAdapter.selectedItems[0]
                selectedChild = stdObj.studentDetail?.studentId
            }

            else
            {
                selectedChild = PrefsHelper.getValue("studentId", "")
            }

            if (selectedChild != null) {
                val lastFedTime = LastTimeFed
                val diaperLastChange = LastTimeDiperChange
                val dropOffComment =
                    requireView().findViewById<AppCompatEditText>(R.id.edtDropOffComment).text.toString()
                val flag = "true"

                messageApiViewModel.postDropOff(
                    selectedChild,
                    lastFedTime,
                    diaperLastChange,
                    flag,
                    dropOffComment
                ).observe(this) {
                    // On success, the fields go back to the "--:--" placeholder and the stored
                    // times are cleared, so a second submit needs fresh input; isGoBack makes OK
                    // leave the screen.
                    if (it.success == true) {
                        requireView().findViewById<AppCompatEditText>(R.id.edtDiperChange).setText("--:--")
                        requireView().findViewById<AppCompatEditText>(R.id.edtLastFed).setText("--:--")
                        requireView().findViewById<AppCompatEditText>(R.id.edtDropOffComment)
                            .setText("")
                        LastTimeDiperChange = ""
                        LastTimeFed = ""

                        isGoBack=true
                        showOkAlertDialog(
                            getString(R.string.dialog_title_info),
                            getString(R.string.str_dropoff_notes_submitted),
                            R.color.title_blue, R.color.title_orange
                        )
                    }
                }

                // Shows info or error dialogs pushed by the view model; show is set false after
                // display so the same event is not shown again when observed anew.
                messageApiViewModel.getDialog().observe(this) {
                    if (it.show) {
                        isGoBack=false
                        showOkAlertDialog(it.title, it.msg, it.titleColor, it.btnColor)
                        it.show = false
                    }
                }
            }
        }
    }


    /**
     * The dialog cannot be cancelled, so OK is the only way to dismiss it and the only path to
     * clickBack.
     */
    private fun showOkAlertDialog(title: String, message: String, titleColor: Int, btnColor: Int) {
        DialogBuilder(activity as AppCompatActivity)
            .setTitle(title = title)
            .setMessage(message = message)
            .setCustomPositiveBtn(R.string.btn_ok,
                object : DialogBntClickListener {
                    override fun onSubmitClicked(email: String, dialog: AlertDialog) {
                        if (isGoBack)
                            clickBack()
                        dialog.dismiss()
                    }
                })
            .setTitleColor(titleColor)
            .setPosBtnColor(btnColor)
            .setCancellable(false)
            .createCustomOkAlert()
            .show()
    }

    /**
     * Resets the flag before navigating back, so later dialogs stay on screen.
     */
    private fun clickBack() {
        isGoBack=false
        activity?.onBackPressed()
    }

    /**
     * Opens at the current time in 12-hour mode; picking a time fills both the visible text and
     * the matching stored field chosen by isDiperChange.
     */
    private fun showTimePicker(editText: AppCompatEditText, isDiperChange:Boolean) {

        if (activity != null) {
            val calendar = Calendar.getInstance()
            val hour = calendar[Calendar.HOUR_OF_DAY]
            val minute = calendar[Calendar.MINUTE]

            val timePickerDialog = TimePickerDialog(
                activity,
                { _, hourOfDay, minuteOfHour ->

                    val formattedHour = String.format("%02d", hourOfDay)
                    val formattedMinute = String.format("%02d", minuteOfHour)
                    // Picking 14:05 gives timeString "14:05", which is what is stored and posted.
                    val timeString = "$formattedHour:$formattedMinute"

                    val inputFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
                    // Unpadded text such as "14:5" still parses with the "HH:mm" pattern, and it
                    // yields the same time as the padded string.
                    val inputTime = inputFormat.parse("$hourOfDay:$minuteOfHour")

                    val outputFormat = SimpleDateFormat("hh:mm a", Locale.getDefault())
                    // The same 14:05 is displayed as "02:05 PM" in an English locale, while the
                    // stored value stays "14:05".
                    val outputTime = outputFormat.format(inputTime)
                    editText.setText(outputTime)
                    if (isDiperChange) LastTimeDiperChange = timeString else LastTimeFed = timeString

                 },
                hour, minute, false
            )

            // The dialog buttons exist only after show(), so the colours are applied afterwards.
            timePickerDialog.show()
            timePickerDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setTextColor(ContextCompat.getColor(requireActivity(), R.color.colorPrimaryDark))
            timePickerDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                .setTextColor(ContextCompat.getColor(requireActivity(), R.color.colorPrimaryDark))
        }
    }

    /**
     * Every emission of the home data rebuilds the adapter and resets the recycler, which drops
     * any current selection.
     */
    private fun getStudentData() {

        MainActivity.homeViewModel.getHomeData().observe(this) {
            Logger.d("data updated****")
            if (it?.profile != null) {
                val gson = Gson()
                val familyWiseDetails =
                    gson.fromJson(it.familyWiseDetail!!, Array<FamilyWiseDetail>::class.java).toList()
                val detailList = ArrayList(familyWiseDetails)

                val students: ArrayList<StudentsItem> = ArrayList()
                if (detailList.size>0) {
                    // Flattens the students of every family detail into one list, skipping null
                    // lists and null entries.
                    for (item in detailList) {
                        if (item.students!=null)
                            students.addAll(item.students!!.filterNotNull())
                    }
                }

            // Filter out students with enrollmentStatusId == 2
                val filteredStudents = students.filter {
                    // Students without a studentDetail are kept, since null is not equal to 2.
                    it.studentDetail?.enrollmentStatusId != 2
                } as ArrayList<StudentsItem>

                studentSelectableAdapter = StudentSelectableAdapter(
                    requireActivity(), this,filteredStudents,false)
                setRecycler()

                // The title search runs over the unfiltered list, so a stored student with status
                // 2 still sets the title.
                val selectedChild = students.find { it.studentDetail?.studentId == PrefsHelper.getValue("studentId", "") }

                if (selectedChild != null) {
                    (activity as MainActivity).setToolBarTitle(getString(R.string.str_drop_notes) +" - "+selectedChild.studentDetail?.firstName)
                }
            }
        }
    }

    private fun setRecycler() {
        // Lays the student photos out in a single horizontal row.
        val layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.rvChildPhotos).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.rvChildPhotos).adapter = studentSelectableAdapter
    }


    /**
     * Each tap retitles the toolbar with the tapped student's first name.
     */
    override fun onItemSelected(item: StudentsItem?) {
        (activity as MainActivity).setToolBarTitle(getString(R.string.str_drop_notes)+" - "+(item?.studentDetail?.firstName))
    }

}
