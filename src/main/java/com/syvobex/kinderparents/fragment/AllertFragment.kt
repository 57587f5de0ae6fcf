/*
 * Shows a student's restriction list from the fragment arguments, lets the user toggle each item
 * and edit its note, and submits the whole list through ProfileApisViewModel. The arguments are
 * copied once into restrictionModel, which backs the adapter. Row clicks and text edits change
 * that list in place. Submit sends the same list with the student's profile id. A successful reply
 * shows a non-cancellable dialog whose OK publishes an RxBus event and leaves the screen, while
 * reported errors come back through the view model's dialog data.
 */
package com.syvobex.kinderparents.fragment

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.button.MaterialButton
import com.syvobex.kinderparents.R
import com.syvobex.kinderparents.activity.MainActivity
import com.syvobex.kinderparents.adapter.AllertStudentAdapter
import com.syvobex.kinderparents.extension.getPref
import com.syvobex.kinderparents.extension.setAnimatedOnClickListener
import com.syvobex.kinderparents.extension.showCustomDialog
import com.syvobex.kinderparents.helper.DialogBuilder
import com.syvobex.kinderparents.listener.DialogBntClickListener
import com.syvobex.kinderparents.listener.OnAllertEditTextChangeListner
import com.syvobex.kinderparents.listener.OnRecyclerItemClick
import com.syvobex.kinderparents.model.profile.student.StudentDataModel
import com.syvobex.kinderparents.model.profile.student.StudentRestrictionDetail
import com.syvobex.kinderparents.rxevent.RxBus
import com.syvobex.kinderparents.rxevent.RxEventLessonDetail
import com.syvobex.kinderparents.viewmodel.ProfileApisViewModel

class AllertFragment : Fragment(), OnRecyclerItemClick, View.OnClickListener,
    OnAllertEditTextChangeListner {
    /**
     * Shared state: the adapter shows these items, onItemClick and onTextChanged change them, and
     * editRestriction sends them as they stand at submit time.
     */
    private val restrictionModel = ArrayList<StudentRestrictionDetail>()
    private var studentDataModel: StudentDataModel? = null
    private var student_profile_Id = ""
    private lateinit var profileApisViewModel: ProfileApisViewModel

    /**
     * Null until updateListData finds at least one restriction, so callers reach it only through
     * safe calls.
     */
    private var allertStudentAdapter: AllertStudentAdapter? = null
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_allert, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    /**
     * Assumes the host is MainActivity. The toolbar title joins the alert string with the stored
     * kidName preference, which falls back to a single space.
     */
    private fun init() {
        (activity as MainActivity).setToolBarTitle(
            "${
                getString(R.string.str_alert)
            } - ${getPref("kidName", " ")}"
        )
        profileApisViewModel = ViewModelProvider(this)[ProfileApisViewModel::class.java]

        studentDataModel = arguments?.getParcelable<StudentDataModel>("StudentDetails")
        // If the student detail or its profileId is null, Kotlin's nullable toString gives the
        // literal text "null", which is then sent as the id.
        student_profile_Id = "${studentDataModel?.studentDetail?.profileId.toString()}"
        // Requires the "StudentDetails" argument to carry a non-null restriction list, because the
        // !! throws otherwise.
        restrictionModel.addAll(studentDataModel?.studentRestrictionDetail!!)
        requireView().findViewById<MaterialButton>(R.id.btnSubmit).setAnimatedOnClickListener(this)
        requireView().findViewById<MaterialButton>(R.id.btnCancel).setAnimatedOnClickListener(this)

        // Show the pending-approval note while a parent's change awaits approval
        if (studentDataModel?.studentDetail?.IsRestrictionChangedByParent == true) {
            // INVISIBLE rather than GONE keeps the note's space in the layout whether or not it is
            // shown.
            requireView().findViewById<TextView>(R.id.tvPendingApprovalAlert).visibility =
                View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.tvPendingApprovalAlert).visibility =
                View.INVISIBLE
        }
        updateListData()
    }

    override fun onResume() {
        super.onResume()
        // Guards the MainActivity cast for the case where the fragment is no longer attached when
        // it resumes.
        if (isAdded && activity != null) {
            (activity as MainActivity).showActionIcon(View.GONE)
        }
    }

    /**
     * Runs on each submit tap, so observers on the shared getCallRunning and getDialog data are
     * removed first. Without that, each tap would add another observer and show the dialog once
     * more.
     */
    private fun addRestrictionList() {

        profileApisViewModel.getCallRunning().removeObservers(this)
        profileApisViewModel.getCallRunning().observe(this) {
            if (it != null) {
                // Passes the running flag straight on, so the custom dialog follows the request's
                // state in both directions.
                showCustomDialog(it.isRunning)
            }
        }

        profileApisViewModel.editRestriction(restrictionModel, student_profile_Id)
            .observe(this) {
                if (it != null) {
                    // Throws if success is null. A false success shows nothing here, and errors
                    // arrive through getDialog.
                    if (it.success!!) {
                        var msg = getString(R.string.str_student_restriction_successfully)
                        // The server's data string picks the message. For example, "false" gives
                        // the parent-approval message, and any other value keeps the success text.
                        if (it.data == "false") {
                            msg = getString(R.string.str_parent_profile_approval)
                        }
                        val info = getString(R.string.dialog_title_info)
                        showOkAlertDialogSubmit(true, info, msg, R.color.title_green, R.color.btn_green)
                    }
                }
            }

        profileApisViewModel.getDialog().removeObservers(this)
        // LiveData hands its latest value to a new observer, so clearing show keeps an error that
        // was already shown from appearing again after the next submit.
        profileApisViewModel.getDialog().observe(this) {
            if (it.show) {
                showOkAlertDialog(
                    title = it.title, message = it.msg, titleColor = it.titleColor,
                    btnColor = it.btnColor
                )
                it.show = false
            }
        }
    }

    private fun updateListData() {
        if (restrictionModel.size > 0) {
            requireView().findViewById<RecyclerView>(R.id.rvAllert).visibility = View.VISIBLE
            // The fragment is passed twice, as the row-click listener and as the note-text
            // listener.
            allertStudentAdapter = AllertStudentAdapter(restrictionModel, requireActivity(), this, this)
            requireView().findViewById<RecyclerView>(R.id.rvAllert).layoutManager =
                LinearLayoutManager(requireActivity(), RecyclerView.VERTICAL, false)
            requireView().findViewById<RecyclerView>(R.id.rvAllert).adapter = allertStudentAdapter
            requireView().findViewById<RecyclerView>(R.id.rvAllert).setHasFixedSize(false)
        } else {
            requireView().findViewById<RecyclerView>(R.id.rvAllert).visibility = View.GONE
        }
    }

    /**
     * Flips the row icon's selected state and copies the new state into the model. For example,
     * tapping an unselected icon at position 2 gives restrictionModel[2].setActive(true), and
     * notifyItemChanged then rebinds that row.
     */
    override fun onItemClick(view: View, position: Int, type: String) {
        if (type == "ivAllertItemClick") {
            view.findViewById<AppCompatImageView>(R.id.ivAllert).isSelected =
                !view.findViewById<AppCompatImageView>(R.id.ivAllert).isSelected
            if (view.findViewById<AppCompatImageView>(R.id.ivAllert).isSelected) {
                restrictionModel[position].setActive(true)
            } else {
                restrictionModel[position].setActive(false)
            }
            allertStudentAdapter?.notifyItemChanged(position)
        }
    }

    override fun onTextChanged(position: Int, charSeq: String) {
        // Only the model is updated with no rebind, since the edit box already shows the typed
        // text.
        restrictionModel[position].setRestrictionNote(charSeq)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.btnCancel -> {
                // Leaves without sending, so toggles and notes changed on this screen are not
                // submitted.
                fragmentManager?.popBackStack()
            }
            R.id.btnSubmit -> {
                // With no restrictions, Submit does nothing and no request is made.
                if (restrictionModel.size > 0) {
                    addRestrictionList()
                }
            }
        }
    }

    /**
     * The dialog cannot be cancelled, so only OK closes it. When isSuccess is true, OK first
     * publishes EventStudentProfile with an empty type and then presses back if the fragment is
     * still attached.
     */
    private fun showOkAlertDialogSubmit(
        isSuccess: Boolean, title: String, message: String,
        titleColor: Int, btnColor: Int
    ) {
        DialogBuilder(activity as AppCompatActivity)
            .setTitle(title = title)
            .setMessage(message = message)
            .setCustomPositiveBtn(R.string.btn_ok, object : DialogBntClickListener {
                override fun onSubmitClicked(data: String, dialog: AlertDialog) {
                    if (isSuccess) {
                        val type: String = ""
                        RxBus.publish(RxEventLessonDetail.EventStudentProfile(type))
                        if (isAdded && activity != null) {
                            (activity as AppCompatActivity).onBackPressed()
                        }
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

    /**
     * Shows errors reported through getDialog. Its OK button only dismisses the dialog and leaves
     * the screen as it is.
     */
    private fun showOkAlertDialog(
        title: String,
        message: String,
        titleColor: Int,
        btnColor: Int
    ) {
        DialogBuilder(activity as AppCompatActivity)
            .setTitle(title = title)
            .setMessage(message = message)
            .setCustomPositiveBtn(R.string.btn_ok, object : DialogBntClickListener {
                override fun onSubmitClicked(data: String, dialog: AlertDialog) {
                    dialog.dismiss()
                }
            })
            .setTitleColor(titleColor)
            .setPosBtnColor(btnColor)
            .setCancellable(false)
            .createCustomOkAlert()
            .show()
    }
}
