/*
 * Shows one incident report to a parent and lets the parent approve it. The report id travels in
 * the arguments from newInstance to init, which starts the detail request. Its LiveData reply is
 * parsed with Gson and handed to setData, which fills the views and picks either the
 * already-approved layout or the approval checkbox. Checking that box opens a confirmation dialog
 * whose submit calls apiCallSetParentApproval; on success it refreshes counts in MainActivity,
 * pops this fragment and publishes an event on the bus. Both requests share the view model's
 * callRunning and dialog LiveData and tell their updates apart by the numeric id passed with each
 * call.
 */
package com.syvobex.kinderparents.fragment.report

import android.app.AlertDialog
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.imageview.ShapeableImageView
import com.google.gson.Gson
import com.syvobex.kinderparents.R
import com.syvobex.kinderparents.activity.MainActivity
import com.syvobex.kinderparents.eventbus.Bus
import com.syvobex.kinderparents.eventbus.Event.EventOnParentApproval
import com.syvobex.kinderparents.extension.getPref
import com.syvobex.kinderparents.extension.getTodayDate
import com.syvobex.kinderparents.extension.loadImageFromURL
import com.syvobex.kinderparents.extension.showCustomDialog
import com.syvobex.kinderparents.helper.DialogBuilder
import com.syvobex.kinderparents.listener.DialogBntClickListener
import com.syvobex.kinderparents.model.report.reportsdetails.ReportDetailResponse
import com.syvobex.kinderparents.utils.Utils
import com.syvobex.kinderparents.viewmodel.ReportsApisViewModel

class IncidentDetailsFragment : Fragment() {

    /**
     * Set in init before any request starts; both API blocks read it, so neither may run before
     * onViewCreated.
     */
    lateinit var reportsApisViewModel: ReportsApisViewModel

    companion object {
        fun newInstance(reportId: String): IncidentDetailsFragment {
            val fragment = IncidentDetailsFragment()
            val args = Bundle()
            // The key must match the one init reads back, or no request is made.
            args.putString("incidentReportID", reportId)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_incident_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        init()
    }

    override fun onResume() {
        super.onResume()
        // The activity is cast to MainActivity without a check, so this fragment must be hosted
        // there.
        if (isAdded && activity != null) {
            (activity as MainActivity).showListIcon(View.VISIBLE)
        }
    }

    private fun init() {
        // Scoped to this fragment, so the LiveData it holds is shared by both request blocks
        // below.
        reportsApisViewModel = ViewModelProvider(this)[ReportsApisViewModel::class.java]
        // A missing bundle or an empty id starts no request, so the inflated layout stays as it
        // is.
        arguments?.let { bundle ->
            bundle.getString("incidentReportID").let { reportId ->
                if (!reportId.isNullOrEmpty()) {
                    apiCallGetIncidentDetails(reportId)
                }
            }
        }
    }

    private fun setData(response: ReportDetailResponse) {
        // An empty or missing thumbnail URL still loads an image: a fixed address, with
        // user_no_image as the placeholder.
        response.profileMedia?.thumbnailUrl.let {
            if (!it.isNullOrEmpty()) {
                requireView().findViewById<ShapeableImageView>(R.id.ivThumb)
                    .loadImageFromURL(activity as AppCompatActivity, it, R.drawable.user_no_image)
            } else {
                requireView().findViewById<ShapeableImageView>(R.id.ivThumb)
                    .loadImageFromURL(activity as AppCompatActivity, "https://www.daycare-app.example/api", R.drawable.user_no_image)
            }
        }
        // Without a photo URL the event image is removed from layout (GONE), not just hidden.
        response.photoMedia?.url.let {
            if (!it.isNullOrEmpty()) {
                requireView().findViewById<AppCompatImageView>(R.id.ivEvent).loadImageFromURL(activity as AppCompatActivity, it, R.drawable.no_image)
                requireView().findViewById<AppCompatImageView>(R.id.ivEvent).visibility = View.VISIBLE
            } else {
                requireView().findViewById<AppCompatImageView>(R.id.ivEvent).visibility = View.GONE
            }
        }
        // Date views are only written for non-empty values, so an empty date keeps the layout's
        // default text.
        response.reportedDate?.let {
            if (it.isNotEmpty()) {
                requireView().findViewById<AppCompatTextView>(R.id.tvDate).text = Utils.formatDate("MM/dd/yyyy, EEEE", response.reportedDate)
            }
        }
        // The teacher names are placed into lbl_teachers_today, wrapped by lbl_html and parsed as
        // HTML, so markup in those resources shows as styled text.
        requireView().findViewById<AppCompatTextView>(R.id.tvMyTeachers).text = Html.fromHtml(getString(R.string.lbl_html, getString(
            R.string.lbl_teachers_today, response.myTeacherTodayName)), Html.FROM_HTML_MODE_COMPACT)
        requireView().findViewById<AppCompatTextView>(R.id.tvClassRoom).text = getString(R.string.str_classroom, response.classroomName)
        // Builds the in/out line in two passes: first lbl_in plus a trailing space, then that text
        // plus lbl_out. A null, empty or literal "null" time becomes a single space, so with
        // timeIn set and timeOut null the line still shows both labels, with a blank after the out
        // label.
        requireView().findViewById<AppCompatTextView>(R.id.tvInOut).text = getString(R.string.concatenate_strings, getString(R.string.lbl_in, if (response.timeIn.isNullOrEmpty() || response.timeIn == "null") " " else response.timeIn), " ")
        requireView().findViewById<AppCompatTextView>(R.id.tvInOut).text = getString(
            R.string.concatenate_strings,
            requireView().findViewById<AppCompatTextView>(R.id.tvInOut).text.toString(),
            getString(
                R.string.lbl_out,
                if (response.timeOut.isNullOrEmpty() || response.timeOut == "null") " " else response.timeOut
            )
        )

        response.dateOfAccident?.let {
            if (it.isNotEmpty()) {
                requireView().findViewById<AppCompatTextView>(R.id.txtReportDate).text = Utils.formatDate("M/dd/yyyy", response.dateOfAccident)
            }
        }
        response.mWhen?.let {
            if (it.isNotEmpty()) {
                requireView().findViewById<AppCompatTextView>(R.id.tvReportTime).text = Utils.formatTime("h:mm a", response.mWhen)
            }
        }
        requireView().findViewById<AppCompatTextView>(R.id.tvWhere).text = response.placeName
        requireView().findViewById<AppCompatTextView>(R.id.tvHow).text = response.how
        requireView().findViewById<AppCompatTextView>(R.id.tvActionTaken).text = response.actionTaken

        // Each name gets a trailing newline and later names are preceded by "- ". For names A and
        // B this gives "- A\n- B\n". A null entry shows as "null\n", because a null name joined
        // with a string becomes the text "null".
        requireView().findViewById<AppCompatTextView>(R.id.tvReportedby).text = response.reportedBy?.joinToString(separator = "- ", prefix = "- ") {
            it?.employeeName + "\n"
        }
        requireView().findViewById<AppCompatTextView>(R.id.tvTeacherPresent).text = response.teacherPresent?.joinToString(separator = "- ", prefix = "- ") {
            it?.employeeName + "\n"
        }
        requireView().findViewById<AppCompatTextView>(R.id.tvStaffPresent).text = response.staffPresent
        requireView().findViewById<AppCompatTextView>(R.id.tvChildrenPresent).text = response.studentPresent

        response.adminApproveDatetime?.let {
            if (it.isNotEmpty()) {
                requireView().findViewById<AppCompatTextView>(R.id.tvAdminDate).text = Utils.formatDate("M/dd/yyyy", response.adminApproveDatetime)
            }
        }
        requireView().findViewById<AppCompatTextView>(R.id.tvAdminName).text = response.adminName
        response.teacherApproveDatetime?.let {
            if (it.isNotEmpty()) {
                requireView().findViewById<AppCompatTextView>(R.id.tvTeacherDate).text = Utils.formatDate("M/dd/yyyy", response.teacherApproveDatetime)
            }
        }
        requireView().findViewById<AppCompatTextView>(R.id.tvTeacherName).text = response.teacherName

        // isApprovedByParent must be non-null here; the !! throws on null before any approval
        // views are set.
        if (response.isApprovedByParent!!) {
            requireView().findViewById<AppCompatCheckBox>(R.id.cbApproved).isChecked = true
            requireView().findViewById<AppCompatCheckBox>(R.id.cbApproved).isClickable = false
            // With isAck true only the acknowledgement controls are hidden, so the parent cannot
            // approve again.
            showHideViews(View.GONE, true)
            response.parentApproveDatetime?.let {
                if (it.isNotEmpty()) {
                    requireView().findViewById<AppCompatTextView>(R.id.tvParentApprovedDate).text = Utils.formatDate("M/dd/yyyy", response.parentApproveDatetime)
                }
            }
            requireView().findViewById<AppCompatTextView>(R.id.tvParentApprovedName).text = response.parentName
        } else {
            // Not yet approved: the recorded-approval row is removed and the acknowledgement row
            // is prefilled with today's date and the stored parent name, or a single space if none
            // is stored.
            requireView().findViewById<AppCompatCheckBox>(R.id.cbApproved).visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.tvParentApprovedDate).visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.tvParentApprovedName).visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.tvLblParent).visibility = View.GONE
            requireView().findViewById<View>(R.id.viewDivider3).visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.tvParentDate).text = getTodayDate("M/dd/yyyy")
            requireView().findViewById<AppCompatTextView>(R.id.tvParentName).text = getPref("parentFullName", " ")
        }

        // The listener captures reportId, which may be null. The null or empty check runs only
        // when submit is pressed, so the dialog still opens.
        response.reportId.let { reportId ->
            requireView().findViewById<AppCompatCheckBox>(R.id.cbParentApprove).setOnCheckedChangeListener { _, b ->
                if (b) {
                    // Only checking the box opens the dialog; unchecking does nothing. The dialog
                    // cannot be dismissed by tapping outside, only by its two buttons.
                    DialogBuilder(activity as AppCompatActivity).setTitle(R.string.dialog_title_info)
                        .setMessage(R.string.msg_report_approval)
                        .setBtnClick(object : DialogBntClickListener {
                            override fun onSubmitClicked(data: String, dialog: AlertDialog) {
                                if (!reportId.isNullOrEmpty()) {
                                    apiCallSetParentApproval(reportId)
                                }
                                dialog.dismiss()
                            }

                            override fun onCancelClicked(data: String, dialog: AlertDialog) {
                                dialog.dismiss()
                            }
                        })
                        .setTitleColor(R.color.title_black)
                        .setCancellable(false).createCustomAlert().show()
                }
            }
        }

    }

    /**
     * isAck picks which group is toggled: false affects only the main report container, true only
     * the parent-acknowledgement controls.
     */
    private fun showHideViews(visibility: Int, isAck: Boolean = false) {
        if (!isAck) {
            requireView().findViewById<View>(R.id.clReportsMain).visibility = visibility
        }
        if (isAck) {
            requireView().findViewById<View>(R.id.cbParentApprove).visibility = visibility
            requireView().findViewById<View>(R.id.tvLblDateA).visibility = visibility
            requireView().findViewById<View>(R.id.tvLblParentA).visibility = visibility
            requireView().findViewById<View>(R.id.tvParentDate).visibility = visibility
            requireView().findViewById<View>(R.id.tvParentName).visibility = visibility
        }
    }

    /** API call Blocks **/
    private fun apiCallGetIncidentDetails(reportId: String) {
        // While the detail request (id 31) runs, the report is kept invisible and the spinner is
        // shown. Any other update, including ones for other ids, shows the report and hides the
        // spinner. This observer is tied to viewLifecycleOwner, so the removeObservers(this) calls
        // in apiCallSetParentApproval leave it attached.
        reportsApisViewModel.callRunning.observe(viewLifecycleOwner) {
            it?.let { apiCallUiModel ->
                if (apiCallUiModel.isRunning && apiCallUiModel.apiId == 31) {
                    showHideViews(View.INVISIBLE, false)
                    requireView().findViewById<View>(R.id.pbReports).visibility = View.VISIBLE
                } else {
                    showHideViews(View.VISIBLE, false)
                    requireView().findViewById<View>(R.id.pbReports).visibility = View.GONE
                }
            }
        }
        // The id passed here must match the checks in both observers of this block.
        reportsApisViewModel.getIncidentDetails(reportId, 31)
            .observe(viewLifecycleOwner) { response ->
                response?.let {
                    if (it.success == true) {
                        val jsonData = response.data
                        // The data field is parsed as JSON into ReportDetailResponse. A null
                        // result shows tvNoReports instead of filling the views.
                        val data = Gson().fromJson(jsonData, ReportDetailResponse::class.java)
                        if (data != null) {
                            setData(data)
                            requireView().findViewById<View>(R.id.tvNoReports).visibility = View.GONE
                        } else {
                            requireView().findViewById<View>(R.id.tvNoReports).visibility = View.VISIBLE
                        }
                    }

                    // The toolbar title is set on every non-null reply, whether or not it
                    // succeeded; the kid name defaults to a single space.
                    val title = getString(R.string.title_reports, getPref("kidName", " "))
                    if (isAdded && activity != null) {
                        (activity as MainActivity).setToolBarTitle(title)
                    }
                }
            }
        reportsApisViewModel.dialog.observe(viewLifecycleOwner) { model ->
            if (model.show && model.apiId == 31) {
                // The error message reuses the empty-state view, so a failed request shows its
                // text where the report would be.
                requireView().findViewById<AppCompatTextView>(R.id.tvNoReports).text = model.msg
                requireView().findViewById<AppCompatTextView>(R.id.tvNoReports).visibility = View.VISIBLE
                // Clearing show stops LiveData from showing the same message again when it
                // re-delivers its last value to a new observer.
                model.show = false
            }
        }
    }

    /**
     * Observers here use the fragment itself as owner, not viewLifecycleOwner, so they live until
     * the fragment is destroyed; each call first removes the previous set from the shared LiveData.
     */
    fun apiCallSetParentApproval(reportId: String) {
        // The approval date is sent as yyyy-MM-dd, while on-screen dates use M/dd/yyyy.
        val parentApprovalDate = getTodayDate("yyyy-MM-dd")
        // removeObservers matches by owner, so only observers that an earlier call registered with
        // this fragment are dropped. Repeated approvals therefore do not stack duplicate dialogs
        // or spinners.
        reportsApisViewModel.callRunning.removeObservers(this)
        reportsApisViewModel.dialog.removeObservers(this)
        // Only id-32 updates drive the progress dialog here. The detail block's callRunning
        // observer also receives these updates and, through its else branch, shows the report
        // container and hides pbReports.
        reportsApisViewModel.callRunning.observe(this) {
            it?.let { apiCallUiModel ->
                if (apiCallUiModel.apiId == 32) {
                    showCustomDialog(apiCallUiModel.isRunning)
                }
            }
        }
        reportsApisViewModel.setParentApproval(reportId, parentApprovalDate, 32)
            .observe(this) { response ->
                response?.let {
                    // On success the activity's counters are refreshed first, then the list icon
                    // shown by onResume is hidden, then the fragment leaves the back stack.
                    if (it.success == true) {
                        if (isAdded && activity != null) {
                            (activity as MainActivity).updateReportsCount()
                            (activity as MainActivity).apiGetUnReadCount()
                        }
                        (activity as MainActivity).showListIcon(View.GONE)
                        // popBackStackImmediate runs the pop synchronously, so this fragment is
                        // already popped when the event below is published.
                        parentFragmentManager.popBackStackImmediate()
                        // Subscribers to EventOnParentApproval get a single-space payload; the
                        // event type alone carries the meaning.
                        Bus.publish(EventOnParentApproval(" "))
                    }
                }
            }
        reportsApisViewModel.dialog.observe(this) { model ->
            if (model.show && model.apiId == 32) {
                // The flag is cleared before the dialog is built, so a re-delivered value cannot
                // open a second copy.
                model.show = false
                DialogBuilder(activity as AppCompatActivity).setTitle(title = model.title)
                    .setMessage(message = model.msg)
                    .setPositiveBtn(R.string.btn_ok) { dialog, _ ->
                        dialog.dismiss()
                    }
                    .setTitleColor(model.titleColor)
                    .setPosBtnColor(model.btnColor)
                    .setCancellable(false).createCustomOkAlert().show()
            }
        }
    }
    /** API call Blocks finish**/

}
