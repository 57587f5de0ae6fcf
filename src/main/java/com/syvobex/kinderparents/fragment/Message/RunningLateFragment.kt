/*
 * Lets a parent report that selected students will be late by a chosen number of minutes, with an
 * optional comment. Once the view exists it fills the minutes spinner, wires the cancel and submit
 * buttons, and observes the shared home data on MainActivity to build a horizontal list of
 * selectable students. Submit checks that a student is selected, then posts the minutes, comment
 * and student ids through the view model and observes the result and any dialog events it emits. A
 * successful post resets the form and shows a confirmation whose OK button, like cancel, navigates
 * back.
 */
package com.syvobex.kinderparents.fragment.Message

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Spinner
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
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
import com.syvobex.kinderparents.extension.setAnimatedOnClickListener
import com.syvobex.kinderparents.extension.showCustomDialog
import com.syvobex.kinderparents.helper.DialogBuilder
import com.syvobex.kinderparents.helper.Logger
import com.syvobex.kinderparents.listener.DialogBntClickListener
import com.syvobex.kinderparents.model.home.FamilyWiseDetail
import com.syvobex.kinderparents.model.home.StudentsItem
import com.syvobex.kinderparents.viewmodel.MessageApisViewModel
import org.json.JSONArray
import java.util.ArrayList

class RunningLateFragment : Fragment(), View.OnClickListener, SelectableViewHolder.OnItemSelectedListener {
    lateinit var messageApiViewModel: MessageApisViewModel
    private lateinit var mView: View
    lateinit var studentSelectableAdapter: StudentSelectableAdapter
    /**
     * Mirrors the latest isRunning value delivered by getCallRunning while a submit is being
     * observed.
     */
    var isCallRunning = false
    /**
     * The spinner shows these values in this order, so its selected position indexes straight into
     * this array; position 2 gives "30".
     */
    private val arrMinutes =
        arrayOf("10",
            "20",
            "30",
            "40",
            "50",
            "60"
        )

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_running_late, container, false)
        return mView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Scoped to this fragment, so the view model lives as long as the fragment and not as long
        // as the activity.
        messageApiViewModel = ViewModelProvider(this).get(MessageApisViewModel::class.java)
        init()
    }

    override fun onResume() {
        super.onResume()
        // Casts to MainActivity, so the fragment assumes it is always hosted there.
        if (isAdded && activity != null) {
            (requireActivity() as MainActivity).setBackButton(true)
            (requireActivity() as MainActivity).showActionIcon(View.GONE)
        }
    }

    /**
     * The spinner and buttons are set up before the student list, which fills in later when the
     * home data emits.
     */
    private fun init() {
        (requireActivity() as MainActivity).setToolBarTitle(getString(R.string.str_running_late))

        setData()

        requireView().findViewById<MaterialButton>(R.id.btnCancel).setAnimatedOnClickListener(this)
        requireView().findViewById<MaterialButton>(R.id.btnSubmit).setAnimatedOnClickListener(this)

        getStudentData()
    }

    private fun setData() {
        if (activity != null) {
            // mView is assigned in onCreateView, which runs before onViewCreated calls this.
            val spin = mView.findViewById<Spinner>(R.id.spinnerMinutes)
            spin?.adapter =
                ArrayAdapter<String>(
                    requireActivity(),
                    android.R.layout.simple_spinner_item,
                    arrMinutes
                )
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnCancel -> {
                (requireActivity() as AppCompatActivity).hideKeyboard()
                clickBack()
            }
            R.id.btnSubmit -> {
                (requireActivity() as AppCompatActivity).hideKeyboard()
                apiCallSubmit()
            }
        }
    }

    private fun apiCallSubmit() {
        // Clearing earlier observers first stops each repeated submit from adding another observer
        // that would show the progress dialog again.
        messageApiViewModel.getCallRunning().removeObservers(this)
        messageApiViewModel.getCallRunning().observe(this) {
            if (it != null) {
                isCallRunning = it.isRunning
                if (isAdded && activity != null) {
                    showCustomDialog(it.isRunning)
                }
            }
        }

        // No student selected (or list not loaded yet) means the request is invalid
        val isValid = !this::studentSelectableAdapter.isInitialized ||
                studentSelectableAdapter.selectedItems.size <= 0
        // isValid is true when the request is invalid. This alert passes needToClose = false, so
        // OK only dismisses it and the user stays on the form.
        if (isValid) {
            showOkAlertDialog(
                getString(R.string.dialog_title_info),
                getString(R.string.str_select_student_err),
                R.color.title_blue,
                R.color.title_orange,
                false
            )
        }

        if (!isValid) {
            // Maps the spinner position back to its text; for example, the fourth entry sends "40"
            // minutes.
            val minuteLate =
                arrMinutes[requireView().findViewById<Spinner>(R.id.spinnerMinutes).selectedItemPosition]

            val updatedMsg =
                requireView().findViewById<AppCompatEditText>(R.id.edtComment).text.toString()

            val studentIds = createStudentIdsRequest()

            // The first argument is the literal string "true", and the minutes are sent as text.
            messageApiViewModel.postRunningLate("true", minuteLate, updatedMsg, studentIds)
                .observe(this, Observer {
                    // Comparing with true also treats a null success as a failure.
                    if (it.success == true) {
                        requireView().findViewById<Spinner>(R.id.spinnerMinutes)
                            .setSelection(0)
                        requireView().findViewById<AppCompatEditText>(R.id.edtComment).setText("")
                        showOkAlertDialog(
                            getString(R.string.dialog_title_info),
                            getString(R.string.str_running_late_submitted),
                            R.color.title_blue,
                            R.color.title_orange
                        )
                    }
                })

            // Earlier observers are cleared before observing again, so each dialog event is
            // handled by one observer.
            messageApiViewModel.getDialog().removeObservers(this)
            messageApiViewModel.getDialog().observe(this, Observer {
                if (it.show) {
                    showOkAlertDialog(it.title, it.msg, it.titleColor, it.btnColor)
                    // Marks the event as consumed, so a later re-delivery of the same value does
                    // not show the dialog a second time.
                    it.show = false
                }
            })
        }
    }

    /**
     * With the defaults, pressing OK also calls clickBack. The success confirmation relies on this
     * default, so acknowledging it leaves the screen.
     */
    private fun showOkAlertDialog(
        title: String,
        message: String,
        squishTitleColor: Int = R.color.title_red,
        squishBtnColor: Int = R.color.btn_green,
        needToClose: Boolean = true
    ) {
        // The dialog cannot be cancelled, so the user can only close it with OK, which runs the
        // needToClose check.
        DialogBuilder(requireActivity() as AppCompatActivity)
            .setTitle(title = title)
            .setMessage(message = message)
            .setCustomPositiveBtn(R.string.btn_ok, object : DialogBntClickListener {
                override fun onSubmitClicked(email: String, dialog: AlertDialog) {
                    if (needToClose) {
                        clickBack()
                    }
                    dialog.dismiss()
                }
            })
            .setTitleColor(squishTitleColor)
            .setPosBtnColor(squishBtnColor)
            .setCancellable(false)
            .createCustomOkAlert()
            .show()
    }

    fun clickBack() {
        activity?.onBackPressed()
    }

    private fun getStudentData() {
        // Tied to the view lifecycle. Each emission builds a new adapter, so any selection held in
        // the previous adapter's selectedItems is replaced.
        MainActivity.homeViewModel.getHomeData().observe(viewLifecycleOwner) {
            Logger.d("data updated****")
            if (it != null && it.profile != null) {
                val gson = Gson()
                // familyWiseDetail holds a JSON array in text form. The !! throws if it is null
                // even when profile is present.
                val wiseDetails =
                    gson.fromJson(it.familyWiseDetail!!, Array<FamilyWiseDetail>::class.java)
                        .toList()
                val familyWiseDetails = ArrayList<FamilyWiseDetail>(wiseDetails)
                val studentList = ArrayList<StudentsItem>()
                // Flattens the students of every family into one list, dropping null entries.
                if (familyWiseDetails.size > 0) {
                    for (i in familyWiseDetails) {
                        if (i.students != null) {
                            studentList.addAll(i.students.filterNotNull())
                        }
                    }
                }
                val filterList = ArrayList<StudentsItem>()
                for (i in studentList) {
                    val enrollmentStatusId = i.studentDetail?.enrollmentStatusId
                    // Students with no studentDetail have a null status, which is not 2, so they
                    // stay in the list.
                    if (enrollmentStatusId != 2) {
                        filterList.add(i)
                    }
                }

                studentSelectableAdapter =
                    StudentSelectableAdapter(requireActivity(), this, filterList, true)
                setRecycler()
            }
        }
    }

    private fun setRecycler() {
        // The layout manager is set before the adapter, so the list scrolls horizontally from its
        // first layout.
        requireView().findViewById<RecyclerView>(R.id.rvChildPhotos).layoutManager =
            LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.rvChildPhotos).adapter =
            studentSelectableAdapter
    }

    private fun createStudentIdsRequest(): JSONArray {
        val items = JSONArray()
        // Only reached after the selection check, so the adapter is initialized and has at least
        // one selected item. Students without an id are skipped, so three selected students, one
        // of them without an id, produce a two-entry array.
        for (item in studentSelectableAdapter.selectedItems) {
            // One entry is added per selected student that has an id, in the order of selectedItems.
            item.studentDetail?.studentId?.let { items.put(it) }
            Logger.e("STUDENT IDS's : $item")
        }
        return items
    }

    /**
     * Left empty because the selection is read from the adapter's selectedItems only at submit
     * time.
     */
    override fun onItemSelected(item: StudentsItem?) {

    }

}
