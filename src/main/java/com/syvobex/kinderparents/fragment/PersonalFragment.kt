/*
 * Shows and edits one student's profile from the "StudentDetails" argument and sends changes
 * through ProfileApisViewModel. init reads the argument, fills the form in setStudentDetail and,
 * when a family id is present, loads the "lives with" parents and ticks those already stored.
 * familyCheck holds the ticked parent ids; the adapter and the click handler share and change it,
 * and the submit sends it. A newly picked photo is uploaded at once, and its media id replaces the
 * stored one at submit. The social security field is reformatted into dash-separated blocks as the
 * user types.
 */
package com.syvobex.kinderparents.fragment

import android.app.AlertDialog
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.syvobex.kinderparents.R
import com.syvobex.kinderparents.activity.MainActivity
import com.syvobex.kinderparents.adapter.StudentProfileLiveWithAdapter
import com.syvobex.kinderparents.extension.getPref
import com.syvobex.kinderparents.extension.loadImageFromURL
import com.syvobex.kinderparents.extension.loadSelectedImageFromCameraGalleryCircle
import com.syvobex.kinderparents.extension.setAnimatedOnClickListener
import com.syvobex.kinderparents.extension.showCustomDialog
import com.syvobex.kinderparents.helper.DialogBuilder
import com.syvobex.kinderparents.helper.Logger
import com.syvobex.kinderparents.listener.DialogBntClickListener
import com.syvobex.kinderparents.listener.OnRecyclerItemClick
import com.syvobex.kinderparents.model.message.MediaModel
import com.syvobex.kinderparents.model.profile.student.Lives.StudentLives
import com.syvobex.kinderparents.model.profile.student.StudentDataModel
import com.syvobex.kinderparents.rxevent.RxBus
import com.syvobex.kinderparents.rxevent.RxEventLessonDetail
import com.syvobex.kinderparents.utils.Utils
import com.syvobex.kinderparents.viewmodel.ProfileApisViewModel
import java.io.File
import kotlinx.android.synthetic.main.fragment_personal.*
import org.joda.time.LocalDateTime
import pl.aprilapps.easyphotopicker.EasyImage

class PersonalFragment : Fragment(), View.OnClickListener, OnRecyclerItemClick {

    /**
     * Parcelable read from the fragment arguments in init; every form field and most submitted
     * values are taken from its studentDetail.
     */
    private var studentDataModel: StudentDataModel? = null
    private lateinit var profileApisViewModel: ProfileApisViewModel
    private var studentProfileLiveWithAdapter: StudentProfileLiveWithAdapter? = null
    private var imageFile: File? = null
    /**
     * Stays empty unless the student has a family id; only then is the lives list fetched, and
     * this value is also sent back on submit.
     */
    private var famild_Id = ""
    private var studentLivesDataModel = ArrayList<StudentLives>()
    /**
     * Parent ids of the ticked "lives with" rows, seeded from livingWithParentIds and sent as the
     * staff list on submit.
     */
    private var familyCheck: ArrayList<String>
    //POST EDIT StudentProfile
    private var mediaIDProfileUpdate: String? = ""
    private var studentProfileId: String? = ""
    private var dOB: String? = ""
    private var ProfileMediaId: String = ""

    init {
        familyCheck = ArrayList()
    }

    /**
     * Row click handler the adapter calls; the checkbox is flipped by hand, so familyCheck and the
     * row's isChecked flag are kept in step here.
     */
    override fun onItemClick(view: View, position: Int, type: String) {

        when (type) {

            "livesItemClick" -> {

                val chkItem = view.findViewById<CheckBox>(R.id.chkItem)
                chkItem.isChecked = !chkItem.isChecked

                val parentId = studentLivesDataModel[position].parentId

                if (chkItem.isChecked) {

                    // A null parentId leaves familyCheck unchanged, though the row is still marked
                    // checked.
                    parentId?.let { familyCheck.add(it) }
                    studentLivesDataModel[position].isChecked = true

                } else {

                    familyCheck.remove(parentId)
                    studentLivesDataModel[position].isChecked = false
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_personal, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Views are read in init, so it can only run once onViewCreated has the layout inflated.
        init()
    }

    private fun init() {
        (activity as MainActivity).setToolBarTitle(getString(R.string.str_profile) + " - " + getPref(
            "kidName",
            " "
        ))
        profileApisViewModel = ViewModelProvider(this)[ProfileApisViewModel::class.java]
        // Must come before setStudentDetail, which reads every field from this model.
        studentDataModel = arguments?.getParcelable("StudentDetails")
        setStudentDetail()

        ivImgGender.setOnClickListener(this)
        imgStudentEdit.setOnClickListener(this)
        imgStudentProfile.setOnClickListener(this)
        btnSubmit.setAnimatedOnClickListener(this)
        btnCancel.setAnimatedOnClickListener(this)

        // Attached after setStudentDetail filled edtSS, so the stored number is shown as it is and
        // only later edits are masked.
        edtSS!!.addTextChangedListener(mSSNo)
    }

    private fun setStudentDetail() {

        if (studentDataModel?.studentDetail != null) {

            // A missing or empty photo url falls back to the placeholder drawable instead of a
            // network load.
            if (studentDataModel?.studentDetail?.profileMedia?.url != null &&
                studentDataModel?.studentDetail?.profileMedia?.url.toString().isNotEmpty()
            ) {
                activity?.let {
                    imgStudentProfile.loadImageFromURL(
                        it,
                        studentDataModel?.studentDetail?.profileMedia?.url.toString(),
                        R.drawable.user_no_image,
                        R.drawable.user_no_image
                    )
                }
            } else {
                imgStudentProfile.setImageResource(R.drawable.user_no_image)
            }
        }

        // The stored list object itself becomes familyCheck, so later ticks and unticks change it
        // directly.
        studentDataModel?.studentDetail?.livingWithParentIds?.let { familyCheck = it as ArrayList<String> }

        studentProfileId = studentDataModel?.studentDetail?.profileId

        tvClassRoom.text = getString(R.string.str_classroom, studentDataModel?.classRoomName ?: "")
        tvAge.text =
            getString(R.string.str_age, Utils.findAge(studentDataModel?.studentDetail?.dob.toString()))

        edtContactFName!!.text = Editable.Factory.getInstance().newEditable(studentDataModel?.studentDetail?.firstName)
        edtContactLName.text = Editable.Factory.getInstance().newEditable(studentDataModel?.studentDetail?.lastName)
        edtContactMName.text = Editable.Factory.getInstance().newEditable(studentDataModel?.studentDetail?.middleName)
        edtdateofbirth.text = Editable.Factory.getInstance().newEditable(
            Utils.formatDate(
                "MM/dd/yyyy",
                studentDataModel?.studentDetail?.dob.toString()
            )
        )
        edtSS.text = Editable.Factory.getInstance().newEditable(studentDataModel?.studentDetail?.ssNumber)

        // Name and birth date are shown read-only, yet their text is still read back and sent on
        // submit.
        edtContactFName.isEnabled = false
        edtContactLName.isEnabled = false
        edtContactMName.isEnabled = false
        edtdateofbirth.isEnabled = false

        tvstudentnotedetail.text =
            Editable.Factory.getInstance().newEditable(studentDataModel?.studentDetail?.note)
        tvextradetail.text =
            Editable.Factory.getInstance().newEditable(studentDataModel?.studentDetail?.extraCurricularActivities)

        // Gender icon is selected when the stored gender is 0
        ivImgGender.isSelected = studentDataModel?.studentDetail?.gender == 0

        // A null familyId gives a null string here, which TextUtils.isEmpty treats as empty, so no
        // lives list is requested.
        if (!TextUtils.isEmpty(studentDataModel?.studentDetail?.familyId?.toString())) {
            famild_Id = studentDataModel?.studentDetail?.familyId.toString()
            getLivesList()
        }

        // INVISIBLE rather than GONE keeps the note's space in the layout when it is hidden.
        tvPendingApprovalNoteStudent.visibility =
            if (studentDataModel?.studentDetail?.IsChangedByParent == true) View.VISIBLE else View.INVISIBLE
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnCancel -> {
                fragmentManager?.popBackStack()
            }
            R.id.btnSubmit -> {
                apiStudentProfileDataUpdate()
            }
            // Both the edit icon and the photo open the same picker; the chosen file is not
            // handled here and reaches this fragment through showImage.
            R.id.imgStudentEdit, R.id.imgStudentProfile -> {
                EasyImage.openChooserWithGallery(
                    activity,
                    "Select Image",
                    1000
                )
            }
            R.id.ivImgGender -> {
                // Only the selection state changes; it is turned into the 0 or 1 gender value when
                // the profile is submitted.
                ivImgGender.isSelected = !ivImgGender.isSelected
            }
        }
    }

    /**
     * A file that no longer exists is ignored; otherwise it is shown in the circular view and
     * uploaded right away.
     */
    fun showImage(mFile: File) {

        if (mFile.exists()) {

            imageFile = mFile

            loadSelectedImageFromCameraGalleryCircle(requireActivity(), imgStudentProfile, imageFile!!)
            apiCallSubmitEditImage()
        }

    }

    /**
     * Registers two observers, a busy indicator tied to the view model's running flag and the
     * lives list result.
     */
    private fun getLivesList() {

        profileApisViewModel.getCallRunning().observe(this) { model ->
            model?.let {
                showCustomDialog(it.isRunning)
            }
        }

        profileApisViewModel.getLivesList(famild_Id).observe(this) { model ->

            model?.let {

                if (it.success!!) {
                    studentLivesDataModel.clear()
                    // The response data is JSON for an array of StudentLives and replaces any
                    // earlier list.
                    val studentLives = Gson().fromJson(it.data, Array<StudentLives>::class.java)
                    studentLivesDataModel.addAll(studentLives)

                    if (familyCheck.size > 0) {

                        // Marks each row whose parentId is in familyCheck; e.g. familyCheck ["7"]
                        // and rows with parents "5" and "7" leave only the second checked.
                        for (i in familyCheck.indices) {

                            val sampleSize = studentLivesDataModel.size
                            for (j in 0 until sampleSize) {

                                val livesList = studentLivesDataModel[j]

                                if (livesList.parentId == familyCheck[i]) {
                                    livesList.isChecked = true
                                }
                            }
                        }
                    }

                    updateListData()
                }
            }
        }
    }

    /**
     * Builds a new adapter on each call, sharing the same row list and familyCheck, and hides the
     * list when there are no rows.
     */
    private fun updateListData() {
        if (studentLivesDataModel.size > 0) {

            rvLivesWith.visibility = View.VISIBLE
            studentProfileLiveWithAdapter = StudentProfileLiveWithAdapter(
                studentLivesDataModel,
                requireActivity(),
                familyCheck,
                this
            )
            rvLivesWith.layoutManager = LinearLayoutManager(requireActivity(), LinearLayoutManager.VERTICAL, false)
            rvLivesWith.adapter = studentProfileLiveWithAdapter
            rvLivesWith.setHasFixedSize(false)
            // Nested scrolling is turned off so the list scrolls with the surrounding page.
            rvLivesWith.isNestedScrollingEnabled = false

        } else {
            rvLivesWith.visibility = View.GONE
        }
    }

    //Image API CALL
    private fun apiCallSubmitEditImage() {

        if (imageFile != null) {

            // Current time in milliseconds names the upload, so a time value N gives
            // "image_N.jpeg".
            val systemCurrentMills = LocalDateTime.now().toDate().time
            val fileName = "image_" + systemCurrentMills + ".jpeg"

            val fileBase64: String = Utils.getBase64Media(imageFile!!)

            Logger.e("Filedata==>  $fileBase64")

            // An empty encoding of the file skips the upload and the dialog observer.
            if (fileBase64.isNotBlank()) {

                if (studentProfileId != null) {

                    profileApisViewModel.postEditImage(
                        studentProfileId!!,
                        fileName,
                        fileBase64,
                        "3"
                    )
                        .observe(this) {
                            // A successful upload only stores the new media id; the profile itself
                            // refers to it only when Submit is pressed.
                            if (it.success!!) {
                                val model = Gson().fromJson(it.data, MediaModel::class.java)
                                if (model.Url.isNotEmpty()) {
                                    mediaIDProfileUpdate = model.MediaId
                                }
                            }
                        }
                }

                profileApisViewModel.getDialog().observe(this) { model ->
                    if (model.show) {
                        showOkAlertDialog(model.title, model.msg, model.titleColor, model.btnColor)
                        // Clearing the flag stops the same dialog model from being shown again
                        // when it is delivered once more.
                        model.show = false
                    }
                }
            }
        }
    }

    /**
     * Plain non-cancellable notice whose OK button only closes it.
     */
    private fun showOkAlertDialog(title: String, msg: String, titleColor: Int, btnColor: Int) {

        DialogBuilder(activity as AppCompatActivity)
            .setTitle(title = title).setMessage(message = msg)
            .setCustomPositiveBtn(R.string.btn_ok, object : DialogBntClickListener {
                override fun onSubmitClicked(data: String, dialog: AlertDialog) {
                    dialog.dismiss()
                }
            }).setTitleColor(titleColor).setPosBtnColor(btnColor).setCancellable(false).createCustomOkAlert()
            .show()
    }

    /**
     * Collects every form value and sends one edit request, then shows a notice on success and
     * leaves the screen once it is confirmed.
     */
    private fun apiStudentProfileDataUpdate() {

        val familyId = this.famild_Id
        val studentId = studentDataModel?.studentDetail?.studentId.toString()
        val fName = edtContactFName.text.toString()
        val mName = edtContactMName.text.toString()
        val lName = edtContactLName.text.toString()
        val profileId = studentProfileId.toString()
        val ssNo = edtSS!!.text.toString()
        // Same mapping as on load, so a selected gender icon is sent as 0 and otherwise as 1.
        val gender = if (ivImgGender.isSelected) 0 else 1
        dOB = if (studentDataModel?.studentDetail?.dob != null) {
            studentDataModel?.studentDetail?.dob
        } else {
            ""
        }
        val isActive: Boolean = studentDataModel?.studentDetail?.isActive!!

        // Picks the media id in order: a new upload, then the existing profile media, else empty;
        // e.g. upload id "12" and stored id "5" send "12".
        ProfileMediaId = if (mediaIDProfileUpdate != null && mediaIDProfileUpdate!!.isNotEmpty()) {
            mediaIDProfileUpdate.toString()
        } else if (studentDataModel?.studentDetail?.profileMedia?.mediaId != null) {
            studentDataModel?.studentDetail?.profileMedia?.mediaId.toString()
        } else {
            ""
        }

        val noteDetail = tvstudentnotedetail.text.toString()
        val extraDetail = tvextradetail.text.toString()

        val mediaEntityTypeId = studentDataModel?.studentDetail?.profileMedia?.mediaEntityTypeId.toString()
        val thumbnailUrl = studentDataModel?.studentDetail?.profileMedia?.thumbnailUrl.toString()
        val url = studentDataModel?.studentDetail?.profileMedia?.url.toString()

        // The same list the adapter and click handler change, so it holds exactly the ids ticked
        // at this moment.
        val staffList = familyCheck

        profileApisViewModel.editStudentProfile(
            staffList,
            dOB.toString(),
            ProfileMediaId,
            isActive,
            profileId,
            fName,
            mName,
            lName,
            gender,
            ssNo,
            mediaEntityTypeId,
            thumbnailUrl,
            url,
            ProfileMediaId,
            noteDetail,
            extraDetail,
            studentId,
            familyId
        ).observe(this) {
            if (it.success!!) {

                var message = getString(R.string.str_student_profile_successfully)
                // A data value of "false" switches the message to the approval-pending text
                // instead of the success text.
                if (it.data == "false") {
                    message = getString(R.string.str_parent_profile_approval)
                }

                showOkAlertDialogSubmit(
                    true,
                    getString(R.string.dialog_title_info),
                    message,
                    R.color.title_green,
                    R.color.btn_green
                )
            }
        }

        // Shows the view model's dialogs, which this screen does not build itself; the flag reset
        // avoids showing one twice.
        profileApisViewModel.getDialog().observe(this) { model ->
            if (model.show) {
                showOkAlertDialog(model.title, model.msg, model.titleColor, model.btnColor)
                model.show = false
            }
        }


        // Drives the busy indicator while the edit request runs.
        profileApisViewModel.getCallRunning().observe(this) { model ->
            model?.let {
                showCustomDialog(it.isRunning)
            }
        }
    }

    /**
     * Notice shown after a successful save; with isSuccess true, OK publishes a profile event and
     * then goes back.
     */
    private fun showOkAlertDialogSubmit(
        isSuccess: Boolean,
        title: String,
        msg: String,
        titleColor: Int,
        btnColor: Int
    ) {

        DialogBuilder(activity as AppCompatActivity)
            .setTitle(title = title).setMessage(message = msg)
            .setCustomPositiveBtn(R.string.btn_ok, object : DialogBntClickListener {
                override fun onSubmitClicked(data: String, dialog: AlertDialog) {

                    if (isSuccess) {

                        // The event is published before going back, so other screens hear of the
                        // change.
                        RxBus.publish(RxEventLessonDetail.EventStudentProfile(""))

                        // Goes back only while the fragment is still attached to an activity.
                        if (isAdded && activity != null) {
                            (activity as AppCompatActivity).onBackPressed()
                        }
                    }

                    dialog.dismiss()
                }
            })
            .setTitleColor(titleColor).setPosBtnColor(btnColor).setCancellable(false).createCustomOkAlert().show()
    }

    override fun onResume() {
        super.onResume()
        // Hides the host's action icon each time this screen comes to the front.
        if (isAdded && activity != null) {
            (activity as MainActivity).showActionIcon(View.GONE)
        }
    }

    //SS Number mask
    private val mSSNo: TextWatcher = object : TextWatcher {
        // Digit blocks 3, 2 and 4, so "123456789" is shown as "123-45-6789".
        val blockLengths = intArrayOf(3, 2, 4) // define the pattern
        // Last text seen without dashes, used to tell real edits from this watcher's own setText.
        var mUnformatted = ""
        override fun afterTextChanged(s: Editable) {}
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            try {
                // Dashes are stripped first, so existing separators never count toward a block's
                // length.
                val str = s.toString().replace("-".toRegex(), "")
                // setText below calls this method again; the text without dashes then has the same
                // length and the call ends here.
                if (mUnformatted.length == str.length) return
                mUnformatted = str
                val sb: StringBuilder = StringBuilder()
                var currentLength = 0
                var scheme = 0
                for (oneChar in mUnformatted) {
                    // A full block adds a dash and moves to the next length: after "123" comes
                    // "-", and after "45" another.
                    if (currentLength == blockLengths[scheme]) {
                        sb.append("-")
                        currentLength = 0
                        scheme++
                    }
                    sb.append(oneChar)
                    currentLength++
                }
                // Caret goes to the end because rebuilding the text would otherwise move it.
                edtSS.setText(sb.toString())
                edtSS.setSelection(sb.length)
            } catch (ex: Exception) {
                ex.printStackTrace()
                // With more than nine digits the block index reaches 3, past the three lengths, so
                // the catch runs and the field is cleared.
                edtSS.setText("")
            }
        }
    }

}
