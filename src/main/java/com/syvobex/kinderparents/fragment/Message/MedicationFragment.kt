/*
 * Collects a parent's request for a child's medication: who asks, the doctor, the drug, dosage, up
 * to three daily times, a start and end date, a doctor's note image and consent, then sends it
 * through MessageApisViewModel. Picker dialogs fill both the visible fields and the private time
 * and date fields, and for dates and times it is those private fields, not the displayed text,
 * that get posted. Submitting runs in two stages: apiCallSubmitMedicationImage validates the form
 * and uploads the note image as Base64, and only when that upload succeeds does apiCallSubmit post
 * the form with the returned media id. A successful post clears the form and sets isGoBack, so the
 * OK on the confirming dialog leaves the screen.
 */
package com.syvobex.kinderparents.fragment.Message

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.button.MaterialButton
import com.google.gson.Gson
import com.syvobex.kinderparents.R
import com.syvobex.kinderparents.activity.MainActivity
import com.syvobex.kinderparents.extension.getPref
import com.syvobex.kinderparents.extension.hideKeyboard
import com.syvobex.kinderparents.extension.loadSelectedImageFromCameraGallery
import com.syvobex.kinderparents.extension.markRequired
import com.syvobex.kinderparents.extension.setAnimatedOnClickListener
import com.syvobex.kinderparents.extension.showCustomDialog
import com.syvobex.kinderparents.helper.DialogBuilder
import com.syvobex.kinderparents.helper.Dialogs
import com.syvobex.kinderparents.helper.Logger
import com.syvobex.kinderparents.helper.PrefsHelper
import com.syvobex.kinderparents.listener.DialogBntClickListener
import com.syvobex.kinderparents.model.ApiCallUiModel
import com.syvobex.kinderparents.model.DialogModel
import com.syvobex.kinderparents.model.message.MediaModel
import com.syvobex.kinderparents.model.webserviceresponse.WebResponseModel
import com.syvobex.kinderparents.utils.Utils
import com.syvobex.kinderparents.viewmodel.MessageApisViewModel
import java.io.File
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import org.joda.time.LocalDateTime
import pl.aprilapps.easyphotopicker.EasyImage

/**
 * Handles clicks of every interactive view itself through onClick; imageFile is set only by
 * showImage, while onActivityResult handles no result here.
 */
class MedicationFragment : Fragment(), View.OnClickListener {

    /**
     * Created in onViewCreated with this fragment as owner, so its LiveData lives as long as the
     * fragment.
     */
    lateinit var messageApiViewModel: MessageApisViewModel
    /**
     * Times from the three pickers, kept as 24-hour "HH:mm" text while the fields show 12-hour
     * text; a time never picked stays empty and is posted empty.
     */
    private var medicationTime1: String = ""
    private var medicationTime2: String = ""
    private var medicationTime3: String = ""

    /**
     * Start and end dates as "MM/dd/yyyy", written only by the two date pickers.
     */
    private var medicationDate1: String = ""
    private var medicationDate2: String = ""

    /**
     * Tags passed to showTimePicker so its callback knows which of the three time values to fill.
     */
    private val flagTime1: Int = 1
    private val flagTime2: Int = 2
    private val flagTime3: Int = 3

    /**
     * MediaId returned by the image upload; apiCallSubmit sends it as the note reference and
     * clearView resets it.
     */
    private var noteMediaId: String = ""
    /**
     * Doctor's note image; set only by showImage when the file exists, and submission stops with
     * an alert while it is null.
     */
    private var imageFile: File? = null
    /**
     * Mirrors the view model's running flag, updated as each ApiCallUiModel arrives.
     */
    private var isCallRunning = false
    /**
     * Set after a successful post so the next OK in showOkAlertDialog navigates back; clickBack
     * resets it.
     */
    private var isGoBack = false
    fun setCallRunning(callRunning: Boolean) {
        this.isCallRunning = callRunning
    }

    fun isGoBack(): Boolean {
        return isGoBack
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_medication, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The view model must exist before init, because the listeners init attaches can start
        // submission, which uses it.
        messageApiViewModel = ViewModelProvider(this).get(
            MessageApisViewModel::class.java
        )
        init()
    }

    /**
     * Sets the toolbar title with the kid's name from preferences, marks mandatory labels,
     * prefills fields and wires every clickable view to onClick.
     */
    private fun init() {
        (getActivity() as MainActivity).setToolBarTitle(
            getString(R.string.str_new_medication) +
                    " " + getPref("kidName", " ")
        )
        // Labels of mandatory inputs get the required marker through markRequired.
        requireView().findViewById<AppCompatTextView>(R.id.tvRequestedBy)
            .markRequired()
        requireView().findViewById<AppCompatTextView>(R.id.tvDoctorsName)
            .markRequired()
        requireView().findViewById<AppCompatTextView>(R.id.tvNameOfMedication)
            .markRequired()
        requireView().findViewById<AppCompatTextView>(R.id.tvPrescription)
            .markRequired()
        requireView().findViewById<AppCompatTextView>(R.id.tvDosageInstructions)
            .markRequired()
        requireView().findViewById<AppCompatTextView>(R.id.txtHeader)
            .markRequired()
        requireView().findViewById<AppCompatTextView>(R.id.tvDosage)
            .markRequired()
        requireView().findViewById<AppCompatTextView>(R.id.txtDateHeader)
            .markRequired()

        // Prefilled values are written before any listener is attached.
        setData()
        // These five fields open pickers on click rather than taking typed text: edtDate1 to
        // edtDate3 are times, edtDate4 and edtDate5 the start and end dates.
        requireView().findViewById<AppCompatEditText>(R.id.edtDate1).setOnClickListener(this)
        requireView().findViewById<AppCompatEditText>(R.id.edtDate2).setOnClickListener(this)
        requireView().findViewById<AppCompatEditText>(R.id.edtDate3).setOnClickListener(this)
        requireView().findViewById<AppCompatEditText>(R.id.edtDate4).setOnClickListener(this)
        requireView().findViewById<AppCompatEditText>(R.id.edtDate5).setOnClickListener(this)
        requireView().findViewById<MaterialButton>(R.id.btnCancel)
            .setAnimatedOnClickListener(this)
        requireView().findViewById<MaterialButton>(R.id.btnSubmit)
            .setAnimatedOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.clDoctorNote).setOnClickListener(this)
    }


    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning here restores the back arrow and hides the action
        // icon; the check avoids casting a missing activity to MainActivity.
        if (isAdded && activity != null) {
            (getActivity() as MainActivity).setBackButton(true)
            (getActivity() as MainActivity).showActionIcon(View.GONE)
        }
    }

    /**
     * Prefills the requester and name from the stored parent name and writes today's date, then
     * locks the fields that must not be typed into.
     */
    private fun setData() {
        requireView().findViewById<AppCompatEditText>(R.id.edtRequestedBy)
            .setText(PrefsHelper.getValue("parentFullName", ""))

        requireView().findViewById<AppCompatEditText>(R.id.edtName)
            .setText(PrefsHelper.getValue("parentFullName", ""))
        // Name and today's date are display-only: not focusable, so the keyboard cannot edit them.
        requireView().findViewById<AppCompatEditText>(R.id.edtName).isFocusable = false

        // End date stays disabled until a start date is picked, because the end picker's minimum
        // comes from the start date.
        requireView().findViewById<AppCompatEditText>(R.id.edtDate5).isEnabled = false

        // Default locale, same "MM/dd/yyyy" pattern the pickers write and getMilliFromDate reads.
        val mFormat = SimpleDateFormat("MM/dd/yyyy")
        val mDate = mFormat.format(Date())
        requireView().findViewById<AppCompatEditText>(R.id.btnDate).setText(mDate)

        requireView().findViewById<AppCompatEditText>(R.id.btnDate).isFocusable = false
    }

    override fun onClick(v: View?) {
        (activity as AppCompatActivity).hideKeyboard()
        when (v?.id) {
            R.id.clDoctorNote -> {
                // Opens a camera/gallery chooser for the doctor's note with request code 1000.
                EasyImage.openChooserWithGallery(activity, "Select Image", 1000)
            }

            R.id.btnCancel -> {
                activity?.onBackPressed()
            }

            R.id.btnSubmit -> {
                // Starts validation and the two-stage submission; nothing is posted unless every
                // check passes.
                apiCallSubmitMedicationImage()
            }

            R.id.edtDate1 -> {
                showTimePicker(requireView().findViewById<AppCompatEditText>(R.id.edtDate1), flagTime1)
            }

            R.id.edtDate2 -> {
                showTimePicker(requireView().findViewById<AppCompatEditText>(R.id.edtDate2), flagTime2)
            }

            R.id.edtDate3 -> {
                showTimePicker(requireView().findViewById<AppCompatEditText>(R.id.edtDate3), flagTime3)
            }

            R.id.edtDate4 -> {
                // The picker opens on today; earlier days are blocked below.
                val calendar: Calendar = Calendar.getInstance()
                if (activity != null) {
                    val datePickerDialog = DatePickerDialog(
                        activity as AppCompatActivity,
                        DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                            var month: String = String.format("%02d", monthOfYear + 1)
                            var day: String = String.format("%02d", dayOfMonth)
                            var date: String = month + "/" + day + "/" + year
                            requireView().findViewById<AppCompatEditText>(R.id.edtDate4)
                                .setText(date)
                            // A new start date enables the end date and clears it, since an end
                            // date chosen earlier could now fall before the new start.
                            requireView().findViewById<AppCompatEditText>(R.id.edtDate5).isEnabled =
                                true
                            requireView().findViewById<AppCompatEditText>(R.id.edtDate5).setText("")
                            requireView().findViewById<AppCompatEditText>(R.id.edtDate4).error =
                                null
                            medicationDate1 = date
                        }, calendar.get(Calendar.YEAR), calendar.get(
                            Calendar.MONTH
                        ), calendar.get(Calendar.DAY_OF_MONTH)
                    )
                    // Minimum is one second before now, which keeps today selectable while all
                    // earlier days are not.
                    datePickerDialog.datePicker.setMinDate(calendar.timeInMillis - 1000)
                    datePickerDialog.show()
                    // Dialog buttons exist only once the dialog is shown, so their colors are set
                    // after show().
                    datePickerDialog.getButton(DatePickerDialog.BUTTON_POSITIVE)
                        .setTextColor(
                            ContextCompat.getColor(
                                requireActivity(), R.color.colorPrimaryDark
                            )
                        )
                    datePickerDialog.getButton(DatePickerDialog.BUTTON_NEGATIVE)
                        .setTextColor(
                            ContextCompat.getColor(
                                requireActivity(), R.color.colorPrimaryDark
                            )
                        )
                }
            }

            R.id.edtDate5 -> {
                // End date picker, bounded below by the chosen start date.
                val calendar: Calendar = Calendar.getInstance()
                if (activity != null) {
                    val datePickerDialog = DatePickerDialog(
                        activity as AppCompatActivity,
                        DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                            var month: String = String.format("%02d", monthOfYear + 1)
                            var day: String = String.format("%02d", dayOfMonth)
                            var date: String = month + "/" + day + "/" + year
                            requireView().findViewById<AppCompatEditText>(R.id.edtDate5)
                                .setText(date)
                            requireView().findViewById<AppCompatEditText>(R.id.edtDate5).error =
                                null
                            medicationDate2 = date
                        }, calendar.get(Calendar.YEAR), calendar.get(
                            Calendar.MONTH
                        ), calendar.get(Calendar.DAY_OF_MONTH)
                    )
                    // Logs the start date text that is about to become the end picker's minimum.
                    Logger.e("Date1 ::" + requireView().findViewById<AppCompatEditText>(R.id.edtDate4).text)
                    // The end date cannot be before the chosen start date
                    datePickerDialog.datePicker.setMinDate(
                        getMilliFromDate(
                            requireView().findViewById<AppCompatEditText>(R.id.edtDate4).text.toString()
                        )
                    )
                    datePickerDialog.show()

                    datePickerDialog.getButton(DatePickerDialog.BUTTON_POSITIVE)
                        .setTextColor(
                            ContextCompat.getColor(
                                requireActivity(), R.color.colorPrimaryDark
                            )
                        )
                    datePickerDialog.getButton(DatePickerDialog.BUTTON_NEGATIVE)
                        .setTextColor(
                            ContextCompat.getColor(
                                requireActivity(), R.color.colorPrimaryDark
                            )
                        )
                }
            }
        }
    }

    /**
     * Accepts the picked note image; a file that does not exist is ignored and any earlier image
     * stays. An existing file becomes imageFile and is previewed in ivImgPreview.
     */
    fun showImage(mFile: File) {
        if (mFile.exists()) {
            imageFile = mFile
            loadSelectedImageFromCameraGallery(requireActivity(),
                requireView().findViewById(R.id
                    .ivImgPreview), imageFile!!
            )
        }
    }

    /**
     * Opens a 12-hour time picker for one of the three time fields; the flag decides which stored
     * time the result goes to.
     */
    private fun showTimePicker(view: AppCompatEditText, flag: Int) {
        if (activity != null) {
            val calendar: Calendar = Calendar.getInstance()
            val hour: Int = calendar.get(Calendar.HOUR_OF_DAY)
            val minute: Int = calendar.get(Calendar.MINUTE)
            // Opens at the current hour and minute; the last argument false selects 12-hour mode.
            val timePickerDialog: TimePickerDialog = TimePickerDialog(
                requireActivity(),
                { timePicker, hourOfDay, minute ->
                    var hr: String = String.format("%02d", hourOfDay)
                    var min: String = String.format("%02d", minute)
                    var t = hr + ":" + min

                    // The unpadded "14:5"-style text is reparsed only to get a Date for 12-hour
                    // display; Locale.US keeps the AM/PM marker fixed.
                    val date = SimpleDateFormat("HH:mm", Locale.US).parse("$hourOfDay:$minute")
                    val df = SimpleDateFormat("hh:mm a", Locale.US)

                    view.setText(df.format(date))
                    // Clears any time error left by a failed submit.
                    view.error = null
                    // Routes the 24-hour text to the time value matching the flag; any other flag
                    // stores nothing.
                    when (flag) {
                        flagTime1 -> {
                            medicationTime1 = t
                        }

                        flagTime2 -> {
                            medicationTime2 = t
                        }

                        flagTime3 -> {
                            medicationTime3 = t
                        }
                    }
                },
                hour,
                minute,
                false
            )
            timePickerDialog.show()
        }
    }

    /**
     * Turns "MM/dd/yyyy" text into epoch milliseconds at local midnight of that day. Text that
     * fails to parse, such as an empty field, falls back to the current time, because date starts
     * as now and keeps that value when ParseException is caught.
     */
    private fun getMilliFromDate(dateFormat: String?): Long {
        var date = Date()
        val formatter = SimpleDateFormat("MM/dd/yyyy")
        try {
            date = formatter.parse(dateFormat)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return date.time
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only defers to the base class; no result is handled in this fragment.
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * First stage of submission: validates every input, shows the needed alerts, and uploads the
     * note image, whose success starts apiCallSubmit.
     */
    private fun apiCallSubmitMedicationImage() {
        var isValid: Boolean = true
        // Each check is written as call && isValid so the call always runs first: every empty
        // field gets its error in one pass instead of stopping at the first one.
        isValid = Utils.isNotEmpty(
            requireView().findViewById(R.id.edtRequestedBy),
            getString(R.string.str_err_msg_please_enter_requestedby_name)
        ) && isValid
        isValid = Utils.isNotEmpty(
            requireView().findViewById(R.id.edtDoctorsName),
            getString(R.string.str_err_msg_please_enter_doctor_name)
        ) && isValid
        isValid = Utils.isNotEmpty(
            requireView().findViewById(R.id.edtNameOfMedication),
            getString(R.string.str_err_msg_please_enter_medication_name)
        ) && isValid
        isValid = Utils.isNotEmpty(
            requireView().findViewById(R.id.edtPrescription),
            getString(R.string.str_err_msg_please_enter_prescription_detail)
        ) && isValid
        isValid = Utils.isNotEmpty(
            requireView().findViewById(R.id.edtDosageInstructions),
            getString(R.string.str_err_msg_please_enter_dosage_instruction)
        ) && isValid

        // At least one of the three medication times must be filled in
        val isTimeEmpty =
            requireView().findViewById<AppCompatEditText>(R.id.edtDate1).text.toString()
                .trim().isEmpty() &&
                    requireView().findViewById<AppCompatEditText>(R.id.edtDate2).text.toString()
                        .trim().isEmpty() &&
                    requireView().findViewById<AppCompatEditText>(R.id.edtDate3).text.toString()
                        .trim().isEmpty()

        // Errors go on all three time fields only when all are blank; this result stays out of
        // isValid and is checked through isTimeEmpty below.
        if (isTimeEmpty) {
            Utils.isNotEmpty(
                requireView().findViewById(R.id.edtDate1),
                getString(R.string.str_err_msg_please_enter_medication_time)
            )
            Utils.isNotEmpty(
                requireView().findViewById(R.id.edtDate2),
                getString(R.string.str_err_msg_please_enter_medication_time)
            )
            Utils.isNotEmpty(
                requireView().findViewById(R.id.edtDate3),
                getString(R.string.str_err_msg_please_enter_medication_time)
            )
        }
        isValid = Utils.isNotEmpty(
            requireView().findViewById(R.id.etDosage),
            getString(R.string.str_err_msg_please_enter_dosage_instruction)
        ) && isValid
        isValid = Utils.isNotEmpty(
            requireView().findViewById(R.id.edtDate4),
            getString(R.string.str_err_msg_please_enter_medication_start_date)
        ) && isValid
        isValid = Utils.isNotEmpty(
            requireView().findViewById(R.id.edtDate5),
            getString(R.string.str_err_msg_please_enter_medication_end_Date)
        ) && isValid

        // Field checks and at least one time must both pass before observers, alerts or upload
        // happen.
        if (isValid && !isTimeEmpty) {
            // Removing earlier observers first keeps repeated submit taps from stacking extra
            // progress-dialog observers.
            messageApiViewModel.getCallRunning().removeObservers(this)
            messageApiViewModel.getCallRunning().observe(this) { callRunningModel: ApiCallUiModel? ->
                if (callRunningModel != null) {
                    setCallRunning(callRunningModel.isRunning)
                    if (isAdded && activity != null) {
                        showCustomDialog(callRunningModel.isRunning)
                    }
                }
            }
            // The show flag is cleared after display because LiveData redelivers its last value to
            // a new observer; without that, a stale message would appear again.
            messageApiViewModel.getDialog().observe(
                this,
                Observer { dialog: DialogModel ->
                    if (dialog.show) {
                        showOkAlertDialog(
                            dialog.title,
                            dialog.msg,
                            dialog.titleColor,
                            dialog.btnColor
                        )
                        dialog.show = false
                    }
                }
            )
            // A missing note and unaccepted terms each raise their own info alert, so both can
            // appear together; the upload below needs both.
            if (imageFile == null) {
                showOkAlertDialog(
                    getString(R.string.dialog_title_info),
                    getString(R.string.str_err_msg_please_upload_doctor_note),
                    R.color.title_blue,
                    R.color.title_orange
                )
            }
            val isTermCondition: Boolean =
                requireView().findViewById<AppCompatCheckBox>(R.id.cbTermsCondition).isChecked

            if (!isTermCondition) {
                showOkAlertDialog(
                    getString(R.string.dialog_title_info),
                    getString(R.string.str_err_msg_please_accept_term_condition),
                    R.color.title_blue,
                    R.color.title_orange
                )
            }

            if (imageFile != null && isTermCondition) {
                // Names the upload after the current time in milliseconds, giving
                // image_<millis>.jpeg.
                val mFileName: String =
                    "image_" + LocalDateTime.now().toDate().time + ".jpeg"
                // The file is encoded as Base64; if that yields a blank string, no request is sent
                // and no message is shown.
                val base64ImageUrl: String = Utils.getBase64Media(imageFile!!)
                if (base64ImageUrl.isNotBlank()) {
                    // On success the response data is parsed into MediaModel, its MediaId kept and
                    // the form post started; on failure only the progress dialog is closed.
                    messageApiViewModel.postMedicationImage(
                        mFileName,
                        base64ImageUrl,
                        "3"
                    ).observe(
                        this
                    ) { webResponseModel: WebResponseModel ->
                        if (webResponseModel.success!!) {
                            val model: MediaModel = Gson().fromJson<MediaModel>(
                                webResponseModel.data, MediaModel::class.java
                            )
                            noteMediaId = model.MediaId
                            apiCallSubmit()
                        } else {
                            Dialogs.hideCustomProgressDialog()
                        }
                    }
                }
            }
        }
    }

    /**
     * Second stage, reached only after the note upload succeeds: reads the text fields at call
     * time, takes dates and times from the picker-set values, and posts everything in the order
     * postMedication takes it.
     */
    private fun apiCallSubmit() {
        // Observes the running flag for this second request so the progress dialog follows it as
        // well.
        messageApiViewModel.getCallRunning().observe(this) { callRunningModel: ApiCallUiModel? ->
            if (callRunningModel != null) {
                setCallRunning(callRunningModel.isRunning)
                if (isAdded && activity != null) {
                    showCustomDialog(callRunningModel.isRunning)
                }
            }
        }
        val studentId: String? =
            PrefsHelper.getValue("studentId", "")
        val requestedBy: String =
            requireView().findViewById<AppCompatEditText>(R.id.edtRequestedBy).text.toString()
        val doctorName: String =
            requireView().findViewById<AppCompatEditText>(R.id.edtDoctorsName).text.toString()
        val medicationName: String =
            requireView().findViewById<AppCompatEditText>(R.id.edtNameOfMedication).text.toString()

        val prescription: String =
            requireView().findViewById<AppCompatEditText>(R.id.edtPrescription).text.toString()
        val strength: String =
            requireView().findViewById<AppCompatEditText>(R.id.etDosage).text.toString()
        // Media id from the first stage links the uploaded note to this request.
        val noteMediaId: String = this.noteMediaId
        val parentId: String? =
            PrefsHelper.getValue("parentID", "")
        // Picker-set values are sent, not the field text: a time shown as "02:05 PM" goes out as
        // "14:05", and an unpicked time as an empty string.
        val startDate: String = medicationDate1
        val endDate: String = medicationDate2
        val timeOfMedication01: String = medicationTime1
        val timeOfMedication02: String = medicationTime2
        val timeOfMedication03: String = medicationTime3
        val medicationDescription: String =
            requireView().findViewById<AppCompatEditText>(R.id.edtReasonsForMedication).text.toString()
        val possibleReactions: String =
            requireView().findViewById<AppCompatEditText>(R.id.edtReactions).text.toString()
        val storageInstruction: String =
            requireView().findViewById<AppCompatEditText>(R.id.edtDosageInstructions).text.toString()
        // Always sent as an empty string.
        val specialConsideration: String = ""
        val enterReason: String =
            requireView().findViewById<AppCompatEditText>(R.id.edtStopMedications).text.toString()
        // Posted as the text "true" or "false".
        val termAndConditionAccepted =
            "" + requireView().findViewById<AppCompatCheckBox>(R.id.cbTermsCondition).isChecked
        // Today's date as setData wrote it.
        val dateToday: String =
            requireView().findViewById<AppCompatEditText>(R.id.btnDate).text.toString()
        val name: String =
            requireView().findViewById<AppCompatEditText>(R.id.edtName).text.toString()

        messageApiViewModel.postMedication(
            studentId!!,
            requestedBy,
            doctorName,
            medicationName,
            prescription,
            strength,
            noteMediaId,
            parentId!!,
            startDate,
            endDate,
            timeOfMedication01,
            timeOfMedication02,
            timeOfMedication03,
            medicationDescription,
            possibleReactions,
            storageInstruction,
            specialConsideration,
            enterReason,
            termAndConditionAccepted,
            dateToday,
            name
        ).observe(
            this,
            Observer { webResponseModel: WebResponseModel ->
                if (webResponseModel.success!!) {
                    // Success clears the form and sets isGoBack before the alert, so its OK takes
                    // the user back; failure closes the progress dialog and keeps the form as it
                    // was.
                    clearView()
                    isGoBack = true
                    showOkAlertDialog(
                        getString(R.string.dialog_title_info),
                        getString(R.string.str_medication_updated),
                        R.color.title_blue, R.color.title_orange
                    )
                } else {
                    Dialogs.hideCustomProgressDialog()
                }
            })
    }


    /**
     * Shows an info alert with a single OK button, built with setCancellable(false). OK leaves the
     * screen only when isGoBack is set, which happens after a successful post; otherwise it just
     * closes the alert.
     */
    private fun showOkAlertDialog(title: String, msg: String, titleColor: Int, posBtnColor: Int) {
        DialogBuilder(activity as AppCompatActivity)
            .setTitle(title = title)
            .setMessage(message = msg)
            .setCustomPositiveBtn(R.string.btn_ok, object : DialogBntClickListener {
                override fun onSubmitClicked(email: String, dialog: AlertDialog) {
                    if (isGoBack()) {
                        clickBack()
                    }
                    dialog.dismiss()
                }
            })
            .setTitleColor(titleColor)
            .setPosBtnColor(posBtnColor).setCancellable(false)
            .createCustomOkAlert()
            .show()
    }

    /**
     * Resets isGoBack before going back so a later alert does not navigate again.
     */
    private fun clickBack() {
        isGoBack = false
        activity?.onBackPressed()
    }

    /**
     * After a successful post, empties the editable inputs, the consent box and noteMediaId; the
     * requester, name and today's date keep their prefilled values.
     */
    private fun clearView() {
        requireView().findViewById<AppCompatEditText>(R.id.edtDoctorsName).setText("")
        requireView().findViewById<AppCompatEditText>(R.id.edtNameOfMedication).setText("")
        requireView().findViewById<AppCompatEditText>(R.id.edtPrescription).setText("")
        requireView().findViewById<AppCompatEditText>(R.id.etDosage).setText("")
        noteMediaId = ""
        requireView().findViewById<AppCompatEditText>(R.id.edtDate1).setText("")
        requireView().findViewById<AppCompatEditText>(R.id.edtDate2).setText("")
        requireView().findViewById<AppCompatEditText>(R.id.edtDate3).setText("")
        requireView().findViewById<AppCompatEditText>(R.id.edtDate4).setText("")
        requireView().findViewById<AppCompatEditText>(R.id.edtDate5).setText("")
        requireView().findViewById<AppCompatEditText>(R.id.edtReasonsForMedication).setText("")
        requireView().findViewById<AppCompatEditText>(R.id.edtReactions).setText("")
        requireView().findViewById<AppCompatEditText>(R.id.edtDosageInstructions).setText("")
        requireView().findViewById<AppCompatEditText>(R.id.edtStopMedications).setText("")
        requireView().findViewById<AppCompatCheckBox>(R.id.cbTermsCondition).isChecked = false

    }
}
