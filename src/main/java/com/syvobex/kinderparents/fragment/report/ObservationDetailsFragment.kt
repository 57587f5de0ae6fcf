/*
 * Shows one observation report fetched by its id and lets a parent approve it. newInstance stores
 * the id in the arguments, and onViewCreated calls init, which creates the view model and starts
 * apiCallGetObservationDetails. That method observes three view model streams for call id 11:
 * loading state, the response that setData turns into views, and error messages. If the report is
 * not yet approved, setData wires a checkbox to a confirmation dialog that calls
 * apiCallSetParentApproval. That call reuses the same callRunning and dialog streams under id 12,
 * so every observer filters on apiId, and on success it refreshes MainActivity counts and leaves
 * the screen.
 */
package com.syvobex.kinderparents.fragment.report

import android.app.AlertDialog
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.imageview.ShapeableImageView
import com.google.gson.Gson
import com.syvobex.kinderparents.R
import com.syvobex.kinderparents.activity.MainActivity
import com.syvobex.kinderparents.eventbus.Bus
import com.syvobex.kinderparents.eventbus.Event
import com.syvobex.kinderparents.extension.getPref
import com.syvobex.kinderparents.extension.getTodayDate
import com.syvobex.kinderparents.extension.showCustomDialog
import com.syvobex.kinderparents.extension.loadImageFromURL
import com.syvobex.kinderparents.helper.DialogBuilder
import com.syvobex.kinderparents.listener.DialogBntClickListener
import com.syvobex.kinderparents.model.report.reportsdetails.ReportDetailResponse
import com.syvobex.kinderparents.utils.Utils
import com.syvobex.kinderparents.viewmodel.ReportsApisViewModel

class ObservationDetailsFragment : Fragment() {

    companion object {
        /**
         * The "observationReportID" key must match the key init reads back; an id stored under any
         * other key is never loaded.
         */
        fun newInstance(reportId: String): ObservationDetailsFragment {
            val args = Bundle()
            args.putString("observationReportID", reportId)
            val fragment = ObservationDetailsFragment()
            fragment.arguments = args
            return fragment
        }
    }
    /**
     * Set in init before any API call; apiCallSetParentApproval is reached only from the checkbox
     * wired in setData, so it runs after this is assigned.
     */
    lateinit var reportsApisViewModel: ReportsApisViewModel

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_observation_details, container, false)
    }



    /**
     * The list icon is shown on every resume; a successful approval hides it again just before the
     * fragment is popped.
     */
    override fun onResume() {
        super.onResume()
        if (isAdded && activity != null) {
            (activity as MainActivity).showListIcon(View.VISIBLE)
        }
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        init()
    }

    /**
     * ViewModelProvider(this) scopes the view model to this fragment. A missing or empty id starts
     * no request, so the inflated layout stays unfilled.
     */
    private fun init() {
        reportsApisViewModel = ViewModelProvider(this)[ReportsApisViewModel::class.java]
        val reportId = arguments?.getString("observationReportID")
        if (!reportId.isNullOrEmpty()) {
            apiCallGetObservationDetails(reportId)
        }


    }

    private fun setData(obDetails: ReportDetailResponse) {
        val profilePicUrl = obDetails.profileMedia?.thumbnailUrl
        if (!profilePicUrl.isNullOrEmpty()) {
            // A non-empty thumbnail URL is loaded with user_no_image as the fallback drawable.
            requireView().findViewById<ShapeableImageView>(R.id.ivThumb).loadImageFromURL((activity as AppCompatActivity), profilePicUrl, R.drawable.user_no_image)
        } else {
            // With no thumbnail, a fixed address is loaded instead, so the same fallback drawable
            // is what normally shows.
            requireView().findViewById<ShapeableImageView>(R.id.ivThumb).loadImageFromURL((activity as AppCompatActivity), "https://www.parentapp.example/api", com.syvobex.kinderparents.R.drawable.user_no_image)
        }
        val eventPic = obDetails.photoMedia?.url
        if (!eventPic.isNullOrEmpty()) {
            // The event photo is shown only when its URL is non-empty; otherwise the image view is
            // removed from the layout with GONE.
            requireView().findViewById<AppCompatImageView>(R.id.ivEvent).loadImageFromURL((activity as AppCompatActivity), eventPic, R.drawable.no_image)
            requireView().findViewById<AppCompatImageView>(R.id.ivEvent).visibility = View.VISIBLE
        } else {
            requireView().findViewById<AppCompatImageView>(R.id.ivEvent).visibility = View.GONE
        }
        val reportDate = obDetails.reportedDate
        if (!reportDate.isNullOrEmpty()) {
            // This pattern adds the weekday name after the date, unlike the M/dd/yyyy fields
            // below.
            requireView().findViewById<AppCompatTextView>(R.id.tvDate).text = Utils.formatDate("MM/dd/yyyy, EEEE", reportDate)
        }
        var teacherToday = obDetails.myTeacherTodayName
        val teacherTodayMsg = getString(R.string.lbl_teachers_today, teacherToday)
        // The teacher name is formatted into lbl_teachers_today, wrapped in lbl_html, and then
        // parsed as compact HTML so any markup in those resources is shown styled.
        requireView().findViewById<AppCompatTextView>(R.id.tvMyTeachers).text = Html.fromHtml(getString(com.syvobex.kinderparents.R.string.lbl_html, teacherTodayMsg), Html.FROM_HTML_MODE_COMPACT)

        val classroomName = obDetails.classroomName
        requireView().findViewById<AppCompatTextView>(R.id.tvClassRoom).text = getString(com.syvobex.kinderparents.R.string.str_classroom, classroomName)
        val timeIn = obDetails.timeIn
        // A literal "null" string from the server counts as empty and becomes a single space.
        val timeInText =
            getString(R.string.lbl_in, if (timeIn.isNullOrEmpty() || timeIn == "null") " " else timeIn)
        // The in and out parts are written in two steps: this sets the "in" text, and the next
        // assignment reads it back and appends the "out" text, so the order matters.
        requireView().findViewById<AppCompatTextView>(R.id.tvInOut).text =
            getString(R.string.concatenate_strings, timeInText, " ")

        val timeOut = obDetails.timeOut
        val timeOutText = getString(R.string.lbl_out, if (timeOut.isNullOrEmpty() || timeOut == "null") " " else timeOut)
        requireView().findViewById<AppCompatTextView>(R.id.tvInOut).text = getString(R.string.concatenate_strings, requireView().findViewById<AppCompatTextView>(R.id.tvInOut).text.toString(), timeOutText )

        val reportDate2 = obDetails.dateOfAccident
        if (!reportDate2.isNullOrEmpty()) {
            requireView().findViewById<AppCompatTextView>(R.id.txtReportDate).text =
                Utils.formatDate("M/dd/yyyy", reportDate2)
        }

        val reportTime = obDetails.mWhen
        if (!reportTime.isNullOrEmpty()) {
            requireView().findViewById<AppCompatTextView>(R.id.tvReportTime).text = Utils.formatTime("h:mm a", reportTime)
        }
        requireView().findViewById<AppCompatTextView>(R.id.tvComment).text = obDetails.comment
        // Each employee name gets a trailing newline and a "- " in front. For names A and B the
        // result is "- A\n- B\n"; a null list clears the text.
        requireView().findViewById<AppCompatTextView>(R.id.tvReportedby).text = obDetails.reportedBy?.joinToString(separator = "- ", prefix = "- ") { "${it?.employeeName}\n" }



        val adminApprDate = obDetails.adminApproveDatetime
        if (!adminApprDate.isNullOrEmpty()) {
            requireView().findViewById<AppCompatTextView>(R.id.tvAdminDate).text = Utils.formatDate("M/dd/yyyy", adminApprDate)
        }
        requireView().findViewById<AppCompatTextView>(R.id.tvAdminName).text = obDetails.adminName

        val teacherApprDate = obDetails.teacherApproveDatetime
        if (!teacherApprDate.isNullOrEmpty()) {
            requireView().findViewById<AppCompatTextView>(R.id.tvTeacherDate).text = Utils.formatDate("M/dd/yyyy", teacherApprDate)
        }
        requireView().findViewById<AppCompatTextView>(R.id.tvTeacherName).text = obDetails.teacherName
        val isApprovedByParent = obDetails.isApprovedByParent!!
        // For an already approved report, the checkbox is shown checked and made not clickable.
        // showHideViews(GONE, true) hides only the pending-approval controls, and the stored
        // approval date and parent name are filled in.
        if (isApprovedByParent) {
            requireView().findViewById<AppCompatCheckBox>(R.id.cbApproved).isChecked = true
            requireView().findViewById<AppCompatCheckBox>(R.id.cbApproved).isClickable = false
            showHideViews(View.GONE, true)
            val parentApprDate = obDetails.parentApproveDatetime
            if (!parentApprDate.isNullOrEmpty()) {
                requireView().findViewById<AppCompatTextView>(R.id.tvParentApprovedDate).text = Utils.formatDate("M/dd/yyyy", parentApprDate)
            }
            requireView().findViewById<AppCompatTextView>(R.id.tvParentApprovedName).text = obDetails.parentName
        } else {
            // For a report not yet approved, the approved row is hidden. The pending row shows
            // today's date and the parent name from preferences, defaulting to a space.
            requireView().findViewById<AppCompatCheckBox>(R.id.cbApproved).visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.tvParentApprovedDate).visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.tvParentApprovedName).visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.tvLblParent).visibility = View.GONE
            requireView().findViewById<View>(R.id.viewDivider3).visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.tvParentDate).text = getTodayDate("M/dd/yyyy")
            requireView().findViewById<AppCompatTextView>(R.id.tvParentName).text = getPref( "parentFullName", " ")
        }

        val id = obDetails.reportId
        // Only checking reacts. Unchecking does nothing, and Cancel just dismisses the
        // non-cancellable dialog, leaving the checkbox checked.
        requireView().findViewById<AppCompatCheckBox>(R.id.cbParentApprove).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                DialogBuilder(activity as AppCompatActivity)
                    .setTitle(R.string.dialog_title_info)
                    .setMessage(R.string.msg_report_approval)
                    .setBtnClick(object : DialogBntClickListener {
                        override fun onSubmitClicked(data: String, dialog: AlertDialog) {
                            // Submit sends the approval only when the report id is non-empty, and
                            // it dismisses the dialog either way.
                            if (!id.isNullOrEmpty()) {
                                apiCallSetParentApproval(id)
                            }

                            dialog.dismiss()
                        }

                        override fun onCancelClicked(data: String, dialog: AlertDialog) {
                            dialog.dismiss()
                        }
                    })
                    .setTitleColor(R.color.title_black)
                    .setCancellable(false)
                    .createCustomAlert().show()
            }
        }

    }

    /**
     * The flag selects one of two groups: false changes only the clMain container, and true
     * changes only the five pending parent-approval controls. For example,
     * showHideViews(View.GONE, true) hides the checkbox, labels, date and name but leaves clMain
     * as it is.
     */
    private fun showHideViews(visibility: Int, showParentViews: Boolean = false) {
            if (!showParentViews) {
                requireView().findViewById<ConstraintLayout>(com.syvobex.kinderparents.R.id.clMain).visibility = visibility
            }
            if (showParentViews) {
                requireView().findViewById<AppCompatCheckBox>(com.syvobex.kinderparents.R.id.cbParentApprove).visibility = visibility
                requireView().findViewById<AppCompatTextView>(com.syvobex.kinderparents.R.id.tvLblDateA).visibility = visibility
                requireView().findViewById<AppCompatTextView>(com.syvobex.kinderparents.R.id.tvLblParentA).visibility = visibility
                requireView().findViewById<AppCompatTextView>(com.syvobex.kinderparents.R.id.tvParentDate).visibility = visibility
                requireView().findViewById<AppCompatTextView>(com.syvobex.kinderparents.R.id.tvParentName).visibility = visibility
            }


    }

    private fun apiCallGetObservationDetails(id: String) {
        // While call 11 is running, clMain is made INVISIBLE and the progress bar is shown. Any
        // other non-null event, including one for call 12, makes clMain visible and hides the
        // progress bar.
        reportsApisViewModel.callRunning.observe(viewLifecycleOwner) { result ->
            if (result != null) {
                if (result.isRunning && result.apiId == 11) {
                    showHideViews(View.INVISIBLE)
                    requireView().findViewById<ProgressBar>(R.id.pbReports).visibility = View.VISIBLE
                } else {
                    showHideViews(View.VISIBLE)
                    requireView().findViewById<ProgressBar>(R.id.pbReports).visibility = View.GONE
                }
            }
        }

        reportsApisViewModel.getObservationDetails(id, 11).observe(viewLifecycleOwner ) { result ->
            if (result != null) {
                if (result.success == true) {
                    // The response's data string is parsed with Gson. A null result, which Gson
                    // gives for empty input, shows the "no reports" text instead of filling the
                    // views.
                    val obDetails = Gson().fromJson(result.data, ReportDetailResponse::class.java)
                    if (obDetails != null) {
                        setData(obDetails)
                        requireView().findViewById<AppCompatTextView>(R.id.tvNoReports).visibility = View.GONE
                    } else {
                        requireView().findViewById<AppCompatTextView>(R.id.tvNoReports).visibility = View.VISIBLE
                    }
                }
                // The toolbar title is set for every non-null result, including failed ones. It
                // uses the stored kid name, which defaults to a space.
                val title = getString(R.string.title_reports, getPref("kidName", " "))
                if (isAdded && activity != null) {
                    (activity as MainActivity).setToolBarTitle(title)
                }
            }
        }

        // An error for call 11 is shown in tvNoReports. Resetting show stops a re-observed stream
        // from replaying the same message, since LiveData hands its latest value to new observers.
        reportsApisViewModel.dialog.observe(viewLifecycleOwner) { result ->
            if (result.show && result.apiId == 11) {
                requireView().findViewById<AppCompatTextView>(R.id.tvNoReports).text = result.msg
                requireView().findViewById<AppCompatTextView>(R.id.tvNoReports).visibility = View.VISIBLE
                result.show = false
            }
        }
    }

    /**
     * The approval date is sent as today's date in yyyy-MM-dd. These observers use the fragment
     * itself as lifecycle owner, and each one acts only on events tagged 12.
     */
    fun apiCallSetParentApproval(id: String) {
        val data = getTodayDate("yyyy-MM-dd")
        reportsApisViewModel.callRunning.removeObservers(this)
        reportsApisViewModel.dialog.removeObservers(this)
        reportsApisViewModel.callRunning.observe(this) { result ->
            if (result != null && result.apiId == 12) {
                // The custom progress dialog follows the running state of the approval call.
                showCustomDialog(result.isRunning)
            }
        }

        reportsApisViewModel.setParentApproval(id, data, 12).observe(this) { result ->
            if (result != null) {
                if (result.success == true) {
                    // The unread and report counts in MainActivity are refreshed only while the
                    // fragment is still attached.
                    if (isAdded && activity != null) {
                        (activity as MainActivity).updateReportsCount()
                        (activity as MainActivity).apiGetUnReadCount()
                    }
                    (activity as MainActivity).showListIcon(View.GONE)
                    // The fragment is popped before the event is published, so subscribers react
                    // after this screen has been removed.
                    parentFragmentManager.popBackStackImmediate()
                    Bus.publish(Event.EventOnParentApproval(" "))

                }
            }
        }

        // Failures for call 12 show a one-button alert whose title, message and colours all come
        // from the event. show is cleared first so the alert appears only once per event.
        reportsApisViewModel.dialog.observe(this) { result ->
            if (result.show && result.apiId == 12) {
                result.show = false
                DialogBuilder(activity as AppCompatActivity)
                    .setTitle(title = result.title)
                    .setMessage(message = result.msg)
                    .setPositiveBtn(R.string.btn_ok) { dialog, _ ->
                        dialog.dismiss()
                    }
                    .setTitleColor(result.titleColor)
                    .setPosBtnColor(result.btnColor)
                    .setCancellable(false)
                    .createCustomOkAlert().show()
            }
        }


    }



}
