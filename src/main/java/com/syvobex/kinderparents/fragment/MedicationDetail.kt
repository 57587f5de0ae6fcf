/*
 * Shows one medication record, passed in the arguments as JSON, and lets the parent update it or
 * stop it. init parses the record into mData, fills the form through setData and, depending on
 * actionTypeId and the end date, either locks the form or wires the pickers and buttons to the
 * single onClick handler. The pickers write into the medicationDate and medicationTime fields,
 * which apiCallSubmit later sends, and showImage sets imageFile, which makes a submit upload the
 * image before the update. Stopping goes through a reason dialog and then the view model's stop
 * call, and both success paths publish a history refresh and leave the screen.
 */
package com.syvobex.kinderparents.fragment

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.button.MaterialButton
import com.google.gson.Gson
import com.syvobex.kinderparents.R
import com.syvobex.kinderparents.activity.MainActivity
import com.syvobex.kinderparents.activity.MedicationLogActivity
import com.syvobex.kinderparents.eventbus.Bus
import com.syvobex.kinderparents.eventbus.Event
import com.syvobex.kinderparents.extension.getPref
import com.syvobex.kinderparents.extension.hideKeyboard
import com.syvobex.kinderparents.extension.dismissDelayed
import com.syvobex.kinderparents.extension.launchActivity
import com.syvobex.kinderparents.extension.showCustomDialog
import com.syvobex.kinderparents.extension.loadImageFromURL
import com.syvobex.kinderparents.extension.loadSelectedImageFromCameraGallery
import com.syvobex.kinderparents.extension.setAnimatedOnClickListener
import com.syvobex.kinderparents.helper.DialogBuilder
import com.syvobex.kinderparents.helper.Dialogs
import com.syvobex.kinderparents.helper.Logger
import com.syvobex.kinderparents.helper.PrefsHelper
import com.syvobex.kinderparents.listener.DialogBntClickListener
import com.syvobex.kinderparents.model.message.MediaModel
import com.syvobex.kinderparents.model.message.SourceDataItem
import com.syvobex.kinderparents.utils.Utils
import com.syvobex.kinderparents.viewmodel.MessageApisViewModel
import java.io.File
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import org.joda.time.LocalDateTime
import org.joda.time.LocalTime
import org.joda.time.format.DateTimeFormatterBuilder
import pl.aprilapps.easyphotopicker.EasyImage

/**
 * Acts as the click listener for every wired view, so onClick tells the views apart by id. The
 * host activity is cast to MainActivity or AppCompatActivity in several places, so any other host
 * fails with a ClassCastException.
 */
class MedicationDetail : Fragment(), View.OnClickListener {

    /**
     * Created in onViewCreated before init runs; every network call and its LiveData result goes
     * through it.
     */
    lateinit var messageApiViewModel: MessageApisViewModel

    /**
     * The record being shown, parsed in init. It stays uninitialized when the fragment has no
     * arguments, and onClick and apiCallSubmit read it without checking.
     */
    lateinit var mData: SourceDataItem

    /**
     * Written only through setCallRunning, from the call-running observers.
     */
    private var isCallRunning = false
    /**
     * True only between a successful update and the OK press on its result dialog.
     * showSubmitResultDialog uses it to tell that dialog apart from error dialogs, which only
     * close. Readable from outside but written only in this class.
     */
    var isGoBack = false
        private set
    /**
     * Image handed in through showImage. When set, a submit uploads it first and sends the
     * returned media id.
     */
    private var imageFile: File? = null
    /**
     * Media id sent with the update. It is filled from the upload response or from
     * mData.noteMediaId, and reset to empty by clearView.
     */
    private var noteMediaId = ""
    /**
     * Set from medicationDetailId in setData and sent as the record id when stopping.
     */
    private var medicationId = ""
    /**
     * Times sent with the update. setData stores the record's raw values, which
     * convertTimeFormatToAMPM reads as H:mm:ss, and showTimePicker replaces a slot with HH:mm
     * text, so a picked 9:05 is stored as 09:05.
     */
    private var medicationTime1 = ""
    private var medicationTime2 = ""
    private var medicationTime3 = ""
    /**
     * Start and end dates sent with the update, as MM/dd/yyyy text from setData or from the date
     * pickers.
     */
    private var medicationDate1 = ""
    private var medicationDate2 = ""
    /**
     * Slot numbers passed to showTimePicker so its callback knows which of the three time values
     * to overwrite.
     */
    private val flagTime1 = 1
    private val flagTime2 = 2
    private val flagTime3 = 3

    /**
     * Called from the call-running observers with each isRunning value.
     */
    fun setCallRunning(callRunning: Boolean) {
        this.isCallRunning = callRunning
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_medication, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // Scoped to this fragment as owner. init runs here and not in onCreateView because it
        // looks up views through requireView, which only works once the view has been returned.
        messageApiViewModel = ViewModelProvider(this).get(MessageApisViewModel::class.java)
        init()
    }

    /**
     * The options menu is switched on only while resumed and off again in onPause, so the log item
     * shows only while this screen is in front. The main activity's action icon is hidden at the
     * same time.
     */
    override fun onResume() {
        super.onResume()
        if (isAdded && activity != null) {
            (activity as MainActivity).showActionIcon(View.GONE)
            setHasOptionsMenu(true)
        }
    }

    override fun onPause() {
        super.onPause()
        if (isAdded && activity != null)
            setHasOptionsMenu(false)
    }

    /**
     * Sets the title from the stored kidName, then builds the screen from the record only if
     * arguments exist. Without arguments mData stays uninitialized and no click listeners are
     * attached, which is why onOptionsItemSelected checks mData before use.
     */
    private fun init() {
        (activity as MainActivity).setToolBarTitle(getString(R.string.str_medication_for) + " " + getPref(
            "kidName",
            " "
        ))
        arguments?.let {
            val btnSubmit = R.id.btnSubmit
            val medicationPosition = it.getString("mediaPosition")
            // The string stored under this key is parsed as JSON into the whole record.
            mData = Gson().fromJson(medicationPosition, SourceDataItem::class.java)
            // The parent-name and accepted-date fields are made non-focusable whatever the
            // record's state.
            requireView().findViewById<AppCompatEditText>(R.id.edtName).isFocusable = false

            requireView().findViewById<AppCompatEditText>(R.id.btnDate).isFocusable = false

            requireView().findViewById<AppCompatCheckBox>(R.id.cbTermsCondition).visibility =
                View.GONE

            // Kept enabled here. clearFocus enables it again as well and only removes its
            // focusability.
            requireView().findViewById<AppCompatEditText>(R.id.edtDate5).isEnabled = true
            // The form is filled before the state checks below, so even a locked record shows all
            // its values.
            setData(mData)

            // actionTypeId 3, 4 and 5 lock the record: the fields lose focusability, submit shows
            // the stopped text and is disabled, and cancel is hidden. Any other value leaves it
            // open unless the end date has passed.
            when (mData.actionTypeId) {
                3, 4, 5 -> {
                    clearFocus()
                    requireView().findViewById<MaterialButton>(btnSubmit)
                        .text = getString(R.string.str_stopped_medication)
                    requireView().findViewById<MaterialButton>(btnSubmit).isEnabled = false
                    requireView().findViewById<MaterialButton>(R.id.btnCancel).visibility =
                        View.GONE
                }

                else -> {
                    requireView().findViewById<MaterialButton>(btnSubmit)
                        .text = getString(R.string.str_stop_medication)
                    requireView().findViewById<MaterialButton>(btnSubmit).isEnabled = true
                    requireView().findViewById<MaterialButton>(R.id.btnCancel).visibility =
                        View.VISIBLE
                    // An expired record gets the same locked fields and loses both buttons, so
                    // neither update nor stop is offered.
                    if (isDateExpire(Utils.formatDateTime("MM/dd/yyyy", mData.endDate.toString()))) {
                        clearFocus()
                        requireView().findViewById<MaterialButton>(R.id.btnCancel).visibility =
                            View.GONE
                        requireView().findViewById<MaterialButton>(btnSubmit).visibility =
                            View.GONE
                    } else {
                        // Only in this branch do the time, date and doctor-note views get click
                        // handlers, so the pickers and the image chooser open only for a record
                        // that is still open.
                        requireView().findViewById<AppCompatEditText>(R.id.edtDate1)
                            .setOnClickListener(this)
                        requireView().findViewById<AppCompatEditText>(R.id.edtDate2)
                            .setOnClickListener(this)
                        requireView().findViewById<AppCompatEditText>(R.id.edtDate3)
                            .setOnClickListener(this)
                        requireView().findViewById<AppCompatEditText>(R.id.edtDate4)
                            .setOnClickListener(this)
                        requireView().findViewById<AppCompatEditText>(R.id.edtDate5)
                            .setOnClickListener(this)
                        requireView().findViewById<MaterialButton>(R.id.btnCancel)
                            .setAnimatedOnClickListener(this)
                        requireView().findViewById<MaterialButton>(btnSubmit)
                            .setAnimatedOnClickListener(this)

                        requireView().findViewById<ConstraintLayout>(R.id.clDoctorNote)
                            .setOnClickListener(this)
                        // This overrides the texts set above. In the editable case submit reads as
                        // update, and cancel becomes the stop action that onClick routes to the
                        // reason dialog.
                        requireView().findViewById<MaterialButton>(R.id.btnSubmit)
                            .text = getString(R.string.str_update)
                        requireView().findViewById<MaterialButton>(R.id.btnCancel)
                            .text = getString(R.string.str_stop_medication)
                    }
                }
            }
            // Listeners are attached again in every case. In the locked and expired cases the
            // buttons are disabled or gone, so they receive no clicks.
            requireView().findViewById<MaterialButton>(R.id.btnSubmit)
                .setAnimatedOnClickListener(this)
            requireView().findViewById<MaterialButton>(R.id.btnCancel)
                .setAnimatedOnClickListener(this)
        }
    }

    /**
     * The end date parses to local midnight, and today's date is reduced to local midnight as well.
     * So the record counts as expired only from the day after its end date. Input not in
     * MM/dd/yyyy throws a ParseException, which is not caught here.
     */
    private fun isDateExpire(endDate: String): Boolean {
        val sdf = SimpleDateFormat("MM/dd/yyyy", Locale.US)
        val strDate: Date = sdf.parse(endDate)
        val currentDate: Date = sdf.parse(sdf.format(Date()))
        return currentDate.after(strDate)
    }

    /**
     * Copies the record into the form and into the values that apiCallSubmit sends. Times are
     * shown in 12-hour form, and the start, end and accepted dates are shown through
     * Utils.formatDateTime with MM/dd/yyyy.
     */
    private fun setData(medication: SourceDataItem?) {
        requireView().findViewById<AppCompatEditText>(R.id.edtRequestedBy)
            .setText(medication?.requestedBy)
        requireView().findViewById<AppCompatEditText>(R.id.edtDoctorsName)
            .setText(medication?.doctorName)
        requireView().findViewById<AppCompatEditText>(R.id.edtNameOfMedication)
            .setText(medication?.medicationName)
        requireView().findViewById<AppCompatEditText>(R.id.edtPrescription)
            .setText(medication?.prescriptionNo)
        requireView().findViewById<AppCompatEditText>(R.id.edtDosageInstructions)
            .setText(medication?.dosageInstructions)
        requireView().findViewById<AppCompatEditText>(R.id.edtDate1)
            .setText(convertTimeFormatToAMPM(medication?.timeToGive1))
        requireView().findViewById<AppCompatEditText>(R.id.edtDate2)
            .setText(convertTimeFormatToAMPM(medication?.timeToGive2))
        requireView().findViewById<AppCompatEditText>(R.id.edtDate3)
            .setText(convertTimeFormatToAMPM(medication?.timeToGive3))
        requireView().findViewById<AppCompatEditText>(R.id.etDosage)
            .setText(medication?.dosage)
        requireView().findViewById<EditText>(R.id.edtDate4)
            .setText(Utils.formatDateTime("MM/dd/yyyy", medication?.startDate.toString()))
        requireView().findViewById<AppCompatEditText>(R.id.edtDate5)
            .setText(Utils.formatDateTime("MM/dd/yyyy", medication?.endDate.toString()))
        requireView().findViewById<AppCompatEditText>(R.id.edtReasonsForMedication)
            .setText(medication?.medicationReasons)
        requireView().findViewById<AppCompatEditText>(R.id.edtReactions)
            .setText(medication?.medicationReactions)
        requireView().findViewById<AppCompatEditText>(R.id.edtStopMedications)
            .setText(medication?.stopInstructions)
        requireView().findViewById<AppCompatEditText>(R.id.edtName)
            .setText(medication?.requestedBy.toString())
        requireView().findViewById<AppCompatEditText>(R.id.btnDate)
            .setText(Utils.formatDateTime("MM/dd/yyyy", medication?.acceptedDateOn.toString()))
        // A slot with no time holds an empty string and is sent that way unless a time is picked
        // for it.
        medicationTime1 = medication?.timeToGive1 ?: ""
        medicationTime2 = medication?.timeToGive2 ?: ""
        medicationTime3 = medication?.timeToGive3 ?: ""
        // The same formatted dates seed the values sent on update, so an unchanged date goes back
        // in the form it is shown in.
        medicationDate1 =
            Utils.formatDateTime("MM/dd/yyyy", medication?.startDate.toString())
        medicationDate2 =
            Utils.formatDateTime("MM/dd/yyyy", medication?.endDate.toString())

        medicationId = medication?.medicationDetailId.toString()
        // With note media, its url is loaded into the preview, with the no_image drawable as
        // placeholder and error image; a media object without a url makes url!! throw. Without
        // note media the preview shows no_image directly.
        medication?.noteMedia?.let {
            val url = it.url
            val ivImgPreview = requireView().findViewById<AppCompatImageView>(R.id.ivImgPreview)
            ivImgPreview.loadImageFromURL(
                activity as AppCompatActivity,
                url!!,
                R.drawable.no_image,
                error = R.drawable.no_image
            )
        } ?: requireView().findViewById<AppCompatImageView>(R.id.ivImgPreview)
            .setImageResource(R.drawable.no_image)
    }

    /**
     * Returns the empty string for null. Otherwise it parses 24-hour H:mm:ss text with Joda and
     * formats it as h:mm a, so 14:30:00 becomes 2:30 PM and 09:05:00 becomes 9:05 AM. Text that
     * doesn't match, including an empty string, makes Joda throw IllegalArgumentException, which
     * is not caught here.
     */
    private fun convertTimeFormatToAMPM(timeString: String?): String {
        var ampm = ""
        if (timeString != null) {
            val inputFormatter = DateTimeFormatterBuilder()
                .appendPattern("H:mm:ss")  // 24-hour format without milliseconds
                .toFormatter()
            val localTime = LocalTime.parse(timeString, inputFormatter)
            val outputFormatter = DateTimeFormatterBuilder()
                .appendPattern("h:mm a")  // 12-hour format with AM/PM
                .toFormatter()
            ampm = localTime.toString(outputFormatter)
        }
        return ampm
    }

    /**
     * Makes every form field non-focusable, which stops typing but not clicks, ticks the terms box
     * and disables the doctor-note button. Called for locked and expired records, where no click
     * listeners are added to the fields.
     */
    private fun clearFocus() {
        requireView().findViewById<AppCompatEditText>(R.id.edtRequestedBy).isFocusable = false
        requireView().findViewById<AppCompatEditText>(R.id.edtDoctorsName).isFocusable = false
        requireView().findViewById<AppCompatEditText>(R.id.edtNameOfMedication).isFocusable = false
        requireView().findViewById<AppCompatEditText>(R.id.edtPrescription).isFocusable = false
        requireView().findViewById<AppCompatEditText>(R.id.edtDosageInstructions).isFocusable =
            false
        requireView().findViewById<AppCompatEditText>(R.id.edtDate1).isFocusable = false
        requireView().findViewById<AppCompatEditText>(R.id.edtDate2).isFocusable = false
        requireView().findViewById<AppCompatEditText>(R.id.edtDate3).isFocusable = false
        requireView().findViewById<AppCompatEditText>(R.id.etDosage).isFocusable = false
        requireView().findViewById<AppCompatEditText>(R.id.edtDate4).isFocusable = false
        requireView().findViewById<AppCompatEditText>(R.id.edtDate5).isEnabled = true
        requireView().findViewById<AppCompatEditText>(R.id.edtDate5).isFocusable = false
        requireView().findViewById<AppCompatEditText>(R.id.edtReasonsForMedication).isFocusable =
            false
        requireView().findViewById<AppCompatEditText>(R.id.edtReactions).isFocusable = false
        requireView().findViewById<AppCompatEditText>(R.id.edtStopMedications).isFocusable = false
        requireView().findViewById<AppCompatEditText>(R.id.edtName).isFocusable = false
        requireView().findViewById<AppCompatEditText>(R.id.btnDate).isFocusable = false
        requireView().findViewById<AppCompatCheckBox>(R.id.cbTermsCondition).isChecked = true

        requireView().findViewById<AppCompatTextView>(R.id.btnDoctorNote).isEnabled = false
    }

    /**
     * Hides the keyboard first on every click, then dispatches on the view id. Null or unlisted
     * ids fall through with no effect.
     */
    override fun onClick(v: View?) {
        (activity as AppCompatActivity).hideKeyboard()
        when (v?.id) {
            // Cancel carries the stop action in the editable case. Locked or expired records just
            // go back; otherwise a dialog asks for the stop reason.
            R.id.btnCancel -> {
                when (mData.actionTypeId) {
                    3, 4, 5 -> {
                        activity?.onBackPressed()
                    }

                    else -> {
                        if (isDateExpire(
                                Utils.formatDateTime(
                                    "MM/dd/yyyy",
                                    mData.endDate.toString()
                                )
                            )
                        ) {
                            activity?.onBackPressed()
                        } else
                            showOkCancelAlertDialogSubmit(
                                title = getString(R.string.str_stop_medication),
                                message = getString(R.string.str_reason)
                            )
                    }
                }
            }

            R.id.btnSubmit -> {

                // Validation, the optional image upload and the update all start here.
                apiCallSubmitMedicationImage()
            }

            // End date: the picker opens on today and cannot go before the date shown in the start
            // field.
            R.id.edtDate5 -> {
                val calendar: Calendar = Calendar.getInstance()
                activity?.let {
                    val datePickerDialog: DatePickerDialog = DatePickerDialog(
                        it as AppCompatActivity,
                        DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                            val month = "%02d".format(monthOfYear + 1)
                            // The picker's month counts from 0, hence the +1 above. Picker month 2
                            // and day 5 give 03 and 05, matching the MM/dd/yyyy text used
                            // elsewhere.
                            val date = "%02d".format(dayOfMonth)
                            val strDate = "$month/$date/$year"
                            requireView().findViewById<AppCompatEditText>(R.id.edtDate5)
                                .setText(strDate)
                            requireView().findViewById<AppCompatEditText>(R.id.edtDate5).error = null
                            // The picked value is what apiCallSubmit sends; the text field only
                            // displays it.
                            medicationDate2 = strDate
                        },
                        calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)
                    )

                    Logger.e(
                        "Date1 ::" + requireView().findViewById<AppCompatEditText>(R.id.edtDate4).text
                    )
                    // getMilliFromDate turns the start text into local midnight of that day. If
                    // the text can't be parsed, the current time is used, so no day before today
                    // can be picked.
                    datePickerDialog.datePicker.minDate =
                        getMilliFromDate(requireView().findViewById<AppCompatEditText>(R.id.edtDate4).text.toString())
                    datePickerDialog.show()

                    // The dialog buttons exist only after show, so their colors are set after it.
                    datePickerDialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE)
                        .setTextColor(
                            ContextCompat.getColor(
                                activity as AppCompatActivity,
                                R.color.colorPrimaryDark
                            )
                        )
                    datePickerDialog.getButton(android.app.AlertDialog.BUTTON_NEGATIVE)
                        .setTextColor(
                            ContextCompat.getColor(
                                activity as AppCompatActivity,
                                R.color.colorPrimaryDark
                            )
                        )
                }
            }

            // Start date: same picker and MM/dd/yyyy formatting as the end date, stored in
            // medicationDate1.
            R.id.edtDate4 -> {

                val calendar: Calendar = Calendar.getInstance()
                activity?.let {
                    val datePickerDialog = DatePickerDialog(
                        it as AppCompatActivity,
                        DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                            val month = "%02d".format(monthOfYear + 1)
                            val date = "%02d".format(dayOfMonth)
                            val strDate = "$month/$date/$year"
                            requireView().findViewById<AppCompatEditText>(R.id.edtDate4)
                                .setText(strDate)
                            requireView().findViewById<AppCompatEditText>(R.id.edtDate4).error = null
                            medicationDate1 = strDate
                        },
                        calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)
                    )

                    // One second before now keeps today selectable while blocking every earlier
                    // day. The start date is not checked against the end date here.
                    datePickerDialog.datePicker.minDate = calendar.timeInMillis - 1000
                    datePickerDialog.show()

                    datePickerDialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE)
                        .setTextColor(
                            ContextCompat.getColor(
                                activity as AppCompatActivity,
                                R.color.colorPrimaryDark
                            )
                        )
                    datePickerDialog.getButton(android.app.AlertDialog.BUTTON_NEGATIVE)
                        .setTextColor(
                            ContextCompat.getColor(
                                activity as AppCompatActivity,
                                R.color.colorPrimaryDark
                            )
                        )
                }
            }

            // The three time fields share showTimePicker; the flag picks which medicationTime slot
            // gets the result.
            R.id.edtDate1 -> {
                showTimePicker(requireView().findViewById(R.id.edtDate1), flagTime1)
            }

            R.id.edtDate2 -> {
                showTimePicker(requireView().findViewById(R.id.edtDate2), flagTime2)
            }

            R.id.edtDate3 -> {
                showTimePicker(requireView().findViewById(R.id.edtDate3), flagTime3)
            }

            R.id.clDoctorNote -> {
                // The picked file reaches this fragment only through showImage, which nothing in
                // this class calls.
                EasyImage.openChooserWithGallery(activity, "Select Image", 1000)
            }
        }
    }

    /**
     * Sends the stop request with the reason typed in the dialog, the record id from setData and
     * the stored parentID. Success shows an info dialog whose OK goes back and publishes a history
     * refresh. Failure hides the progress dialog, and any message the view model posts comes
     * through getDialog.
     */
    private fun apiCallStopMedication(stopReason: String) {
        // While the fragment is attached the progress dialog follows isRunning; once it is
        // detached the progress dialog is hidden instead.
        messageApiViewModel.getCallRunning().observe(this) { callRunning ->
            callRunning?.let {
                setCallRunning(it.isRunning)
                if (isAdded && activity != null) showCustomDialog(it.isRunning)
                else Dialogs.hideCustomProgressDialog()
            }
        }
        // parentId!! throws if the preference lookup yields null.
        val parentId = getPref("parentID", "")
        messageApiViewModel.postStopMedication(medicationId, parentId!!, stopReason)
            .observe(this) {
                // success!! throws when the response carries no success value.
                if (it.success!!) {
                    showOkAlertDialog(
                        getString(R.string.dialog_title_info),
                        getString(R.string.str_medication_updated),
                        R.color.title_blue, R.color.title_orange
                    )
                } else {
                    Dialogs.hideCustomProgressDialog()
                }
            }
        // show is cleared after the dialog opens, so the same dialog object isn't shown again if
        // it is delivered a second time.
        messageApiViewModel.getDialog().observe(this) { data ->
            if (data.show) {
                showSubmitResultDialog(data.title, data.msg, data.titleColor, data.btnColor)
                data.show = false
            }
        }
    }

    /**
     * OK on this dialog always goes back and publishes a history refresh. showSubmitResultDialog
     * does so only when isGoBack is set.
     */
    private fun showOkAlertDialog(
        title: String, message: String,
        titleColor: Int, posBtnColor: Int
    ) {
        DialogBuilder(activity as AppCompatActivity)
            .setTitle(title = title)
            .setMessage(message = message)
            .setCustomPositiveBtn(R.string.btn_ok, object : DialogBntClickListener {
                override fun onSubmitClicked(email: String, dialog: AlertDialog) {
                    clickBack()
                    Bus.publish(Event.RefreshHistoryData(true))
                    dialog.dismiss()
                }
            })
            .setTitleColor(titleColor)
            .setPosBtnColor(posBtnColor)
            .setCancellable(false)
            .createCustomOkAlert()
            .show()
    }

    /**
     * Asks for the stop reason in a dialog with an input field and both buttons. The defaults give
     * a red title and a green OK button.
     */
    private fun showOkCancelAlertDialogSubmit(
        title: String,
        message: String,
        titleColor: Int = R.color.title_red,
        posBtnColor: Int = R.color.btn_green
    ) {
        DialogBuilder(activity as AppCompatActivity)
            .setTitle(title = title)
            .setMessage(message = message)
            .setCustomPositiveBtn(R.string.btn_ok, object : DialogBntClickListener {
                override fun onSubmitClicked(value: String, dialog: AlertDialog) {
                    hideKeyboard(dialog)
                    dialog.dismiss()
                    // The typed value is passed straight on as the stop reason; nothing here
                    // checks it for empty text.
                    apiCallStopMedication(value)
                }

                override fun onCancelClicked(data: String, dialog: AlertDialog) {
                    super.onCancelClicked(data, dialog)
                    hideKeyboard(dialog)
                    dismissDelayed(dialog)
                }
            })
            .setTitleColor(titleColor)
            .setPosBtnColor(posBtnColor)
            .setCancellable(false)
            .setCustomNegativePositiveWithUserInputBtn()
            .show()
    }

    private fun clickBack() {
        activity?.onBackPressed()
    }

    /**
     * Inflated only while the options menu is on, which onResume and onPause switch.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.medication_log, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * The log item opens MedicationLogActivity with the record's schedule log under medicationLog.
     * If mData was never set, the bundle goes out empty.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.log -> {
                val bundle = Bundle()
                if (::mData.isInitialized)
                    bundle.putSerializable("medicationLog", mData.medicationScheduleLogResponse)
                launchActivity(activity as AppCompatActivity,
                    MedicationLogActivity::class.java,
                    bundle,
                    false
                )
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Keeps the file only if it exists and shows it in the preview; a missing file leaves
     * imageFile and the preview unchanged. Nothing here clears imageFile, so once it is set every
     * later submit takes the upload path.
     */
    fun showImage(mFile: File) {
        if (mFile.exists()) {
            this.imageFile = mFile
            loadSelectedImageFromCameraGallery(
                requireActivity(),
                requireView().findViewById<AppCompatImageView>(R.id.ivImgPreview),
                imageFile!!
            )
        }
    }

    /**
     * Opens a 12-hour time dialog that starts at the current time. The chosen time is shown as
     * hh:mm a text and stored in the matching slot as 24-hour HH:mm.
     */
    private fun showTimePicker(etDate: AppCompatEditText, timeFlag: Int) {

        activity?.let {
            val c: Calendar = Calendar.getInstance()
            val hour = c.get(Calendar.HOUR_OF_DAY)
            val minute = c.get(Calendar.MINUTE)
            val timePickerDialog = TimePickerDialog(
                it,
                { view, hourOfDay, minute ->
                    val customTime = String.format("%02d:%02d", hourOfDay, minute)
                    // The unpadded text, such as 9:5 for 9 hours 5 minutes, still parses with
                    // HH:mm. The field then shows 09:05 AM in an English locale, while the slot
                    // stores 09:05.
                    val dateString = "$hourOfDay:$minute"
                    val inputFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
                    val outputFormat = SimpleDateFormat("hh:mm a", Locale.getDefault())
                    // Parse the input time string
                    val date = inputFormat.parse(dateString)
                    // Format the date in the desired output format
                    val formattedTime = outputFormat.format(date)

                    etDate.setText(formattedTime) // e.g. 11:50 PM
                    etDate.error = null
                    // An unknown flag changes no slot, but the field text is still updated.
                    if (timeFlag == flagTime1) {
                        this.medicationTime1 = customTime
                    } else if (timeFlag == flagTime2) {
                        this.medicationTime2 = customTime
                    } else if (timeFlag == flagTime3) {
                        this.medicationTime3 = customTime
                    }
                }, hour, minute, false
            )
            timePickerDialog.show()
        }
    }

    /**
     * Parses MM/dd/yyyy in the default locale and time zone and returns local midnight in epoch
     * milliseconds. Unparseable text is printed as a stack trace, and the current time is returned
     * instead.
     */
    private fun getMilliFromDate(dateFormat: String): Long {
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
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Validates the form, then submits. Every check below runs before the combined test, so each
     * field is checked with its own message even after an earlier one fails.
     */
    private fun apiCallSubmitMedicationImage() {

        val edtRequestedBy = requireView().findViewById<AppCompatEditText>(R.id.edtRequestedBy)
        val isEdtRequestedByValid = Utils.isNotEmpty(
            edtRequestedBy,
            getString(R.string.str_err_msg_please_enter_requestedby_name)
        )

        val edtDoctorsName = requireView().findViewById<AppCompatEditText>(R.id.edtDoctorsName)
        val isEdtDoctorsNameValid = Utils.isNotEmpty(
            edtDoctorsName,
            getString(R.string.str_err_msg_please_enter_doctor_name)
        )

        val edtNameOfMedication = requireView().findViewById<AppCompatEditText>(R.id.edtNameOfMedication)
        val isEdtNameOfMedicationValid = Utils.isNotEmpty(
            edtNameOfMedication,
            getString(R.string.str_err_msg_please_enter_medication_name)
        )

        val edtPrescription = requireView().findViewById<AppCompatEditText>(R.id.edtPrescription)
        val isEdtPrescriptionValid = Utils.isNotEmpty(
            edtPrescription,
            getString(R.string.str_err_msg_please_enter_prescription_detail)
        )

        val edtDosageInstructions = requireView().findViewById<AppCompatEditText>(R.id.edtDosageInstructions)
        val isEdtDosageInstructionsValid = Utils.isNotEmpty(
            edtDosageInstructions,
            getString(R.string.str_err_msg_please_enter_dosage_instruction)
        )

        // At least one of the three time fields must have text, and blanks are trimmed before the
        // test.
        val isTime1Empty = requireView().findViewById<EditText>(R.id.edtDate1).text.toString().trim().isEmpty()
        val isTime2Empty = requireView().findViewById<EditText>(R.id.edtDate2).text.toString().trim().isEmpty()
        val isTime3Empty = requireView().findViewById<EditText>(R.id.edtDate3).text.toString().trim().isEmpty()

        val isTimeValid: Boolean
        // With all three empty, each time field is checked with the time message and the form
        // fails. With any one filled, the empty slots are allowed.
        if (isTime1Empty && isTime2Empty && isTime3Empty) {
            Utils.isNotEmpty(
                requireView().findViewById<AppCompatEditText>(R.id.edtDate1),
                getString(R.string.str_err_msg_please_enter_medication_time)
            )

            Utils.isNotEmpty(
                requireView().findViewById<AppCompatEditText>(R.id.edtDate2),
                getString(R.string.str_err_msg_please_enter_medication_time)
            )

            Utils.isNotEmpty(
                requireView().findViewById<AppCompatEditText>(R.id.edtDate3),
                getString(R.string.str_err_msg_please_enter_medication_time)
            )
            isTimeValid = false
        } else isTimeValid = true

        val edtDosageForChildren = requireView().findViewById<AppCompatEditText>(R.id.etDosage)
        val isEdtDosageForChildrenValid = Utils.isNotEmpty(
            edtDosageForChildren,
            getString(R.string.str_err_msg_please_enter_dosage_instruction)
        )

        val edtStartDate = requireView().findViewById<AppCompatEditText>(R.id.edtDate4)
        val isEdtStartDateValid = Utils.isNotEmpty(
            edtStartDate,
            getString(R.string.str_err_msg_please_enter_medication_start_date)
        )
        val edtEndDate = requireView().findViewById<AppCompatEditText>(R.id.edtDate5)
        val isEdtEndDateValid = Utils.isNotEmpty(
            edtEndDate,
            getString(R.string.str_err_msg_please_enter_medication_end_Date)
        )

        // Nothing is sent unless every check passed; on failure this method just returns.
        if (isEdtRequestedByValid && isEdtDoctorsNameValid && isEdtNameOfMedicationValid && isEdtPrescriptionValid && isEdtDosageInstructionsValid && isTimeValid
            && isEdtDosageForChildrenValid && isEdtStartDateValid && isEdtEndDateValid
        ) {
            // A newly picked image is uploaded first, and the update goes out only after a
            // successful upload, using the returned mediaId. Without a new image, the record's
            // existing noteMediaId is reused. If the record has none, noteMediaId keeps its
            // current value. The upload's and the update's errors come through the view model's
            // dialog.
            messageApiViewModel.getDialog().observe(this) { data ->
                if (data.show) {
                    showSubmitResultDialog(data.title, data.msg, data.titleColor, data.btnColor)
                    data.show = false
                }
            }
            // On the upload path the progress dialog follows the call-running state while the
            // fragment is attached.
            if (imageFile != null) {
                messageApiViewModel.getCallRunning().observe(this) { callRunning ->
                    callRunning?.let {
                        setCallRunning(it.isRunning)
                        if (isAdded && activity != null) showCustomDialog(it.isRunning)
                    }
                }
                // The name is image_ followed by the current millisecond count, with a .jpeg
                // suffix.
                val time = LocalDateTime.now().toDate().time
                val fileName = "image_$time.jpeg"
                // The !! throws if getBase64Media returns null; imageFile itself is non-null here.
                val base64Img = imageFile?.let { Utils.getBase64Media(it) }!!

                // A blank encoding sends nothing: neither the upload nor the update happens, and
                // no message is shown here.
                if (base64Img.isNotBlank()) {
                    // The upload is tagged with type 3 and the file name built above.
                    messageApiViewModel.postMedicationImage(fileName, base64Img, "3")
                        .observe(this) { response ->
                            if (response.success!!) {
                                // response.data holds MediaModel JSON. success!! above throws when
                                // the response carries no success value.
                                val jsonObject = Gson().fromJson(response.data, MediaModel::class.java)
                                noteMediaId = jsonObject.MediaId
                                apiCallSubmit()
                            }
                        }
                }
            } else {
                if (mData.noteMediaId != null) {
                    noteMediaId = mData.noteMediaId!!
                }
                apiCallSubmit()
            }
        }
    }

    /**
     * Builds the update from the form texts, the stored medicationDate and medicationTime values,
     * noteMediaId, and the stored studentId and parentID. The terms flag, accepted date and
     * requestedBy text in the last three parameters come from mData and not from the form.
     */
    private fun apiCallSubmit() {

        messageApiViewModel.getCallRunning().observe(this) { callRunning ->
            callRunning?.let {
                setCallRunning(it.isRunning)
                if (isAdded && activity != null) showCustomDialog(it.isRunning)
            }
        }
        // studentId!! and parentId!! below throw if the stored values come back null.
        val studentId = PrefsHelper.getValue("studentId", "")
        val requestedBy = requireView().findViewById<AppCompatEditText>(R.id.edtRequestedBy).text.toString()
        val doctorName = requireView().findViewById<AppCompatEditText>(R.id.edtDoctorsName).text.toString()
        val medicationName = requireView().findViewById<AppCompatEditText>(R.id.edtNameOfMedication).text.toString()
        val prescriptionNo = requireView().findViewById<AppCompatEditText>(R.id.edtPrescription).text.toString()
        val dosage = requireView().findViewById<AppCompatEditText>(R.id.etDosage).text.toString()
        val noteMediaId = noteMediaId
        val parentId = PrefsHelper.getValue("parentID", "")
        val startDate = medicationDate1
        val endDate = medicationDate2
        val time1 = medicationTime1
        val time2 = medicationTime2
        val time3 = medicationTime3
        val reasons = requireView().findViewById<AppCompatEditText>(R.id.edtReasonsForMedication).text.toString()
        val reactions = requireView().findViewById<AppCompatEditText>(R.id.edtReactions).text.toString()
        val dosageInstructions = requireView().findViewById<AppCompatEditText>(R.id.edtDosageInstructions).text.toString()
        // The stop text is always sent empty from an update; stopping goes through
        // apiCallStopMedication.
        val stopMedication = ""
        val stopInstructions = requireView().findViewById<AppCompatEditText>(R.id.edtStopMedications).text.toString()
        val acceptTermsCondition = "" + requireView().findViewById<AppCompatCheckBox>(R.id.cbTermsCondition).isChecked
        val acceptedDate = requireView().findViewById<AppCompatEditText>(R.id.btnDate).text.toString()
        val parentName = requireView().findViewById<AppCompatEditText>(R.id.edtName).text.toString()
        // A record without approvedByAdminId sends an empty string.
        val approvedByAdminId = mData.approvedByAdminId ?: ""
        messageApiViewModel.updateMedication(
            mData.medicationDetailId.toString(), approvedByAdminId,
            studentId!!, requestedBy, doctorName, medicationName, prescriptionNo,
            dosage, noteMediaId, parentId!!, startDate, endDate, time1, time2, time3, reasons
            , reactions, dosageInstructions, stopMedication, stopInstructions
            , mData.isAcceptTermsCondition.toString(),
            mData.acceptedDateOn.toString(), mData.requestedBy.toString()
        ).observe(this@MedicationDetail) { response ->
            if (response.success == true) {
                // Clears the form first, then sets isGoBack before the dialog opens, so that OK on
                // this dialog refreshes the history and goes back.
                clearView()
                isGoBack = true
                showSubmitResultDialog(
                    getString(R.string.dialog_title_info),
                    getString(R.string.str_medication_updated),
                    R.color.title_blue, R.color.title_orange
                )
            } else {
                // On failure only the progress dialog is hidden, and the form keeps its values.
                Dialogs.hideCustomProgressDialog()
            }
        }
    }

    /**
     * Shared by the update's success and by the view model's dialog events. OK refreshes and
     * leaves only when isGoBack is true; otherwise it just closes.
     */
    private fun showSubmitResultDialog(
        title: String, message: String,
        titleColor: Int,
        posBtnColor: Int
    ) {
        DialogBuilder(activity as AppCompatActivity)
            .setTitle(title = title)
            .setMessage(message = message)
            .setCustomPositiveBtn(R.string.btn_ok, object : DialogBntClickListener {
                override fun onSubmitClicked(email: String, mDialog: AlertDialog) {
                    if (isGoBack) {
                        refreshHistoryAndGoBack()
                    }
                    mDialog.dismiss()
                }
            })
            .setTitleColor(titleColor)
            .setPosBtnColor(posBtnColor)
            .setCancellable(false)
            .createCustomOkAlert()
            .show()
    }


    /**
     * Publishes the refresh event, then resets isGoBack before leaving, so a later error dialog
     * won't trigger another exit.
     */
    private fun refreshHistoryAndGoBack() {
        Bus.publish(Event.RefreshHistoryData(true))
        isGoBack = false
        activity?.onBackPressed()
    }


    /**
     * Empties most form fields and noteMediaId after a successful update. The requested-by,
     * parent-name and accepted-date fields keep their text, and the stored date and time values
     * and imageFile are not reset.
     */
    private fun clearView() {
        requireView().findViewById<AppCompatEditText>(R.id.edtDoctorsName).setText("")
        requireView().findViewById<AppCompatEditText>(R.id.edtNameOfMedication).setText("")
        requireView().findViewById<AppCompatEditText>(R.id.edtPrescription).setText("")
        requireView().findViewById<AppCompatEditText>(R.id.etDosage).setText("")
        this.noteMediaId = ""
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
