/*
 * Builds a screen where the user writes a subject and message, picks one or more students, and
 * posts it through MessageApisViewModel. The students come from the home data held by
 * MainActivity's shared homeViewModel. That data is parsed from a JSON string of family details
 * and shown in a horizontal selectable list. Submitting checks both text fields and the selection,
 * then observes the post result, the view model's running state and its dialog events. The
 * isGoBack flag, set by those observers, decides whether closing the OK dialog also publishes a
 * refresh event and leaves the screen.
 */
package com.syvobex.kinderparents.fragment

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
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
import com.syvobex.kinderparents.eventbus.Bus
import com.syvobex.kinderparents.eventbus.Event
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
import org.json.JSONArray

class NewCommunicationFragment : Fragment(), View.OnClickListener, SelectableViewHolder.OnItemSelectedListener {
    /**
     * Set true by any running-state update, successful post or view-model dialog. It is read when
     * OK is pressed and cleared in clickBack.
     */
    var isGoBack = false
    /**
     * Mirrors the latest running state from the view model; it is only written in this class.
     */
    var isCallRunning = false
    lateinit var messageApiViewModel : MessageApisViewModel
    lateinit var studentSelectableAdapter : StudentSelectableAdapter
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_new_communication, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        messageApiViewModel = ViewModelProvider(this)[MessageApisViewModel::class.java]
        // Runs from onViewCreated, so every requireView call inside init and its callees has a
        // view to find.
        init()
    }

    private fun init() {
        // set the app bar
        (activity as MainActivity).setToolBarTitle(getString(R.string.str_new_message))

        // set listener to button views //
        requireView().findViewById<MaterialButton>(R.id.btnCancel).setAnimatedOnClickListener(this)
        requireView().findViewById<MaterialButton>(R.id.btnSubmit).setAnimatedOnClickListener(this)

        // add star to label
        requireView().findViewById<AppCompatTextView>(R.id.tvSubject).markRequired()
        requireView().findViewById<AppCompatTextView>(R.id.tvMessageBox).markRequired()

        // Observed with the fragment itself as lifecycle owner, so the list rebuilds whenever home
        // data changes while the fragment is active.
        getStudentData()
    }

    override fun onResume() {
        super.onResume()
        // The activity is cast only while attached, because onResume can run around detach.
        if (isAdded && activity != null) {
            (activity as MainActivity).setBackButton(true)
        }
    }

    override fun onClick(v: View?) {
        // hide keyboard if open
        (activity as AppCompatActivity).hideKeyboard()
        when(v?.id){
            R.id.btnSubmit -> apiCallSubmit()
            R.id.btnCancel -> activity?.onBackPressed()
        }
    }

    private fun apiCallSubmit() {
        // Old running-state observers are removed before one is added, so pressing Submit
        // repeatedly leaves a single observer here.
        messageApiViewModel.getCallRunning().removeObservers(this)
        messageApiViewModel.getCallRunning().observe(this) { response ->
            response?.let {
                isCallRunning = it.isRunning
                if (isAdded && activity != null) {
                    // Any running-state update marks the screen to close on the next OK press.
                    isGoBack = true
                    showCustomDialog(it.isRunning)
                }
            }
        }

        // validation
        val validSubject = Utils.isNotEmpty(
            requireView().findViewById<AppCompatEditText>(R.id.edtSubject),
            getString(
                R.string.str_err_subject_please_enter_msg
            )
        )
        // Both checks run as separate values before being combined, so each empty field shows its
        // own error even when the other also fails.
        val validMessage =
            Utils.isNotEmpty(
                requireView().findViewById<AppCompatEditText>(R.id.edtMessageBox),
                getString(
                    R.string.str_err_msg_please_enter_msg
                )
            )
        var isInvalidStudent = true
        // The adapter exists only after home data with a profile has arrived; until then this
        // counts as no student selected.
        if (::studentSelectableAdapter.isInitialized && studentSelectableAdapter.selectedItems.size > 0) {
            isInvalidStudent = false
        }
        // The selection alert is shown regardless of the text checks, so a user can see it
        // together with field errors.
        if (isInvalidStudent) {
            showOkAlertDialog(
                getString(R.string.dialog_title_info),
                getString(R.string.str_select_student_err), R.color.title_blue, R.color.title_orange
            )
        }
        if (validSubject && validMessage && !isInvalidStudent) {
            val msg = requireView().findViewById<AppCompatEditText>(R.id.edtMessageBox).text.toString()
            val subject = requireView().findViewById<AppCompatEditText>(R.id.edtSubject).text.toString()
            // Built only after validation, so at least one student is selected here.
            val studentIds = createStudentIdsRequest();
            messageApiViewModel.postMessage(msg, subject, studentIds)
                .observe(this)
                { response ->
                    if (response.success == true) {
                        isGoBack = true
                        // reset editText
                        requireView().findViewById<AppCompatEditText>(R.id.edtMessageBox)
                            .setText("")
                        requireView().findViewById<AppCompatEditText>(R.id.edtSubject)
                            .setText("")
                        showOkAlertDialog(
                            getString(R.string.dialog_title_info),
                            getString(R.string.str_msg_submit_successfully), R.color.title_blue, R.color.title_orange
                        )
                    }
                }
            // This is observed only on the submit path, after the post has been requested.
            messageApiViewModel.getDialog().observe(this) {
                if (it.show) {
                    isGoBack = true
                    showOkAlertDialog(it.title, it.msg, it.titleColor, it.btnColor)
                    // Marks the event as consumed, so a re-delivered value with show still false
                    // does not open the dialog again.
                    it.show = false
                }
            }
        }
    }

    private fun showOkAlertDialog(title: String, msg: String, titleColor : Int, btnColor : Int) {
        // The dialog cannot be cancelled, so the OK button is the only way to close it and to
        // trigger the optional back navigation.
        DialogBuilder(activity as AppCompatActivity)
            .setTitle(title = title)
            .setMessage(message = msg)
            .setCustomPositiveBtn(R.string.btn_ok, object : DialogBntClickListener {
                // The email argument is not used by this dialog.
                override fun onSubmitClicked(email: String, dialog: AlertDialog) {
                    if (isGoBack) {
                        clickBack()
                    }
                    dialog.dismiss()
                }
            })
            .setTitleColor(titleColor)
            .setPosBtnColor(btnColor)
            .setCancellable(false)
            .createCustomOkAlert()
            .show()
    }

    private fun clickBack() {
        isGoBack = false
        // Tells listeners to reload their message list before this screen is popped; the payload
        // is a single space.
        Bus.publish(Event.RefreshCommunicationMsgList(" "))
        activity?.onBackPressed()
    }

    private fun getStudentData() {
        MainActivity.homeViewModel.getHomeData().observe(this){
            Logger.d("data updated****")
            if(it?.profile != null){
                val gson = Gson()
                // familyWiseDetail holds JSON text for an array of family details, and the
                // non-null assertion throws if it is null while profile is set.
                val familyWiseRes = gson.fromJson(
                    it.familyWiseDetail!!,
                    Array<FamilyWiseDetail>::class.java
                )
                val familyWiseItems = ArrayList(familyWiseRes.toList())
                val studentsItems = ArrayList<StudentsItem>()

                if (familyWiseItems.size > 0) {
                    for (f in familyWiseItems) {
                        f.students?.let {
                            // Null entries inside each family's student list are dropped before
                            // merging all families into one list.
                            studentsItems.addAll(it.filterNotNull())
                        }
                    }
                }

               // Students whose enrollmentStatusId equals 2 are removed; those with no
               // studentDetail stay, because null != 2 is true. For example, statuses 1, 2 and
               // null keep two students.
               val filteredList = studentsItems.filterTo(ArrayList<StudentsItem>()) { studentsItem ->
                    studentsItem.studentDetail?.enrollmentStatusId != 2
                }

                // A new adapter is made on every home-data update, which replaces any selection
                // made in the previous one.
                studentSelectableAdapter = StudentSelectableAdapter(requireActivity(), this, filteredList, true)
                setRecycler()
            }
        }
    }

    private fun setRecycler() {
        val rv = requireView().findViewById<RecyclerView>(R.id.rvChildPhotos)
        rv.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        rv.adapter = studentSelectableAdapter
    }

    /**
     * Left empty because the selection is read from the adapter only when Submit is pressed.
     */
    override fun onItemSelected(item: StudentsItem?) {

    }

    private fun createStudentIdsRequest(): JSONArray {
        val studentIds = JSONArray();
        // Students with no detail or no id are skipped. For example, three selections where one
        // has a null studentId give a two-element array, in the adapter's selection order.
        for (i in studentSelectableAdapter.selectedItems) {
            i.studentDetail?.studentId?.let { studentIds.put(it) }
            Logger.e("STUDENT IDS's : ${i.toString()}")
        }
        return studentIds

    }
}
