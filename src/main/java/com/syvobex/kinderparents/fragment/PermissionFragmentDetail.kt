/*
 * Shows one permission form for a parent to read and sign off. The form arrives either as a JSON
 * string in the arguments or, when the "isPermissionDetail" flag is set, is fetched through
 * ProfileApisViewModel by the notification's entity id; both paths end in setData, which fills the
 * views and sets acccept_Date. Tapping the checkbox on an unsigned form opens an OK/Cancel dialog
 * whose OK runs apiGetPermissionProvided. That call sends studentId, familyId, the form's
 * configuration id, parentId and acccept_Date, so parentId and familyId must already have been set
 * by the home-data observer or the detail fetch.
 */
package com.syvobex.kinderparents.fragment

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.syvobex.kinderparents.R
import com.syvobex.kinderparents.activity.ContainerActivity
import com.syvobex.kinderparents.activity.MainActivity
import com.syvobex.kinderparents.eventbus.Bus
import com.syvobex.kinderparents.eventbus.Event
import com.syvobex.kinderparents.extension.getPref
import com.syvobex.kinderparents.extension.dismissDelayed
import com.syvobex.kinderparents.extension.showCustomDialog
import com.syvobex.kinderparents.helper.DialogBuilder
import com.syvobex.kinderparents.helper.Logger
import com.syvobex.kinderparents.helper.PrefsHelper
import com.syvobex.kinderparents.listener.DialogBntClickListener
import com.syvobex.kinderparents.model.Profile.ProfileNotificationDialogResponse
import com.syvobex.kinderparents.model.profile.permission.Response
import com.syvobex.kinderparents.utils.Utils
import com.syvobex.kinderparents.viewmodel.ProfileApisViewModel

import kotlinx.android.synthetic.main.fragment_permission_detail.*

import org.joda.time.LocalDateTime
import org.joda.time.format.DateTimeFormat

class PermissionFragmentDetail : Fragment() {
    /**
     * The loaded permission form; null until one of the two loading paths fills it, and the
     * checkbox listener treats null as not yet signed.
     */
    private var mData: Response? = null
    /**
     * The moment the screen was first opened; for an unsigned form it is both the date shown and
     * the acceptance date sent.
     */
    private var mLocalDate: LocalDateTime? = null
    lateinit var profileApisViewModel: ProfileApisViewModel
    /**
     * Notification payload from the arguments; its entityId names the form to fetch.
     */
    private var profileNotificationDialogResponse: ProfileNotificationDialogResponse? = null
    lateinit var parentId: String
    lateinit var familyId: String
    /**
     * Acceptance date in the API pattern yyyy-MM-dd'T'HH:mm:ss, set only by setData and read only
     * when submitting.
     */
    lateinit var acccept_Date: String

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_permission_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        profileApisViewModel = ViewModelProvider(this).get(ProfileApisViewModel::class.java)
        init()

    }

    private fun init() {
        // Kept when init runs again for a recreated view, so the date stays the one from the first
        // opening.
        if (mLocalDate == null) {
            mLocalDate = LocalDateTime()
        }
        val bundle = arguments
        if (bundle != null) {
            // The flag picks the network fetch; without it the form must already be in the
            // arguments as JSON under "permissionPosition".
            if (bundle.getBoolean("isPermissionDetail", false)) {
                profileNotificationDialogResponse = bundle.getSerializable("PermissionDetail")  as ProfileNotificationDialogResponse?
                apiGetPermissionDetail()

            } else {
                val permissionJson = bundle.getString("permissionPosition")
                mData =  Gson().fromJson( JsonParser().parse(permissionJson), Response::class.java)
                setData()
            }
        }

        cbCheckingBox.setOnClickListener {
            // A signed form never opens the confirm dialog; setData also disables the checkbox in
            // that case.
            if (mData?.isSignOff != true) {
                val title = getString(R.string.dialog_title_info)
                val msg = getString(R.string.str_permission_signature)
                showOkCancelAlertDialogSubmit(
                        title,
                        msg,
                        R.color.title_black,
                        R.color.btn_green,
                        R.color.btn_red
                )
            }


        }
        // Home data is shared through MainActivity's companion and observed only while this view
        // exists.
        MainActivity.homeViewModel.getHomeData().observe(
            viewLifecycleOwner,
            { data ->
                Logger.d("data updated****")
                if (data?.familyId != null) {
                    familyId = data.familyId.toString()
                }
                // The saved preference wins: whatever data.familyId held, familyId ends as the
                // stored value, or an empty string when none was saved.
                familyId= PrefsHelper.getValue("familyId","").toString()
                // parentId stays unset when the home data carries none.
                if (data?.parentId != null) {
                    parentId = data.parentId
                }
            })

    }
    override fun onResume() {
        super.onResume()
        // Only a MainActivity host has its action icon hidden.
        if(isAdded && activity!=null && activity is MainActivity){
            (activity as MainActivity).showActionIcon(View.GONE)
        }
    }

    private fun setData() {
        if (mData != null) {
            if (mData!= null) {
                val subject = mData?.subject
                if (subject != null) {
                    // Title goes to MainActivity's toolbar; any other host is cast to
                    // ContainerActivity.
                    if (activity is MainActivity) {
                        (activity as MainActivity).setToolBarTitle(subject)
                    } else {
                        (activity as ContainerActivity).title = subject
                    }
                }
            }

            tvSubject.text = mData?.subject

            val html = mData?.content
            // Compact mode separates block elements by a single line break instead of blank lines.
            val sequence: Spanned = Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT)
            tvContent.text = sequence




            // The link is shown only when media is attached; Uri.encode turns characters such as &
            // and ? inside the file URL into escapes, so it stays one query parameter of the
            // viewer URL.
            if (mData?.attachedMedia != null) {
               val url =  mData?.attachedMedia?.url
               // The attachment is opened through the Google Docs viewer
               val url_new = "http://docs.google.com/viewerng/viewer?embedded=true&url=${Uri.encode(url)}"

                attachedDoc.visibility = View.VISIBLE
                attachedDoc.isClickable = true
                attachedDoc.movementMethod = LinkMovementMethod.getInstance()
                attachedDoc.setOnClickListener {
                    val i = Intent(Intent.ACTION_VIEW)
                    i.data = Uri.parse(url_new)
                    startActivity(i)
                }


            }

            // Lets long content scroll inside its own view.
            tvContent.movementMethod = ScrollingMovementMethod()
            // Signed path: the checkbox is locked checked and both dates come from the server's
            // acceptedDate, one for display and one in API form.
            if (mData?.isSignOff!!) {
                cbCheckingBox.isChecked = true
                cbCheckingBox.isChecked = true
                cbCheckingBox.isEnabled = false
                var accept_date : String? = null
                accept_date = mData?.acceptedDate?.let { Utils.formatDateTime("MM/dd/yyyy", it) }
                tvPermissionDate.text = accept_date!!
                acccept_Date = mData?.acceptedDate?.let { Utils.formatDateTime("yyyy-MM-dd'T'HH:mm:ss", it) }!!
            } else {
                // Unsigned path: the screen's opening time is shown as MM/dd/yyyy and kept in API
                // form as the acceptance date to submit.
                cbCheckingBox.isChecked = false
                val formatter =
                        DateTimeFormat.forPattern("MM/dd/yyyy")
                tvPermissionDate.text = formatter.print(mLocalDate);
                val apiDateFormatter =
                        DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss")
                val dateVal: String = apiDateFormatter.print(mLocalDate)
                acccept_Date = dateVal
            }
            // Falls back to a single space when no parent name is saved.
            tvPermissionName.text = getPref("parentFirstLastName", " ")

        }

    }

    /**
     * Submits the sign-off and reacts to the server's answer.
     */
    private fun apiGetPermissionProvided() {


        // 21 identifies the add-permission call
        profileApisViewModel.getCallRunning().observe(this,
                { callRunning ->
                    if (callRunning != null && callRunning.apiId == 21) {
                        // Shows or hides the progress dialog following the running state of the
                        // call.
                        showCustomDialog(
                                callRunning.isRunning
                        )
                    }

                })
        if (mData != null){
            // Defaults to a single space when no student id is saved.
            val studentId = PrefsHelper.getValue("studentId", " ")
            val ids = mData?.dynamicPermissionFormConfigrationId


            // Success locks the checkbox checked, failure leaves it open for another try; either
            // way the screen closes and both events are published so other screens refresh their
            // counts and lists.
            profileApisViewModel.addPermission(studentId!!, familyId, ids!!, parentId, acccept_Date, 21).observe(this, { response ->

                if (response.success!!) {

                    Gson()
                    cbCheckingBox.isChecked = true
                    cbCheckingBox.isChecked = true
                    cbCheckingBox.isEnabled = false
                } else {
                    cbCheckingBox.isChecked = false
                    cbCheckingBox.isChecked = false
                    cbCheckingBox.isEnabled = true
                }
                activity?.onBackPressed()
                Bus.publish(Event.RefreshProfileBottomUnreadCount(" "))
                Bus.publish(Event.PermissionSuccess(" "))
            })

            // Server messages appear in an OK dialog; clearing show after display keeps a
            // redelivered value from opening it a second time when the dialog data is observed
            // again.
            profileApisViewModel.getDialog().observe(this,
                    { dialog ->
                        if (dialog.show) {
                            showOkAlertDialog(
                                    dialog.title,
                                    dialog.msg,
                                    dialog.titleColor,
                                    dialog.btnColor
                            )
                            dialog.show = false
                        }
                    })
        } else {
            cbCheckingBox.isChecked = false
            cbCheckingBox.isChecked = false
            cbCheckingBox.isEnabled = true
        }

    }

    /**
     * A single-button dialog that cannot be dismissed by tapping outside.
     */
    private fun showOkAlertDialog(title: String?, msg: String?, titleColor: Int, btnColor: Int) {
        DialogBuilder(activity as AppCompatActivity)
                .setTitle(title = title)
                .setMessage(message = msg)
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

    /**
     * Asks the parent to confirm the signature before anything is sent.
     */
    private fun showOkCancelAlertDialogSubmit(
            title: String?,
            msg: String?,
            titleColor: Int,
            btnColor: Int,
            btnCancelColor: Int
    ) {

        DialogBuilder(activity as AppCompatActivity)
                .setTitle(title = title)
                .setMessage(message = msg)
                .setCustomNegativePositiveBtn(
                        R.string.btn_ok,
                        R.string.btn_cancel,
                        object : DialogBntClickListener {
                            override fun onSubmitClicked(data: String, dialog: AlertDialog) {
                                // The dialog is dismissed before the request starts, so the
                                // progress dialog is not stacked under it.
                                dismissDelayed(dialog)
                                apiGetPermissionProvided()
                            }

                            // A tap on the checkbox has already toggled it to checked before this
                            // dialog appears, so cancelling must clear it again.
                            override fun onCancelClicked(data: String, dialog: AlertDialog) {
                                super.onCancelClicked(data, dialog)
                                dismissDelayed(dialog)
                                cbCheckingBox.isChecked = false
                            }
                        })
                .setTitleColor(titleColor)
                .setPosBtnColor(btnColor)
                .setBtnCancelColor(btnCancelColor)
                .setCancellable(false)
                .createCustomOkcancelAlert()
                .show()
    }

    /**
     * Fetches the form named by the notification and feeds it through setData, the same way as the
     * JSON path.
     */
    private fun apiGetPermissionDetail() {


        // 22 identifies the permission-detail call
        profileApisViewModel.getCallRunning().observe(viewLifecycleOwner,
            { callRunning ->
                if (callRunning != null && callRunning.apiId == 22) {
                    showCustomDialog(
                        callRunning.isRunning
                    )
                }

            })
        if (profileNotificationDialogResponse != null){
            val studentId = PrefsHelper.getValue("studentId", " ")
            val ids = profileNotificationDialogResponse?.entityId
            // Read from preferences here because the home-data observer may not have delivered a
            // value yet.
            familyId = PrefsHelper.getValue("familyId", "").toString()


            profileApisViewModel.getPermissionDetails(studentId!!, familyId, ids!!, 22).observe(viewLifecycleOwner, { response ->

                if (response != null){

                    // Any response without success true leaves mData and the views as they were.
                    if (response.success==true){

                        var gson = Gson()
                        mData = gson.fromJson(response.data, Response::class.java)
                        setData()
                    }
                }

            })

            profileApisViewModel.getDialog().observe(viewLifecycleOwner,
                { dialog ->
                    if (dialog.show) {
                        showOkAlertDialog(
                            dialog.title,
                            dialog.msg,
                            dialog.titleColor,
                            dialog.btnColor
                        )
                        // Reset after display for the same reason as in apiGetPermissionProvided.
                        dialog.show = false
                    }
                })
        }

    }



}
