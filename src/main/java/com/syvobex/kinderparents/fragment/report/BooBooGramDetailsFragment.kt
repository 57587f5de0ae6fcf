/*
 * Shows the details of one incident report for a child and lets the parent approve it. The report
 * id comes in through the fragment arguments. Once the view exists, init starts the details
 * request on ReportsApisViewModel, and the parsed response is bound to the layout by setData. If
 * the report is not yet approved, ticking the approval box asks for confirmation and then sends
 * the approval. On success the screen closes and an approval event is published on Bus. The two
 * requests are told apart in the shared callRunning and dialog streams by their apiId values.
 */
package com.syvobex.kinderparents.fragment.report

import android.app.AlertDialog
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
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
import kotlinx.android.synthetic.main.fragment_boo_boo_gram_details.*

class BooBooGramDetailsFragment : Fragment() {
    lateinit var reportsApisViewModel: ReportsApisViewModel


    companion object {
        /**
         * Stores the id under the same key that init reads back, so the two key strings must stay
         * in step.
         */
        fun newInstance(reportId: String): BooBooGramDetailsFragment {
            val args = Bundle()
            args.putString("boobooGramReportID", reportId)
            val fragment = BooBooGramDetailsFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(
            R.layout.fragment_boo_boo_gram_details, container, false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        init()
    }

    override fun onResume() {
        super.onResume()
        // Shows the activity's list icon each time this screen returns to the front; a successful
        // approval hides it again before leaving.
        if (isAdded && activity != null) {
            (activity as MainActivity).showListIcon(View.VISIBLE)
        }
    }

    private fun init() {
        // The view model is scoped to this fragment, so both requests share its callRunning and
        // dialog streams.
        reportsApisViewModel = ViewModelProvider(this)[ReportsApisViewModel::class.java]
        val reportId = arguments?.getString("boobooGramReportID")
        // With a missing or empty id no request is made, and the layout keeps its inflated
        // defaults.
        if (!reportId.isNullOrEmpty()) {
            apiCallGetBooBooDetails(reportId)
        }

    }

    private fun setData(data: ReportDetailResponse) {
        val thumbUrl = data.profileMedia?.thumbnailUrl

        // Without a thumbnail URL a fixed address is loaded with the same placeholder drawable.
        if (!thumbUrl.isNullOrEmpty()) {
            ivThumb.loadImageFromURL(
                activity as AppCompatActivity,
                thumbUrl,
                R.drawable.user_no_image
            )
        } else {
            ivThumb.loadImageFromURL(
                activity as AppCompatActivity,
                "https://www.school-portal.example/api",
                R.drawable.user_no_image
            )
        }

        val photoURL = data.photoMedia?.url
        // The event photo view is removed from the layout (GONE) when there is no photo URL,
        // rather than showing a placeholder.
        if (!photoURL.isNullOrEmpty()) {
            ivEvent.loadImageFromURL(
                activity as AppCompatActivity,
                photoURL,
                R.drawable.no_image
            )
            ivEvent.visibility = View.VISIBLE
        } else {
            ivEvent.visibility = View.GONE
        }

        if (!data.reportedDate.isNullOrEmpty()) {
            tvDate.text = Utils.formatDate("MM/dd/yyyy, EEEE", data.reportedDate)
        }

        val strTodayTeacher = data.myTeacherTodayName
        tvMyTeachers.text =
            Html.fromHtml(
                getString(R.string.lbl_html, getString(R.string.lbl_teachers_today, strTodayTeacher)),
                Html.FROM_HTML_MODE_COMPACT
            )
        tvClassRoom.text = getString(R.string.str_classroom, data.classroomName)

        val inTime = data.timeIn
        // The literal text "null" is treated like a missing time, so the label shows a blank
        // instead of that word.
        val strInTime = if (inTime.isNullOrEmpty() || inTime == "null") " " else inTime
        // The in/out line is built in two steps. For example, timeIn "8:00 AM" and timeOut null
        // give the in label with "8:00 AM", then " ", then the out label with a blank.
        tvInOut.text = getString(R.string.concatenate_strings, getString(R.string.lbl_in, strInTime), " ")

        val outTime = data.timeOut
        val strOutTime = if (outTime.isNullOrEmpty() || outTime == "null") " " else outTime
        tvInOut.text = getString(
            R.string.concatenate_strings,
            tvInOut.text.toString(),
            getString(R.string.lbl_out, strOutTime)
        )

        if (!data.dateOfAccident.isNullOrEmpty()) {
            txtReportDate.text = Utils.formatDate("M/dd/yyyy", data.dateOfAccident)
        }

        if (!data.mWhen.isNullOrEmpty()) {
            tvReportTime.text = Utils.formatTime("h:mm a", data.mWhen)
        }

        tvHow.text = data.how
        tvActionTaken.text =
            Html.fromHtml(
                getString(R.string.lbl_html, data.actionTaken),
                Html.FROM_HTML_MODE_COMPACT
            )

        // Each name already ends in a newline and the prefix and separator are both "- ", so names
        // A and B become "- A\n- B\n". A null entry's name is written as "null".
        tvReportedby.text = data.reportedBy?.joinToString(separator = "- ", prefix = "- ") { "${it?.employeeName}\n" }
        if (!data.adminApproveDatetime.isNullOrEmpty()) {
            tvAdminDate.text = Utils.formatDate("M/dd/yyyy", data.adminApproveDatetime)
        }
        tvAdminName.text = data.adminName

        // The approval flag must be present here, since !! throws on null. An approved report
        // shows the parent's approval date and name and hides the approval input row.
        if (data.isApprovedByParent!!) {
            cbApproved.isChecked = true
            cbApproved.isClickable = false

            showHideViews(View.GONE, true)
            if (!data.parentApproveDatetime.isNullOrEmpty()) tvParentApprovedDate.text =
                (Utils.formatDate("M/dd/yyyy", data.parentApproveDatetime))
            tvParentApprovedName.text = data.parentName
        } else {
            // For a pending report, the approved-state views are hidden and the input row is
            // prefilled with today's date and the parent name stored in preferences.
            cbApproved.visibility = View.GONE
            tvParentApprovedDate.visibility = View.GONE
            tvParentApprovedName.visibility = View.GONE
            tvLblParent.visibility = View.GONE
            viewDivider3.visibility = View.GONE
            tvParentDate.text = getTodayDate("M/dd/yyyy")
            tvParentName.text = getPref("parentFullName", " ")
        }


        val reportId = data.reportId
        // Only a check opens the confirmation. Unchecking does nothing, and no request is sent
        // until Submit is pressed.
        cbParentApprove.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                DialogBuilder(activity as AppCompatActivity).setTitle(R.string.dialog_title_info)
                    .setMessage(R.string.msg_report_approval)
                    .setBtnClick(object : DialogBntClickListener {
                        override fun onSubmitClicked(any: String, customDialog: AlertDialog) {
                            if (!reportId.isNullOrEmpty()) {
                                apiCallSetParentApproval(reportId)
                            }
                            customDialog.dismiss()
                        }

                        override fun onCancelClicked(any: String, customDialog: AlertDialog) {
                            customDialog.dismiss()
                        }
                    })
                    .setTitleColor(R.color.title_black)
                    .setCancellable(false).createCustomAlert().show()
            }
        }
    }

    // With isApproved false (the default) only the whole content container is toggled. With true
    // only the parent approval input views are toggled, which leaves the container alone.
    private fun showHideViews(mVisibility: Int, isApproved: Boolean = false) {
        if (!isApproved) clBoobooGram.visibility = mVisibility

        if (isApproved) {
            cbParentApprove.visibility = mVisibility
            tvLblDateA.visibility = mVisibility
            tvLblParentA.visibility = mVisibility
            tvParentDate.visibility = mVisibility
            tvParentName.visibility = mVisibility
        }
    }

    private fun apiCallGetBooBooDetails(boobooGramReportID: String) {
        // id that tags this request in the shared call state and dialog streams
        val apiId = 21

        // While this request runs, the content is made invisible and the spinner shown. Any other
        // state, including another apiId running, shows the content and hides the spinner.
        reportsApisViewModel.callRunning.observe(viewLifecycleOwner) {
            if (it != null) {
                if (it.isRunning && it.apiId == apiId) {
                    showHideViews(View.INVISIBLE)
                    pbReports.visibility = View.VISIBLE
                } else {
                    showHideViews(View.VISIBLE)
                    pbReports.visibility = View.GONE
                }
            }
        }
        reportsApisViewModel.getBooBooGramDetails(
            boobooGramReportID,
            apiId
        ).observe(viewLifecycleOwner) {
            if (it != null) {
                if (it.success == true) {
                    val mData: ReportDetailResponse? =
                        Gson().fromJson(it.data, ReportDetailResponse::class.java)
                    if (mData != null) {
                        setData(mData)
                        tvNoReports.visibility = View.GONE
                    } else {
                        tvNoReports.visibility = View.VISIBLE
                    }
                }
                // The toolbar title is set for any non-null result, even an unsuccessful one.
                val title = getString(R.string.title_reports, getPref("kidName", " "))
                if (isAdded && activity != null) {
                    (activity as MainActivity).setToolBarTitle(title)
                }
            }
        }

        reportsApisViewModel.dialog.observe(viewLifecycleOwner) {
            if (it.show && it.apiId == apiId) {
                // An error message for this request replaces the "no reports" text. Clearing show
                // stops the same event from being shown again when the stream is observed anew.
                tvNoReports.text = it.msg
                tvNoReports.visibility = View.VISIBLE
                it.show = false
            }
        }
    }

    fun apiCallSetParentApproval(boobooGramReportID: String) {
        // id that tags this request in the shared call state and dialog streams
        val apiId = 22
        // The server receives yyyy-MM-dd, while the screen displays M/dd/yyyy.
        val today = getTodayDate("yyyy-MM-dd")

        // These observers use the fragment itself as lifecycle owner, not the view's lifecycle
        // owner used for the details request.
        reportsApisViewModel.callRunning.observe(this) {
            if (it != null) {
                if (it.apiId == apiId) {
                    // A blocking progress dialog follows the running state of this request only.
                    showCustomDialog(it.isRunning)
                }
            }
        }
        reportsApisViewModel.setParentApproval(
            boobooGramReportID,
            today,
            apiId
        ).observe(this) {
            if (it != null) {
                if (it.success == true) {
                    if (isAdded && activity != null) {
                        (activity as MainActivity).updateReportsCount()
                        (activity as MainActivity).apiGetUnReadCount()
                    }
                    (activity as MainActivity).showListIcon(View.GONE)
                    parentFragmentManager.popBackStackImmediate()
                    // on parent approval close the detail screen and publish the approval event
                    Bus.publish(Event.EventOnParentApproval(" "))
                }
            }
        }
        // Clears only the dialog observers owned by the fragment. The details request's observer
        // is tied to the view lifecycle, so it stays, but it ignores this apiId.
        reportsApisViewModel.dialog.removeObservers(this)
        reportsApisViewModel.dialog.observe(this) {
            if (it.show && it.apiId == apiId) {
                // The flag is cleared before the alert is built so the message appears once.
                it.show = false
                DialogBuilder(activity as AppCompatActivity).setTitle(title = it.title)
                    .setMessage(message = it.msg)
                    .setPositiveBtn(R.string.btn_ok) { dialog, _ ->
                        dialog.dismiss()
                    }.setTitleColor(it.titleColor)
                    .setPosBtnColor(it.btnColor)
                    .setCancellable(false).createCustomOkAlert().show()
            }
        }
    }


}
