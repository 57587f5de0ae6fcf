/*
 * Builds and submits a pick-up/drop-off contact for the stored family's students. The form covers
 * the person's profile, relationship, access code, home and work addresses, and a horizontal list
 * of students to tick. The state and city fields share one spinner: a click records which section
 * asked and which list to show, and the selection listener writes the pick back and, for a state,
 * loads that state's cities. Submit runs a fixed chain: upload the photo ID if one was picked,
 * then the profile picture, then check the fields and post one request built from four parts. Each
 * step starts only after the previous one succeeds, and the media ids it stores are read later by
 * the request builders.
 */
package com.syvobex.kinderparents.fragment.Message

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.syvobex.kinderparents.R
import com.syvobex.kinderparents.activity.MainActivity
import com.syvobex.kinderparents.adapter.PickUpDropStudentsListAdapter
import com.syvobex.kinderparents.extension.hideKeyboard
import com.syvobex.kinderparents.extension.getPref
import com.syvobex.kinderparents.extension.loadSelectedImageFromCameraGallery
import com.syvobex.kinderparents.extension.loadSelectedImageFromCameraGalleryCircle
import com.syvobex.kinderparents.extension.markRequired
import com.syvobex.kinderparents.extension.setAnimatedOnClickListener
import com.syvobex.kinderparents.extension.showCustomDialog
import com.syvobex.kinderparents.helper.DialogBuilder
import com.syvobex.kinderparents.helper.Logger
import com.syvobex.kinderparents.helper.PrefsHelper
import com.syvobex.kinderparents.listener.DialogBntClickListener
import com.syvobex.kinderparents.listener.OnRecyclerItemClick
import com.syvobex.kinderparents.localstorage.viewmodel.HomeViewModel
import com.syvobex.kinderparents.model.StudentModel
import com.syvobex.kinderparents.model.home.FamilyWiseDetail
import com.syvobex.kinderparents.model.home.StudentsItem
import com.syvobex.kinderparents.model.main.RelationsModel
import com.syvobex.kinderparents.model.main.StateModel
import com.syvobex.kinderparents.model.message.MediaModel
import com.syvobex.kinderparents.model.profile.CityModel
import com.syvobex.kinderparents.model.webserviceresponse.WebResponseModel
import com.syvobex.kinderparents.utils.Utils
import com.syvobex.kinderparents.viewmodel.MessageApisViewModel
import com.syvobex.kinderparents.viewmodel.ProfileApisViewModel
import kotlinx.android.synthetic.main.fragment_pickup_dropoff_person.*
import java.io.File
import org.joda.time.LocalDateTime
import org.json.JSONArray
import org.json.JSONObject
import pl.aprilapps.easyphotopicker.EasyImage
import java.util.Calendar

class PickupDropoffPerson : Fragment(), OnRecyclerItemClick, View.OnClickListener {
    /**
     * Cities of the home state last loaded by apigetCites, in the same order as cityHomeList, so a
     * position picked from that list indexes this one. It is assigned only when a city list
     * arrives.
     */
    private lateinit var citys: List<CityModel>
    /**
     * Same as citys for the work state, paired with cityWorkList.
     */
    private lateinit var workCitys: List<CityModel>
    /**
     * Students of the stored family, minus those with enrollment status id 2. The adapter and
     * onItemClick both index it by position.
     */
    private var listStudents = arrayListOf<StudentsItem>()
    /**
     * Mirrors the running flag of the last call reported to one of the running-state observers
     * below.
     */
    var isCallRunning = false
    /**
     * All states from local storage, in the same order as stateHomeList, so a state pick's
     * position indexes both.
     */
    private var states = ArrayList<StateModel>()
    /**
     * Set after a successful post so that the result dialog's OK button goes back. clickBack
     * clears it again.
     */
    var isGoBack = false
        private set

    /**
     * Local-storage view model that supplies the states and relationships. Home data is read from
     * MainActivity.homeViewModel instead; see getStudentData.
     */
    lateinit var homeViewModel: HomeViewModel
    /**
     * Relationships in the same order as relationshipList, so a pick's position indexes both.
     */
    private var relations = ArrayList<RelationsModel>()
    private val relationshipList: ArrayList<String> = ArrayList()

    // Home/Work-
    private val stateHomeList: ArrayList<String> = ArrayList()
    /**
     * Names shown for home-state cities, rebuilt from citys.
     */
    private val cityHomeList: ArrayList<String> = ArrayList()
    /**
     * Names shown for work-state cities, rebuilt from workCitys.
     */
    private val cityWorkList: ArrayList<String> = ArrayList()

    /**
     * Backing list of contact_pick_spinner. Before each opening, showSpinner refills it with the
     * states or one of the city lists, so one spinner serves all four address fields.
     */
    private val spinnerListData: ArrayList<String> = ArrayList()
    /**
     * Backing list of relationship_spinner, refilled from relationshipList each time it opens.
     */
    private val spinnerRelationshipListData: ArrayList<String> = ArrayList()
    /**
     * Values of currentSpin that say which kind of list contact_pick_spinner is showing. -1 means
     * no pick is expected.
     */
    private val STATE_H = 1
    private val CITY_H = 2
    /**
     * Set by showSpinner and reset to -1 after each handled pick, so a later selection report
     * without a new click does nothing.
     */
    private var currentSpin = -1
    private var adapterSpinner: ArrayAdapter<String>? = null
    /**
     * True while the next selection report of contact_pick_spinner must be ignored; see
     * showSpinner.
     */
    private var isSpinFirst = true
    /**
     * Ids chosen in the dropdowns. Each is -1 until chosen and is sent as -1 if never chosen. The
     * Dentist pair holds the work address ids.
     */
    private var selectedHomeCity = -1
    private var selectedHomeState = -1
    private var selectedDentistCity = -1
    private var selectedDentistState = -1

    /**
     * Which address section opened the shared spinner. Each state or city click sets one true and
     * the other false, so at most one is true. A city pick clears its own flag; a state pick
     * leaves both as they are.
     */
    private var isHome = false
    private var isWork = false

    private var adapterRelationshipSpinner: ArrayAdapter<String>? = null
    /**
     * Relationship id of the last pick, -1 until one is made. It is sent as RelationShipId.
     */
    private var selectedRelationshipId = -1
    /**
     * Last date picked, as MM/dd/yyyy. The request reads the DOB from edtDob instead.
     */
    private var mBDate = ""

    /**
     * Media id returned by the photo ID upload, sent as PhotoMediaId. It is empty when no photo ID
     * was uploaded.
     */
    private var profilePhotoId: String = ""
    /**
     * Media id returned by the profile picture upload, sent as ProfileMediaId.
     */
    private var profilePicture: String = ""
    /**
     * isPhotoId and isPicture record which image view opened the chooser. showImage reads
     * isPhotoId to decide where the returned file goes.
     */
    private var isPhotoId = false
    /**
     * Picked photo ID file. When it is set, submit uploads it first.
     */
    private var imageFile: File? = null
    /**
     * Picked profile picture file, uploaded after the photo ID.
     */
    private var imageCircleFile: File? = null
    lateinit var profileApisViewModel: ProfileApisViewModel
    lateinit var messageApiViewModel: MessageApisViewModel
    private var isPicture = false
    private lateinit var pickUpDropStudentsListAdapter: PickUpDropStudentsListAdapter
    /**
     * Ids of ticked students, shared with the adapter so it can draw the ticks. onItemClick
     * toggles ids, so each id appears at most once.
     */
    private val checkedStudents = arrayListOf<String>()

    // formats the mobile number as XXX-XXX-XXXX
    private val mHomeMobile = object : TextWatcher {
        // Digit counts of the three groups. Only the first two are closed by a dash.
        private val blockLengths = intArrayOf(3, 3, 4)
        // Digits formatted last time. setText below fires this watcher again with the dashed text;
        // that text has the same digit count, so the nested call returns early instead of looping.
        private var mUnformatted = ""

        // Strips the dashes, regroups the digits and writes the result back with the cursor at the
        // end. Example: typing 4 after 123 gives 1234, which is rebuilt as 123-4.
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            try {
                val unformatted = s.toString().replace("-", "")
                if (mUnformatted.length == unformatted.length) {
                    return
                }
                mUnformatted = unformatted
                val builder = StringBuilder()
                var blockCount = 0
                var blockIndex = 0
                for (i in mUnformatted.indices) {
                    // A dash goes in each time a block fills, so "1234567" becomes "123-456-7".
                    // Digits past the last block's length stay in the last block.
                    if (blockIndex < blockLengths.size - 1 && blockCount == blockLengths[blockIndex]) {
                        builder.append("-")
                        blockIndex++
                        blockCount = 0
                    }
                    builder.append(mUnformatted[i])
                    blockCount++
                }
                edtMobile.setText(builder.toString())
                edtMobile.setSelection(builder.length)
            } catch (e: Exception) {
                // Any exception during formatting empties the field.
                e.printStackTrace()
                edtMobile.setText("")
            }
        }

        override fun afterTextChanged(s: Editable) {}

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
    }

    // formats the phone number as XXX-XXX-XXXX
    private val mHomePhone = object : TextWatcher {
        // Same grouping as the mobile watcher, writing into edtPhone: 1234567890 becomes
        // 123-456-7890.
        private val blockLengths = intArrayOf(3, 3, 4)
        private var mUnformatted = ""

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            try {
                val unformatted = s.toString().replace("-", "")
                if (mUnformatted.length == unformatted.length) {
                    return
                }
                mUnformatted = unformatted
                val builder = StringBuilder()
                var blockCount = 0
                var blockIndex = 0
                for (i in mUnformatted.indices) {
                    // An eleventh digit stays in the last block: 12345678901 becomes
                    // 123-456-78901.
                    if (blockIndex < blockLengths.size - 1 && blockCount == blockLengths[blockIndex]) {
                        builder.append("-")
                        blockIndex++
                        blockCount = 0
                    }
                    builder.append(mUnformatted[i])
                    blockCount++
                }
                edtPhone.setText(builder.toString())
                edtPhone.setSelection(builder.length)
            } catch (e: Exception) {
                e.printStackTrace()
                edtPhone.setText("")
            }
        }

        override fun afterTextChanged(s: Editable) {}

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
    }

    // formats the work phone number as XXX-XXX-XXXX
    private val mWorkPhone = object : TextWatcher {
        // Same grouping again, writing into edtWorkPhone.
        private val blockLengths = intArrayOf(3, 3, 4)
        private var mUnformatted = ""

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            try {
                val unformatted = s.toString().replace("-", "")
                if (mUnformatted.length == unformatted.length) {
                    return
                }
                mUnformatted = unformatted
                val builder = StringBuilder()
                var blockCount = 0
                var blockIndex = 0
                for (i in mUnformatted.indices) {
                    if (blockIndex < blockLengths.size - 1 && blockCount == blockLengths[blockIndex]) {
                        builder.append("-")
                        blockIndex++
                        blockCount = 0
                    }
                    builder.append(mUnformatted[i])
                    blockCount++
                }
                edtWorkPhone.setText(builder.toString())
                edtWorkPhone.setSelection(builder.length)
            } catch (e: Exception) {
                e.printStackTrace()
                edtWorkPhone.setText("")
            }
        }

        override fun afterTextChanged(s: Editable) {}

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
    }

    // formats the social security number as XXX-XX-XXXX
    private val mSSNo = object : TextWatcher {
        // Groups of 3, 2 and 4: 123456789 becomes 123-45-6789.
        private val blockLengths = intArrayOf(3, 2, 4)
        private var mUnformatted = ""

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            try {
                val unformatted = s.toString().replace("-", "")
                if (mUnformatted.length == unformatted.length) {
                    return
                }
                mUnformatted = unformatted
                val builder = StringBuilder()
                var blockCount = 0
                var blockIndex = 0
                for (i in mUnformatted.indices) {
                    if (blockIndex < blockLengths.size - 1 && blockCount == blockLengths[blockIndex]) {
                        builder.append("-")
                        blockIndex++
                        blockCount = 0
                    }
                    builder.append(mUnformatted[i])
                    blockCount++
                }
                edtSS.setText(builder.toString())
                edtSS.setSelection(builder.length)
            } catch (e: Exception) {
                e.printStackTrace()
                edtSS.setText("")
            }
        }

        override fun afterTextChanged(s: Editable) {}

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
    }

    /**
     * Only inflates the layout. All view wiring waits for onViewCreated, when the synthetic view
     * references can be used.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_pickup_dropoff_person, container, false)
    }

    /**
     * The view models are scoped to this fragment. They must exist before init, because init
     * observes them.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        messageApiViewModel = ViewModelProvider(this).get(MessageApisViewModel::class.java)
        homeViewModel = ViewModelProvider(this).get(HomeViewModel::class.java)
        profileApisViewModel = ViewModelProvider(this).get(ProfileApisViewModel::class.java)
        init()
    }

    /**
     * Sets the title and attaches the adapters, observers, listeners and default toggle states.
     * The lists it observes fill the name lists that the spinners copy each time they open.
     */
    private fun init() {
        (activity as MainActivity).setToolBarTitle(getString(R.string.str_pickup_to) + " " + getPref("kidName", " "))

        // required edittext....
        tvFname.markRequired()
        tvLName.markRequired()
        tvRelationship.markRequired()
        tvAddressLine1.markRequired()
        tvState.markRequired()
        tvCity.markRequired()
        tvZip.markRequired()

        // get State
        homeViewModel.allStates.observe(viewLifecycleOwner) { it ->
            if (it != null) {
                // Each time the stored list changes, this replaces states and rebuilds the names
                // in the same order.
                states = ArrayList(it)
                stateHomeList.clear()
                for (model in states) {
                    stateHomeList.add(model.name.toString())
                }
            }
        }
        // One adapter over spinnerListData. showSpinner changes the list's contents, not the
        // adapter.
        adapterSpinner = ArrayAdapter<String>(
            requireActivity(),
            android.R.layout.simple_list_item_single_choice,
            spinnerListData
        )
        contact_pick_spinner.setAdapter(adapterSpinner)
        contact_pick_spinner.setSelection(0, false)

        // get Relation
        homeViewModel.allRelations.observe(viewLifecycleOwner) { it ->
            if (it != null) {
                // Replaces relations and rebuilds the names in the same order, keeping the two
                // lists aligned by position.
                relations = ArrayList(it)
                relationshipList.clear()
                for (model in relations) {
                    relationshipList.add(model.name.toString())
                }
            }
        }
        // Same for relationships, over spinnerRelationshipListData.
        adapterRelationshipSpinner = ArrayAdapter<String>(
            requireActivity(),
            android.R.layout.simple_list_item_single_choice,
            spinnerRelationshipListData
        )
        relationship_spinner.setAdapter(adapterRelationshipSpinner)
        relationship_spinner.setSelection(0, false)

        // The student list comes from the shared home data; see getStudentData.
        getStudentData()

        // button click...
        btnCancel.setAnimatedOnClickListener(this)
        btnSubmit.setAnimatedOnClickListener(this)

        // edittext click...
        edtState.setOnClickListener(this)
        edtCity.setOnClickListener(this)
        edtWorkState.setOnClickListener(this)
        edtWorkCity.setOnClickListener(this)
        edtDob.setOnClickListener(this)

        ivImgGender.setOnClickListener(this)
        ivNotification.setOnClickListener(this)
        edtNotificationEmail.setOnClickListener(this)
        edtWorkNotificationEmail.setOnClickListener(this)
        txtAuthor.setOnClickListener(this)
        txtDeAuthor.setOnClickListener(this)
        ivProfile.setOnClickListener(this)
        ivImgPreview.setOnClickListener(this)
        edtRelationship.setOnClickListener(this)

        // Each field has its own watcher instance, because each watcher keeps its own last digit
        // string.
        edtPhone.addTextChangedListener(mHomePhone)
        edtMobile.addTextChangedListener(mHomeMobile)
        edtWorkPhone.addTextChangedListener(mWorkPhone)
        edtSS.addTextChangedListener(mSSNo)

        // default state
        txtAuthor.isSelected = true
        // Both authorization labels are disabled, so these defaults stay as set.
        txtDeAuthor.isSelected = false
        txtAuthor.isEnabled = false
        txtDeAuthor.isEnabled = false
        // Selected means 0 in the request. createProfileRequest sends 1 only when this is
        // unselected.
        ivImgGender.isSelected = true // '0' by default
        // For the home contact, ivNotification becomes MobileNotification and edtNotificationEmail
        // becomes EmailNotification. edtWorkNotificationEmail becomes the work EmailNotification.
        ivNotification.isSelected = false
        edtNotificationEmail.isSelected = false
        edtWorkNotificationEmail.isSelected = false

        // selected spinner items
        relationship_spinner.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            // The position indexes relations, which lines up with the relationshipList the spinner
            // was filled from. The name goes into edtRelationship, whose text the check in
            // createPickContactRequest reads.
            override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                Logger.d("selected relation pos=" + position)
                // get relation id
                selectedRelationshipId = relations.get(position).relationshipId!!
                edtRelationship.setText(relations.get(position).name)
            }

            override fun onNothingSelected(parent: AdapterView<*>) {}
        })
        contact_pick_spinner.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                // The first report after showSpinner is skipped. The flag then flips, so the
                // user's pick is handled.
                if (!isSpinFirst) {
                    Logger.d("selected pos=" + position)
                    // A state pick stores its id, shows its name, clears the matching city field
                    // and reloads the city list for that section.
                    if (currentSpin == STATE_H) {
                        if (isHome) {
                            selectedHomeState = states.get(position).stateId
                            edtState.setText(states.get(position).name)
                            edtCity.setText("")
                            edtCity.setHint(getString(R.string.str_select_city))
                            // Home and work state picks reload separate city lists, so each city
                            // dropdown lists the cities of its own picked state.
                            apigetCites(states.get(position).stateId.toString(), currentSpin)
                        }
                        // The click that opened the spinner set both flags, so only one of these
                        // two branches runs.
                        if (isWork) {
                            selectedDentistState = states.get(position).stateId
                            edtWorkState.setText(states.get(position).name)
                            edtWorkCity.setText("")
                            edtWorkCity.setHint(getString(R.string.str_select_city))
                            apigetCites(states.get(position).stateId.toString(), currentSpin)
                        }
                    } else if (currentSpin == CITY_H) {
                        // The city position indexes citys or workCitys, matching the names
                        // showSpinner copied in by isWork.
                        if (isHome) {
                            selectedHomeCity = citys.get(position).cityId!!
                            edtCity.setText(citys.get(position).name)
                            isHome = false
                        }
                        if (isWork) {
                            selectedDentistCity = workCitys.get(position).cityId!!
                            edtWorkCity.setText(workCitys.get(position).name)
                            isWork = false
                        }
                    }
                    // Any handled report ends the mode, so a stray report needs a new click before
                    // it counts.
                    currentSpin = -1
                } else {
                    isSpinFirst = false
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>) {}
        })

        // pad the access code with leading zeros when the field loses focus
        edtAccess.onFocusChangeListener =
            View.OnFocusChangeListener { v, hasFocus ->
                if (!hasFocus) {
                    // Pads to five characters. Trace: 7 becomes 00007, 42 becomes 00042 and 1234
                    // becomes 01234. Five digits stay, six or more are untouched, and an empty
                    // field stays empty.
                    var pinno: String = edtAccess.getText().toString()
                    if (pinno.length < 6) {
                        var padded = if (pinno.length != 0 && pinno.length == 1) {
                            "0000$pinno"
                        } else ""
                        if (pinno.length != 0 && pinno.length == 2) {
                            padded = "000$pinno"
                        }
                        if (pinno.length != 0 && pinno.length == 3) {
                            padded = "00$pinno"
                        }
                        if (pinno.length != 0 && pinno.length == 4) {
                            padded = "0$pinno"
                        }
                        if (pinno.length == 0 || pinno.length != 5) {
                            pinno = padded
                        }
                        edtAccess.setText(pinno)
                        edtAccess.setSelection(pinno.length)
                    }
                }
            }
    }

    override fun onResume() {
        super.onResume()
        // Asks the activity to update its action icon only while attached, since the cast needs a
        // MainActivity.
        if (isAdded && activity != null) {
            (activity as MainActivity).showActionIcon(8)
        }
    }

    /**
     * Hides the keyboard on every click, then dispatches on the view id. Clicks on views not
     * listed only hide the keyboard.
     */
    override fun onClick(v: View?) {
        (activity as AppCompatActivity).hideKeyboard()
        when (v?.id) {
            R.id.edtDob -> {
                val c: Calendar = Calendar.getInstance()
                if (activity != null) {
                    // DatePickerDialog months start at 0, so one is added. Year 2015, month 0, day
                    // 5 gives 01/05/2015.
                    val listener = DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                        var strMonth = monthOfYear + 1
                        val formattedMon = String.format("%02d", strMonth)
                        val formattedDay = String.format("%02d", dayOfMonth)
                        val datee = "$formattedMon/$formattedDay/$year"
                        edtDob.setText(datee)
                        edtDob.error = null
                        mBDate = datee
                    }
                    // The dialog opens on today's date.
                    val mPDialog: DatePickerDialog = DatePickerDialog(
                        activity as AppCompatActivity, listener,
                        c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                        c.get(Calendar.DAY_OF_MONTH)
                    )
                    mPDialog.show()
                    // The dialog's buttons exist only after show, so their colors are set
                    // afterwards.
                    mPDialog.getButton(DatePickerDialog.BUTTON_POSITIVE)
                        .setTextColor(ContextCompat.getColor(requireActivity(), R.color.colorPrimaryDark))
                    mPDialog.getButton(DatePickerDialog.BUTTON_NEGATIVE)
                        .setTextColor(ContextCompat.getColor(requireActivity(), R.color.colorPrimaryDark))
                }
            }
            // Marks the profile picture as the target of the next image. showImage later reads
            // isPhotoId to place the returned file.
            R.id.ivProfile -> {
                isPicture = true
                isPhotoId = false
                EasyImage.openChooserWithGallery(
                    activity,
                    "Select Image",
                    1000
                )
            }
            R.id.ivImgPreview -> {
                isPicture = false
                isPhotoId = true
                EasyImage.openChooserWithGallery(
                    activity,
                    "Select Image",
                    1000
                )
            }
            // Each address field records which section asked before opening, so the shared
            // spinner's pick lands in the right field.
            R.id.edtState -> {
                this.isHome = true
                this.isWork = false
                showSpinner(STATE_H)
            }

            // Before any state pick, the city list for this section is empty, because city names
            // are filled only after a state pick loads them.
            R.id.edtCity -> {
                isHome = true
                isWork = false
                showSpinner(CITY_H)

            }

            R.id.edtWorkState -> {
                isHome = false
                isWork = true
                showSpinner(STATE_H)
            }

            R.id.edtWorkCity -> {
                isHome = false
                isWork = true
                showSpinner(CITY_H)
            }

            R.id.edtRelationship -> {
                showRelationshipSpinner()
            }

            R.id.btnCancel -> activity?.onBackPressed()

            // Clears old errors, then starts the upload and submit chain at its first step.
            R.id.btnSubmit -> {
                clearErrors()
                apiCallSubmitProfilePhotoId()
            }

            // These toggles only flip their selected state; the request builders read it later.
            R.id.ivImgGender -> {
                ivImgGender.isSelected = !ivImgGender.isSelected
            }
            R.id.ivNotification -> {
                ivNotification.isSelected = !ivNotification.isSelected
            }
            R.id.edtNotificationEmail -> {
                edtNotificationEmail.isSelected = !edtNotificationEmail.isSelected
            }
            R.id.edtWorkNotificationEmail -> {
                edtWorkNotificationEmail.isSelected = !edtWorkNotificationEmail.isSelected
            }

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

    }

    /**
     * Stores a picked image file as the photo ID or the profile picture, chosen by isPhotoId, then
     * previews it. The photo ID shows in ivImgPreview and the profile picture shows circled in
     * ivProfile. A file that does not exist changes nothing.
     */
    fun showImage(mFile: File) {
        if (mFile.exists()) {
            when (isPhotoId) {
                true -> {
                    imageFile = mFile
                    loadSelectedImageFromCameraGallery(requireActivity(), ivImgPreview, this.imageFile!!)
                }
                false -> {
                    imageCircleFile = mFile
                    loadSelectedImageFromCameraGalleryCircle(requireActivity(),
                        ivProfile,
                        this.imageCircleFile!!
                    )
                }
            }
        }
    }

    // Clear errors before validating
    private fun clearErrors() {
        // Resets the errors of every field that the request builders check, so errors from an
        // earlier submit do not linger.
        edtRelationship.error = null
        edtAccess.error = null

        edtAddressLine1.error = null
        edtState.error = null
        edtCity.error = null
        edtZip.error = null

        edtFname.error = null
        edtLName.error = null

    }

    // show spinner data as per list click...
    private fun showSpinner(currentSpin: Int) {
        // Records which list is shown, then refills the shared backing list. A state click gets
        // the state names; a city click gets the work or home city names, chosen by isWork. Then
        // the dropdown opens.
        this.currentSpin = currentSpin
        spinnerListData.clear()
        if (currentSpin == STATE_H) {
            spinnerListData.addAll(stateHomeList)

        } else if (currentSpin == CITY_H) {
            spinnerListData.addAll(if (isWork) cityWorkList else cityHomeList)
        }

        adapterSpinner?.notifyDataSetChanged()
        // Set again, the adapter starts at its first row, whose report at the next layout is
        // skipped; a list shorter than the last would otherwise move the selection by itself and
        // report that as a pick.
        isSpinFirst = true
        contact_pick_spinner.adapter = adapterSpinner
        contact_pick_spinner.performClick()
    }

    /**
     * Refills the list from the latest stored relations each time, then opens it. This spinner has
     * no skip flag.
     */
    private fun showRelationshipSpinner() {
        spinnerRelationshipListData.clear()
        spinnerRelationshipListData.addAll(relationshipList)
        adapterRelationshipSpinner?.notifyDataSetChanged()
        relationship_spinner.performClick()
    }

    /**
     * Loads the cities of the given state id and stores them for home or work. The section is read
     * into forWork before the request, because isWork may change before the answer arrives. Only
     * STATE_H results are stored. Each call replaces the running-state observer, so one observer
     * drives the progress dialog.
     */
    private fun apigetCites(id: String, type: Int) {
        profileApisViewModel.getCallRunning().removeObservers(viewLifecycleOwner)
        profileApisViewModel.getCallRunning().observe(viewLifecycleOwner, {
            if (it != null) {
                isCallRunning = it.isRunning
                showCustomDialog(it.isRunning)
            }
        })
        val forWork = isWork
        // A failed response leaves the earlier city list in place.
        profileApisViewModel.getCityList(id).observe(this, {
            if (it.success!!) {
                val cityModels =
                    Gson().fromJson(it.data, Array<CityModel>::class.java)
                if (type == STATE_H) {
                    if (forWork) {
                        workCitys = cityModels.asList()
                        cityWorkList.clear()
                        for (model in workCitys) {
                            cityWorkList.add(model.name!!)
                        }
                    } else {
                        citys = cityModels.asList()
                        cityHomeList.clear()
                        for (model in citys) {
                            cityHomeList.add(model.name!!)
                        }
                    }
                }
            }
        })
    }

    /**
     * On each update that has a profile, finds the family whose id equals the stored familyId. It
     * keeps that family's non-null students except enrollment status 2, then rebuilds the adapter.
     * If no family matches, listStudents keeps its earlier value; if several match, the last one
     * wins.
     */
    private fun getStudentData() {

        MainActivity.homeViewModel.getHomeData().observe(viewLifecycleOwner) { model ->
            Logger.d("data updated****")
            if (model?.profile != null) {
                val gson = Gson()
                val familyWiseDetail: Array<FamilyWiseDetail> =
                    gson.fromJson(model.familyWiseDetail!!, Array<FamilyWiseDetail>::class.java)
                val familyDetailList: List<FamilyWiseDetail> = familyWiseDetail.toList()
                val familyDetail = ArrayList(familyDetailList)
                if (familyDetail.size > 0) {
                    for (i in 0 until familyDetail.size) {
                        // match the stored family id
                        if (familyDetail.get(i).familyId.equals(
                                PrefsHelper.getValue(
                                    "familyId",
                                    ""
                                ), false) && familyDetail.get(i).students != null
                        ) {

                            // leave out students whose EnrollmentStatusId is 2
                            val studentDetailList: List<StudentsItem> =
                                familyDetail.get(i).students!!.filterNotNull()
                            // The log below prints every student, including those filtered out.
                            val newStdetailList = ArrayList(studentDetailList)

                            listStudents = newStdetailList.filter {
                                it.studentDetail?.enrollmentStatusId != 2
                            } as ArrayList<StudentsItem>

                            val printedText =
                                newStdetailList.joinToString(separator = "-", transform = {
                                    "\'${it.studentDetail?.firstName}\'"
                                })
                            Logger.e("STUDENTS: $printedText")
                        }
                    }
                }

                // Each update creates a new adapter, but it still shares checkedStudents, so ticks
                // survive a data refresh.
                pickUpDropStudentsListAdapter = PickUpDropStudentsListAdapter(
                    listStudents, checkedStudents, requireActivity(), this
                )
                setRecycler()
            }
        }
    }

    private fun setRecycler() {
        rvChildPhotos.layoutManager =
            LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        rvChildPhotos.adapter = pickUpDropStudentsListAdapter
    }

    /**
     * Toggles the tapped student's id in checkedStudents and redraws the list. A student without
     * an id is not toggled.
     */
    override fun onItemClick(view: View, position: Int, from: String) {
        when (view.id) {
            R.id.clStudent -> {

                if (listStudents.isNotEmpty()) {
                    val studentId = listStudents[position].studentDetail?.studentId
                    val studentModel = StudentModel().apply {
                        this.studentName = getString(
                            R.string.concatenate_strings,
                            listStudents[position].studentDetail?.firstName,
                            listStudents[position].studentDetail?.lastName
                        )
                        this.studentPos = position
                    }
                    studentId?.let {
                        studentModel.studentId = it
                        // Toggle example: with [a] checked, tapping a gives [] and tapping b gives
                        // [a, b].
                        if (checkedStudents.contains(it)) {
                            checkedStudents.remove(it)
                        } else {
                            checkedStudents.add(it)
                        }
                    }
                }
                pickUpDropStudentsListAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * First step of submit. It replaces the running-state and dialog observers, then uploads the
     * photo ID if one was picked. The next step runs only after a successful upload. If encoding
     * gives a blank string or the upload fails, the chain stops here.
     */
    private fun apiCallSubmitProfilePhotoId() {
        messageApiViewModel.getCallRunning().removeObservers(viewLifecycleOwner)
        messageApiViewModel.getCallRunning().observe(viewLifecycleOwner, {
            if (it != null) {
                isCallRunning = it.isRunning
                // Only a report tagged 63 drives the progress dialog here; the later steps watch
                // their own ids.
                if (it.apiId == 63) showCustomDialog(it.isRunning)
            }
        })

        // The uploads' and the post's errors reach the user through the view model's dialog,
        // observed once for the whole chain.
        messageApiViewModel.getDialog().removeObservers(viewLifecycleOwner)
        messageApiViewModel.getDialog().observe(viewLifecycleOwner) {
            if (it.show) {
                showOkAlertDialog(it.title, it.msg, it.titleColor, it.btnColor)
                // Clearing the flag stops the same message from showing again when the LiveData
                // redelivers its last value to a new observer.
                it.show = false
            }
        }

        if (imageFile != null) {
            // The file name comes from the current time in milliseconds.
            val filename = "image_" + LocalDateTime.now().toDate().time + ".jpeg"
            val base64MediaFile = Utils.getBase64Media(imageFile!!)
            if (base64MediaFile.isNotBlank()) {
                // The returned MediaId becomes the PhotoMediaId of the pick contact part.
                messageApiViewModel.postMedicationImage(filename, base64MediaFile, "3")
                    .observe(this, Observer<WebResponseModel> {
                        if (it.success!!) {
                            val mediaModel = Gson().fromJson(it.data, MediaModel::class.java)
                            profilePhotoId = mediaModel.MediaId
                            apiCallSubmitProfilePicture()
                        }
                    })
            }
        } else {
            // With no photo ID picked, profilePhotoId stays as it is and the chain moves on.
            apiCallSubmitProfilePicture()
        }
    }

    /**
     * Second step: same pattern for the profile picture, tagged 61, storing the id in
     * profilePicture before the final post. Its running-state observer is added without removing
     * others. The first step cleared them, so each submit has at most one observer per step, each
     * filtering its own id.
     */
    private fun apiCallSubmitProfilePicture() {
        messageApiViewModel.getCallRunning().observe(viewLifecycleOwner, {
            if (it != null) {
                isCallRunning = it.isRunning
                if (it.apiId == 61) showCustomDialog(it.isRunning)

            }
        })

        if (imageCircleFile != null) {
            val filename = "image_" + LocalDateTime.now().toDate().time + ".jpeg"
            val base64MediaFile = Utils.getBase64Media(imageCircleFile!!)
            if (base64MediaFile.isNotBlank()) {
                messageApiViewModel.postMedicationImage(filename, base64MediaFile, "3", 61)
                    .observe(this, Observer<WebResponseModel> {
                        if (it.success!!) {
                            profilePicture = Gson().fromJson(it.data, MediaModel::class.java).MediaId
                            apiCallSubmit()
                        }
                    })
            }
        } else {
            // With no profile picture picked, profilePicture stays as it is and the final post is
            // built.
            apiCallSubmit()
        }
    }

    /**
     * Step 1: picked contact details
     */
    private fun createPickContactRequest(): JSONObject {
        // Builds PhotoMediaId, Note, AccessCode and RelationShipId when the relationship field is
        // filled. Otherwise it returns an empty object, which apiCallSubmit treats as a failed
        // check.
        var isValidated = false
        val isValidRelationId = Utils.isNotEmpty(
            edtRelationship,
            getString(R.string.str_err_msg_please_select_relationship)
        )
        val isValidAuthorizationCode = Utils.isNotEmpty(
            edtAccess,
            getString(R.string.str_err_msg_please_enter_access_code)
        )
        isValidated = isValidRelationId
        if (isValidated) {
            val photoMediaId: String = profilePhotoId
            val note: Editable? = edtNotes.text
            val accessCode: Editable? = edtAccess.text
            val relationShipId: Int = selectedRelationshipId
            return JSONObject().apply {
                put("PhotoMediaId", photoMediaId)
                put("Note", note)
                put("AccessCode", accessCode)
                put("RelationShipId", relationShipId)
            }
        }
        return JSONObject()
    }

    /**
     * Step 2: home and work contact details
     */
    private fun createContactDetailsRequest(): JSONArray {
        // Every home check runs before the results are combined, so each empty field is checked in
        // one pass. Returns [home] or [home, work], or an empty array when a home field is empty.
        var isValidated = false
        val isValidAddressLine1 = Utils.isNotEmpty(
            edtAddressLine1,
            getString(R.string.str_err_msg_please_enter_home_address)
        )
        val isValidState = Utils.isNotEmpty(
            edtState,
            getString(R.string.str_err_msg_please_select_home_state)
        )
        val isValidCity = Utils.isNotEmpty(
            edtCity,
            getString(R.string.str_err_msg_please_select_home_city)
        )
        val isValidZip = Utils.isNotEmpty(
            edtZip,
            getString(R.string.str_err_msg_please_select_home_zip_code)
        )

        isValidated = isValidAddressLine1 && isValidState && isValidCity && isValidZip

        if (isValidated) {
            val email = edtEmail.text
            val mobile = edtMobile.text
            val includeInEmergency = ivNotification.isSelected
            val primaryContact = edtNotificationEmail.isSelected
            val addressLine1 = edtAddressLine1.text
            val addressLine2 = edtAddressLine2.text
            val zip = edtZip.text
            // Both entries send an empty AddressId. AddressTypeId is 1 for home and 2 for work.
            val addressId = ""
            val stateId = selectedHomeState
            val phone1 = edtPhone.text
            val cityId = selectedHomeCity

            val homeParentContactDetail = JSONObject().apply {
                put("Email", email)
                put("Mobile", mobile)
                put("MobileNotification", includeInEmergency)
                put("EmailNotification", primaryContact)
            }
            val homeParentContact = JSONObject().apply {
                put("AddressTypeId", 1)
                put("AddressLine2", addressLine2)
                put("Zip", zip)
                put("AddressId", addressId)
                put("AddressLine1", addressLine1)
                put("StateID", stateId)
                put("Phone1", phone1)
                put("CityID", cityId)
            }
            val homeParent = JSONObject().apply {
                put("ContactDetail", homeParentContactDetail)
                put("Address", homeParentContact)
            }

            val contact = JSONArray()
            // The home entry always takes index 0.
            contact.put(0, homeParent)

            val workPlace = edtWorkPlace.text
            val workAddressLine1 = edtWorkAddressLine1.text
            val workAddressLine2 = edtWorkAddressLine2.text
            val workSelectedStateId = selectedDentistState
            val workSelectedCityId = selectedDentistCity
            val workZip = edtWorkZip.text
            val workPhone = edtWorkPhone.text
            val workEmail = edtWorkEmail.text

            // the work address is only sent when any of its fields was filled
            if (workPlace!!.isNotEmpty() || workAddressLine1!!.isNotEmpty() ||
                workAddressLine2!!.isNotEmpty() || workZip!!.isNotEmpty() ||
                workPhone!!.isNotEmpty() || workEmail!!.isNotEmpty() ||
                workSelectedStateId != -1 || workSelectedCityId != -1
            ) {
                // The work contact's Mobile comes from the work phone field, and the work entry
                // has no MobileNotification.
                val workParentEmail = edtWorkEmail.text
                val workParentMobile = edtWorkPhone.text
                val workParentPrimaryContact = edtWorkNotificationEmail.isSelected
                val workParentContactDetail = JSONObject().apply {
                    put("Mobile", workParentMobile)
                    put("Email", workParentEmail)
                    put("EmailNotification", workParentPrimaryContact)
                }

                val workParentContact = JSONObject().apply {
                    put("AddressTypeId", 2)
                    put("AddressLine2", workAddressLine2)
                    put("Zip", workZip)
                    put("AddressId", "")
                    put("AddressLine1", workAddressLine1)
                    put("StateID", workSelectedStateId)
                    put("Phone1", workPhone)
                    put("CityID", workSelectedCityId)
                    put("WorkPlace", workPlace)
                }
                val workParent = JSONObject().apply {
                    put("ContactDetail", workParentContactDetail)
                    put("Address", workParentContact)
                }
                // The work entry, when present, takes index 1.
                contact.put(1, workParent)
            }
            return contact
        }
        return JSONArray()
    }

    /**
     * Step 3: student ids
     */
    private fun createStudentIdsRequest(): JSONArray {
        // Copies the ticked ids in the order they were ticked. With none ticked the array is
        // empty, and that does not stop the post.
        val studentIds = JSONArray()
        for (i in checkedStudents.indices) {
            studentIds.put(checkedStudents[i])
            Logger.e("STUDENT IDS's : " + checkedStudents[i])
        }
        return studentIds
    }

    /**
     * Needs a first and last name, otherwise returns an empty object. Gender example: ivImgGender
     * selected gives 0, unselected gives 1. ProfileMediaId is profilePicture, which is empty if no
     * picture was uploaded.
     */
    private fun createProfileRequest(): JSONObject {
        var isValidated = false
        val isValidFirstName = Utils.isNotEmpty(
            edtFname,
            getString(R.string.str_err_msg_please_enter_first_name)
        )
        val isValidLastName = Utils.isNotEmpty(
            edtLName,
            getString(R.string.str_err_msg_please_enter_last_name)
        )

        isValidated = isValidFirstName && isValidLastName
        if (isValidated) {
            val firstName: Editable? = edtFname.text
            val profileMediaId: String? = profilePicture
            val sSNumber: Editable? = edtSS.text
            val dob: Editable? = edtDob.text
            val profileLastName: Editable? = edtLName.text
            val gender = !ivImgGender.isSelected
            val profileMiddleName: Editable? = edtMname.text
            return JSONObject().apply {
                put("FirstName", firstName)
                put("ProfileMediaId", profileMediaId)
                put("SSNumber", sSNumber)
                put("DOB", dob)
                put("LastName", profileLastName)
                put("Gender", if (gender) 1 else 0)
                put("MiddleName", profileMiddleName)
            }
        }
        return JSONObject()
    }

    /**
     * Final step: builds all four parts, then posts only when the contact array, the pick contact
     * object and the profile object are all non-empty. Each builder runs its own checks first, so
     * every field is checked in one submit. On success it clears the media ids and shows a result
     * dialog whose OK button goes back.
     */
    private fun apiCallSubmit() {
        messageApiViewModel.getCallRunning().observe(viewLifecycleOwner, {
            if (it != null) {
                isCallRunning = it.isRunning
                if (it.apiId == 62) showCustomDialog(it.isRunning)
            }
        })

        val pickContact = createPickContactRequest()
        val contactDetail = createContactDetailsRequest()
        // Family id from preferences, empty if not stored.
        val familyId = getPref("familyId", "")!!
        val studentIdsRequest = createStudentIdsRequest()
        val profile = createProfileRequest()

        contactDetail.also {
            // An empty contact array, pick contact or profile, meaning failed checks, stops the post.
            if (it.length() != 0 && pickContact.length() != 0 && profile.length() != 0) {
                messageApiViewModel.postPickUpContact(
                    pickContact,
                    contactDetail,
                    familyId,
                    studentIdsRequest,
                    profile,
                    62
                ).observe(this@PickupDropoffPerson, Observer {
                    if (it.success!!) {
                        isGoBack = true
                        // Only the media ids are cleared. imageFile and imageCircleFile stay set,
                        // so another submit uploads them again.
                        clearView()
                        var msg = getString(R.string.str_err_msg_pickup_contact_added)
                        // Data of false switches the message to the approval notice.
                        if (it.data == "false") {
                            msg = getString(R.string.str_parent_profile_approval)
                        }

                        showOkAlertDialog(
                            getString(R.string.dialog_title_info),
                            msg,
                            R.color.title_blue,
                            R.color.title_orange
                        )
                    }
                })
            }
        }
    }

    /**
     * Shared by the error and success paths. OK goes back only when isGoBack is set, which happens
     * after a successful post; otherwise it just closes. The dialog cannot be cancelled, so OK is
     * the only way out.
     */
    private fun showOkAlertDialog(title: String, msg: String, titleColor: Int, posBtnColor: Int) {
        DialogBuilder(activity as AppCompatActivity)
            .setTitle(title = title)
            .setMessage(message = msg)
            .setCustomPositiveBtn(R.string.btn_ok,
                object : DialogBntClickListener {
                    override fun onSubmitClicked(email: String, dialog: AlertDialog) {
                        if (isGoBack) {
                            clickBack()
                        }
                        dialog.dismiss()
                    }
                })
            .setTitleColor(titleColor)
            .setPosBtnColor(posBtnColor)
            .setCancellable(false)
            .createCustomOkAlert().show()
    }

    /**
     * Clears isGoBack before leaving, so a later dialog on this instance does not go back again.
     */
    private fun clickBack() {
        isGoBack = false
        activity?.onBackPressed()
    }

    /**
     * Resets the uploaded media ids so a later request does not reuse them.
     */
    private fun clearView() {
        profilePhotoId = ""
        profilePicture = ""
    }
}
