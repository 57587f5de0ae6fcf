/*
 * Shows one accident report to a parent and lets the parent approve it. The report id comes from
 * the fragment arguments. Once the view exists, init fetches the report through
 * ReportsApisViewModel under request id 11, and setData fills the layout from the parsed
 * ReportDetailResponse. Both calls share the view model's callRunning and dialog streams, so each
 * observer filters on the apiId it sent: 11 for loading, 12 for approval. Ticking the approval
 * checkbox opens a confirmation dialog whose submit sends the approval under id 12, then refreshes
 * counts in MainActivity, pops this screen and publishes an approval event on Bus.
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
import com.syvobex.kinderparents.extension.loadImageFromURL
import com.syvobex.kinderparents.extension.showCustomDialog
import com.syvobex.kinderparents.helper.DialogBuilder
import com.syvobex.kinderparents.listener.DialogBntClickListener
import com.syvobex.kinderparents.model.report.reportsdetails.ReportDetailResponse
import com.syvobex.kinderparents.utils.Utils
import com.syvobex.kinderparents.viewmodel.ReportsApisViewModel

class AccidentDetailsFragment : Fragment() {
    /**
     * Fragment-scoped view model, assigned in init from onViewCreated; because it is lateinit,
     * reading it before that throws. Both API calls in this fragment use it.
     */
    lateinit var reportsApisViewModel: ReportsApisViewModel

    companion object {

        /**
         * Stores the report id under the "accidentReportID" key that init reads back. A null or
         * empty id later means no request is made.
         */
        fun newInstance(reportId: String): AccidentDetailsFragment {
            val bundle = Bundle()
            bundle.putString("accidentReportID", reportId)
            val accidentDetailsFragment = AccidentDetailsFragment()
            accidentDetailsFragment.arguments = bundle
            return accidentDetailsFragment
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_accident_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Loading starts here rather than in onCreate because the observers use viewLifecycleOwner
        // and setData calls requireView, and both need the view to exist.
        init()
    }

    override fun onResume() {
        super.onResume()
        // The check guards the cast while the fragment is detached. The list icon shown here is
        // hidden again after a successful approval, just before this screen is popped.
        if (isAdded && activity != null) {
            (activity as MainActivity).showListIcon(View.VISIBLE)
        }
    }

    private fun init() {
        // Scoped to this fragment, so each new fragment instance gets its own view model and
        // LiveData streams.
        reportsApisViewModel = ViewModelProvider(this)[ReportsApisViewModel::class.java]
        arguments?.let { bundle ->
            bundle.getString("accidentReportID").takeIf { !it.isNullOrEmpty() }?.let {
                // Skipped for a null or empty id, which leaves the view as inflated.
                apiCallGetAccidentDetails(it)
            }
        }
    }

    private fun setData(response: ReportDetailResponse) {
        // load url for profile image
        if (!response.profileMedia?.thumbnailUrl.isNullOrEmpty()) {
            // Loads the thumbnail with user_no_image as placeholder. When the report has no
            // thumbnail URL, the else branch loads a fixed address with the same placeholder.
            requireView().findViewById<ShapeableImageView>(R.id.ivThumb).loadImageFromURL(
                requireActivity() as AppCompatActivity,
                response.profileMedia?.thumbnailUrl.toString(),
                R.drawable.user_no_image
            )
        } else {
            requireView().findViewById<ShapeableImageView>(R.id.ivThumb).loadImageFromURL(
                requireActivity() as AppCompatActivity,
                "https://www.app.example/api",
                R.drawable.user_no_image
            )
        }
        // load url for event image
        if (!response.photoMedia?.url.isNullOrEmpty()) {
            // The event photo is shown only when the report has a URL. Otherwise it is set to
            // GONE, so it leaves no empty space.
            requireView().findViewById<AppCompatImageView>(R.id.ivEvent).loadImageFromURL(
                requireActivity() as AppCompatActivity,
                response.photoMedia?.url.toString(),
                R.drawable.no_image
            )
            requireView().findViewById<AppCompatImageView>(R.id.ivEvent)
                .visibility = View.VISIBLE
        } else {
            requireView().findViewById<AppCompatImageView>(R.id.ivEvent)
                .visibility = View.GONE
        }
        // set date
        if (!response.reportedDate.isNullOrEmpty())
            // Dates go through Utils.formatDate with the given output pattern. When the field is
            // null or empty, the TextView keeps whatever text the layout gave it.
            requireView().findViewById<AppCompatTextView>(R.id.tvDate).text =
                Utils.formatDate(
                    "MM/dd/yyyy, EEEE",
                    response.reportedDate
                )
        // The teacher names are inserted into lbl_teachers_today, wrapped by lbl_html and parsed
        // as HTML in compact mode, so markup in the string resources renders as styling.
        requireView().findViewById<AppCompatTextView>(R.id.tvMyTeachers).text =
            Html.fromHtml(
                getString(R.string.lbl_html, getString(R.string.lbl_teachers_today,response.myTeacherTodayName)),
                Html.FROM_HTML_MODE_COMPACT
            )
        // The classroom name fills str_classroom. The in/out text that follows is built in two
        // passes: the first writes lbl_in plus a space, and the second reads that text back and
        // appends lbl_out, so the order matters. A time that is null, empty or the literal string
        // "null" becomes a single space, so a missing out time still shows the out label.
        requireView().findViewById<AppCompatTextView>(R.id.tvClassRoom).text =
            getString(R.string.str_classroom, response.classroomName)
        // set in time
        requireView().findViewById<AppCompatTextView>(R.id.tvInOut).text =
            getString(R.string.concatenate_strings,
                getString(
                    R.string.lbl_in,
                    response.timeIn.takeIf { !it.isNullOrEmpty() && it != "null" }
                        ?: " "
                ),
                " "
            )
        // set Out Time
        requireView().findViewById<AppCompatTextView>(R.id.tvInOut).text =
            getString(R.string.concatenate_strings,
                requireView().findViewById<AppCompatTextView>(R.id.tvInOut).text.toString(),
                getString(
                    R.string.lbl_out,
                    response.timeOut.takeIf { !it.isNullOrEmpty() && it != "null" }
                        ?: " "
                )
            )
        // set Report Date
        if (!response.dateOfAccident.isNullOrEmpty())
            // The accident date uses M/dd/yyyy, with no leading zero on the month, unlike the
            // header's MM/dd/yyyy followed by the weekday.
            requireView().findViewById<AppCompatTextView>(R.id.txtReportDate).text =
                Utils.formatDate(
                    "M/dd/yyyy",
                    response.dateOfAccident
                )
        // set Report Time
        if (!response.mWhen.isNullOrEmpty())
            // mWhen holds the accident time, which Utils.formatTime renders with the 12-hour h:mm
            // a pattern.
            requireView().findViewById<AppCompatTextView>(R.id.tvReportTime).text =
                Utils.formatTime(
                    "h:mm a",
                    response.mWhen
                )
        // Plain fields are assigned directly. A null value leaves the TextView empty because
        // setText(null) shows an empty string.
        requireView().findViewById<AppCompatTextView>(R.id.tvWhere).text = response.placeName
        requireView().findViewById<AppCompatTextView>(R.id.tvHow).text = response.how
        requireView().findViewById<AppCompatTextView>(R.id.tvActionTaken).text =
            response.actionTaken
        // Each name is followed by a newline, and joinToString puts "- " before the first entry
        // and between entries. So names A and B give "- A\n- B\n", one dash-prefixed name per
        // line.
        requireView().findViewById<AppCompatTextView>(R.id.tvReportedby).text =
            response.reportedBy?.joinToString("- ", "- ") {
                it?.employeeName + "\n"
            }
        requireView().findViewById<AppCompatTextView>(R.id.tvTeacherPresent).text =
            response.teacherPresent?.joinToString("- ", "- ") {
                it?.employeeName + "\n"
            }
        // The hospital line is shown only when a hospital name exists and is removed otherwise.
        if(!response.hostpitalName.isNullOrEmpty()) {
            requireView().findViewById<AppCompatTextView>(R.id.tvHospital).text =
                response.hostpitalName
            requireView().findViewById<AppCompatTextView>(R.id.tvHospital).visibility =
                View.VISIBLE
        } else
            requireView().findViewById<AppCompatTextView>(R.id.tvHospital).visibility =
                View.GONE
        requireView().findViewById<AppCompatTextView>(R.id.tvStaffPresent).text =
            response.staffPresent
        requireView().findViewById<AppCompatTextView>(R.id.tvChildrenPresent).text =
            response.studentPresent
        // set Admin Date of approval
        if (!response.adminApproveDatetime.isNullOrEmpty())
            requireView().findViewById<AppCompatTextView>(R.id.tvAdminDate).text =
                Utils.formatDate(
                    "M/dd/yyyy",
                    response.adminApproveDatetime
                )
        requireView().findViewById<AppCompatTextView>(R.id.tvAdminName).text = response.adminName
        // set Teacher Approval Date
        if (!response.teacherApproveDatetime.isNullOrEmpty())
            requireView().findViewById<AppCompatTextView>(R.id.tvTeacherDate).text =
                Utils.formatDate(
                    "M/dd/yyyy",
                    response.teacherApproveDatetime
                )
        requireView().findViewById<AppCompatTextView>(R.id.tvTeacherName).text =
            response.teacherName
        // There are two approval layouts. If the parent has already approved, the read-only
        // checkbox is ticked and locked, showHideViews(GONE, true) hides the approval controls,
        // and the stored approval date and parent name are shown. Otherwise the approved section
        // is hidden and the approval form is prefilled.
        if (response.isApprovedByParent!!) {
            requireView().findViewById<AppCompatCheckBox>(R.id.cbApproved).isChecked = true
            requireView().findViewById<AppCompatCheckBox>(R.id.cbApproved)
                .isClickable = false
            showHideViews(View.GONE, true)
            // set Parent Approval Date
            if (!response.parentApproveDatetime.isNullOrEmpty())
                requireView().findViewById<AppCompatTextView>(R.id.tvParentApprovedDate).text =
                    Utils.formatDate(
                        "M/dd/yyyy",
                        response.parentApproveDatetime
                    )
            requireView().findViewById<AppCompatTextView>(R.id.tvParentApprovedName).text =
                response.parentName
        } else {
            requireView().findViewById<AppCompatCheckBox>(R.id.cbApproved).visibility =
                View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.tvParentApprovedDate).visibility =
                View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.tvParentApprovedName).visibility =
                View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.tvLblParent).visibility =
                View.GONE
            requireView().findViewById<View>(R.id.viewDivider3).visibility =
                View.GONE
            // Prefills the approval form with today's date and the parentFullName preference.
            requireView().findViewById<AppCompatTextView>(R.id.tvParentDate).text =
                getTodayDate("M/dd/yyyy")
            requireView().findViewById<AppCompatTextView>(R.id.tvParentName).text =
                getPref("parentFullName", " ")
        }
        // Captured once, so the listener below sends the approval for the report that was
        // displayed.
        val reportId = response.reportId
        // Ask for confirmation before sending the parent approval
        requireView().findViewById<AppCompatCheckBox>(R.id.cbParentApprove)
            .setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    // Only checking the box opens the dialog; unchecking does nothing. Submit
                    // sends the approval only when the report id is non-empty, both buttons
                    // dismiss the dialog, and the dialog is marked non-cancellable.
                    DialogBuilder(requireActivity() as AppCompatActivity)
                        .setTitle(R.string.dialog_title_info)
                        .setMessage(R.string.msg_report_approval)
                        .setBtnClick(object : DialogBntClickListener {
                            override fun onSubmitClicked(data: String, dialog: AlertDialog) {
                                if (!reportId.isNullOrEmpty())
                                    apiCallSetParentApproval(reportId)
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
     * The flag picks one of two separate groups. False toggles only the whole report container
     * clReportsMain; true toggles only the parent approval controls (checkbox, labels, date and
     * name). The loading observer uses the default, false.
     */
    private fun showHideViews(visibility: Int, onlyApproved: Boolean = false) {
        if (!onlyApproved) {
            requireView().findViewById<ConstraintLayout>(R.id.clReportsMain).visibility =
                visibility
        }
        if (onlyApproved) {
            requireView().findViewById<AppCompatCheckBox>(R.id.cbParentApprove).visibility =
                visibility
            requireView().findViewById<AppCompatTextView>(R.id.tvLblDateA).visibility =
                visibility
            requireView().findViewById<AppCompatTextView>(R.id.tvLblParentA).visibility =
                visibility
            requireView().findViewById<AppCompatTextView>(R.id.tvParentDate).visibility =
                visibility
            requireView().findViewById<AppCompatTextView>(R.id.tvParentName).visibility =
                visibility
        }
    }

    /**
     * Call Api to get accident report details
     * */
    private fun apiCallGetAccidentDetails(reportId: String) {
        // Registered with viewLifecycleOwner, so it stops with the view. Only a running call with
        // apiId 11 hides the content and shows the progress bar; INVISIBLE keeps the content's
        // layout space. Any other state shows the content and hides the bar, including a finished
        // call or updates for id 12.
        reportsApisViewModel.callRunning.observe(viewLifecycleOwner) {
            it?.let { model ->
                if (model.isRunning && model.apiId == 11) {
                    showHideViews(View.INVISIBLE)
                    requireView().findViewById<ProgressBar>(R.id.pbReports).visibility = View.VISIBLE
                } else {
                    showHideViews(View.VISIBLE)
                    requireView().findViewById<ProgressBar>(R.id.pbReports).visibility = View.GONE
                }
            }
        }
        reportsApisViewModel.getAccidentDetails(reportId, 11)
            .observe(viewLifecycleOwner) {
                it?.let { apiResponse ->
                    if (apiResponse.success != null && apiResponse.success)
                        // On success, the response data is parsed with Gson. A null parse result
                        // shows the no-reports text instead of filling the views. A response whose
                        // success is null or false changes neither.
                        Gson().fromJson(apiResponse.data, ReportDetailResponse::class.java)
                            ?.let { res ->
                                setData(res)
                                requireView().findViewById<AppCompatTextView>(R.id.tvNoReports).visibility = View.GONE
                            }
                                ?: run {
                                    requireView().findViewById<AppCompatTextView>(R.id.tvNoReports).visibility = View.VISIBLE

                                }
                    // The toolbar title is built from the kidName preference and set for every
                    // non-null response, whether or not it succeeded.
                    val title = getString(R.string.title_reports, getPref("kidName", " "))
                    // Set the title in MainActivity
                    if (this.isAdded && this.activity != null) {
                        (requireActivity() as MainActivity).setToolBarTitle(title)
                    }
                }
            }
        // Errors for the load call are shown inline in tvNoReports rather than in a dialog.
        reportsApisViewModel.dialog.observe(viewLifecycleOwner) { msgData ->
            msgData.let {
                if (it.show && it.apiId == 11) {
                    requireView().findViewById<AppCompatTextView>(R.id.tvNoReports).text = it.msg
                    requireView().findViewById<AppCompatTextView>(R.id.tvNoReports).visibility = View.VISIBLE
                    // Clearing show stops the same message from appearing again when LiveData
                    // redelivers its last value to a new observer, such as after the view is
                    // recreated.
                    it.show = false
                }
            }
        }
    }

    /**
     * Call Api to set the parent approval of the accident report
     * */
    private fun apiCallSetParentApproval(reportId: String) {
        // The approval date is sent as yyyy-MM-dd, while the screen displays dates as M/dd/yyyy.
        val date = getTodayDate("yyyy-MM-dd")
        // These observers use the fragment itself as owner, not viewLifecycleOwner. Removing the
        // fragment-owned observers before adding new ones keeps repeated approval attempts from
        // stacking duplicate handlers.
        reportsApisViewModel.callRunning.removeObservers(this)
        reportsApisViewModel.callRunning.observe(this) {
            it?.let { model ->
                if (model.apiId == 12)
                    // Approval progress appears as a custom dialog instead of the inline progress
                    // bar used while loading.
                    showCustomDialog(model.isRunning)
            }
        }
        reportsApisViewModel.setParentApproval(
            reportId,
            date,
            12
        ).observe(this) {
            it?.let { apiResponse ->
                if (apiResponse.success != null && apiResponse.success) {
                    // On success, MainActivity refreshes its report and unread counts and hides
                    // the list icon set in onResume. The screen is then popped and an approval
                    // event is published on Bus for other listeners.
                    if (this.isAdded && this.activity != null) {
                        (requireActivity() as MainActivity).updateReportsCount()
                        (requireActivity() as MainActivity).apiGetUnReadCount()
                    }
                    (requireActivity() as MainActivity).showListIcon(View.GONE)
                    // popBackStackImmediate runs the pop synchronously, so this screen is already
                    // gone when the Bus event is published.
                    parentFragmentManager.popBackStackImmediate()
                    Bus.publish(Event.EventOnParentApproval(" "))
                }
            }
        }
        reportsApisViewModel.dialog.removeObservers(this)
        reportsApisViewModel.dialog.observe(this) { msgData ->
            msgData.let {
                if (it.show && it.apiId == 12) {
                    // show is cleared before the alert is built, so a redelivered value does not
                    // open a second one. The alert takes its title, message and colors from the
                    // message data.
                    it.show = false
                    DialogBuilder(requireActivity() as AppCompatActivity)
                        .setTitle(
                            title = it.title,
                        )
                        .setMessage(
                            message = it.msg,
                        )
                        .setPositiveBtn(
                            positiveBtnTitle = R.string.btn_ok,
                        ) { dialog, _ ->
                            dialog.dismiss()
                        }
                        .setTitleColor(it.titleColor)
                        .setPosBtnColor(it.btnColor)
                        .setCancellable(false)
                        .createCustomOkAlert().show()
                }
            }
        }
    }
}
