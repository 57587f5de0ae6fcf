/*
 * Shows one pickup contact, passed in as JSON, in an editable form and sends the edited contact
 * back through a chain of uploads and a post. setData fills the form and seeds the student and ID
 * fields before any observer fires. One shared spinner serves home and work state and city,
 * steered by isHome, isWork and currentSpin. Submit runs in order: photo-ID upload,
 * profile-picture upload, then the contact post. Each step starts the next only on success.
 * De-authorizing is a separate post behind a confirm dialog, and success on either path navigates
 * back.
 */
package com.syvobex.kinderparents.fragment

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.syvobex.kinderparents.R
import com.syvobex.kinderparents.activity.MainActivity
import com.syvobex.kinderparents.adapter.PickUpDropStudentsListAdapter
import com.syvobex.kinderparents.extension.hideKeyboard
import com.syvobex.kinderparents.extension.dismissDelayed
import com.syvobex.kinderparents.extension.getPref
import com.syvobex.kinderparents.extension.showCustomDialog
import com.syvobex.kinderparents.extension.loadImageFromURL
import com.syvobex.kinderparents.extension.loadSelectedImageFromCameraGallery
import com.syvobex.kinderparents.extension.loadSelectedImageFromCameraGalleryCircle
import com.syvobex.kinderparents.extension.markRequired
import com.syvobex.kinderparents.extension.setAnimatedOnClickListener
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
import com.syvobex.kinderparents.model.message.PickUpDrop.SourceDataItem
import com.syvobex.kinderparents.model.profile.CityModel
import com.syvobex.kinderparents.utils.Utils
import com.syvobex.kinderparents.viewmodel.MessageApisViewModel
import com.syvobex.kinderparents.viewmodel.ProfileApisViewModel

import kotlinx.android.synthetic.main.fragment_pickup_dropoff_person.*

import java.io.File
import java.util.Arrays
import java.util.Calendar

import org.joda.time.LocalDateTime
import org.json.JSONArray
import org.json.JSONObject

import pl.aprilapps.easyphotopicker.EasyImage

/**
 * Acts as the click listener for every form view, dispatched by view id in onClick, and as the
 * item-click target for the student cells built in getStudentData.
 */
class PickupDropOffPersonDetail : Fragment(), OnRecyclerItemClick, View.OnClickListener {

    /**
     * Assigned only in getStudentData once home data arrives. onItemClick and setRecycler depend
     * on that having happened, since a lateinit read before assignment throws.
     */
    private lateinit var pickUpDropStudentsListAdapter: PickUpDropStudentsListAdapter
    lateinit var messageApiViewModel: MessageApisViewModel
    lateinit var profileApisViewModel: ProfileApisViewModel
    lateinit var homeViewModel: HomeViewModel
    /**
     * Holds the current family's students, replaced on every home-data update. Recycler positions
     * passed to onItemClick index into this list.
     */
    private var listStudents: ArrayList<StudentsItem> = ArrayList()
    /**
     * Kept in the same order as relationshipList, so a position chosen in the relationship spinner
     * indexes straight into this list.
     */
    private var relations: ArrayList<RelationsModel> = ArrayList()
    /**
     * Written by setCallRunning from the call-running observer of every API step.
     */
    private var isCallRunning = false
    /**
     * Maps a relationship ID to its name, so the stored selectedRelationshipId can be shown as
     * text once relations load.
     */
    val hashMapRelationship = HashMap<Int?, String>()
    /**
     * Set true after a successful submit or de-authorize. The OK dialog's button then navigates
     * back, and clickBack resets it.
     */
    private var isGoBack = false
    /**
     * Receives each date picked in the DOB dialog, in MM/dd/yyyy form.
     */
    private var mBDate = ""

    /**
     * These selected IDs use -1 for "none". The Dentist pair holds the work address's state and
     * city, and both at -1 count toward treating the work address as empty.
     */
    private var selectedHomeCity = -1
    private var selectedHomeState = -1
    private var selectedDentistCity = -1
    private var selectedDentistState = -1
    private var selectedRelationshipId = -1
    /**
     * Values for currentSpin, which tell the shared spinner's listener whether it is showing
     * states or cities; -1 means neither.
     */
    private val STATE_H = 1
    private val CITY_H = 2
    private var currentSpin = -1
    /**
     * While true, the next selection callback of the shared spinner is swallowed instead of being
     * treated as a pick.
     */
    private var isSpinFirst = true
    /**
     * Display names in the same order as states, citys and workCitys; each pair is filled in one
     * loop, so a spinner position fits both.
     */
    private val stateHomeList = ArrayList<String>()
    private val cityHomeList = ArrayList<String>()
    private val cityWorkList = ArrayList<String>()

    private var states: ArrayList<StateModel> = ArrayList()
    /**
     * Filled only by apigetCites after a home or work state is picked here. A city pick reads
     * these by position.
     */
    private lateinit var citys: List<CityModel>
    private lateinit var workCitys: List<CityModel>
    /**
     * Backing list of adapterSpinner; showSpinner refills it in place each time the dropdown
     * opens.
     */
    private val spinnerListData = ArrayList<String>()
    /**
     * Both lists start as the contact's current student IDs and are toggled together in
     * onItemClick. The first is handed to the adapter; the second becomes the submitted student
     * IDs.
     */
    private val pickupContactStudentsList = ArrayList<String>()
    private val checkedStudents = ArrayList<String>()
    /**
     * The relationship spinner's backing list, recopied from relationshipList on each open so it
     * reflects the latest relations.
     */
    private val spinnerRelationshipListData = ArrayList<String>()
    private val relationshipList = ArrayList<String>()
    private var adapterSpinner: ArrayAdapter<String>? = null
    private var adapterRelationshipSpinner: ArrayAdapter<String>? = null

    /**
     * isHome and isWork name the address the shared spinner is editing; onClick sets them before
     * showSpinner, and a city pick clears the one in use. isPhotoId and isPicture record which
     * image the chooser is for.
     */
    private var isHome = false
    private var isPhotoId = false
    private var isPicture = false
    private var isWork = false
    /**
     * A non-null file means a new image was chosen and must be uploaded on submit: imageFile for
     * the photo ID, imageCircleFile for the profile picture.
     */
    private var imageFile: File? = null
    private var imageCircleFile: File? = null

    /**
     * IDs copied from the source item in setData and sent back in the requests. profilePhotoId and
     * profilePicture are replaced by the media IDs returned from uploads.
     */
    private var pickupContactId = ""
    private var profileId = ""
    private var homeContactDetailId = ""
    private var homeAddressId = ""
    private var workContactDetailId = ""
    private var workAddressId = ""
    private var profilePhotoId = ""
    private var profilePicture = ""


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_pickup_dropoff_person, container, false)
    }

    /**
     * The view models are scoped to this fragment and must exist before init, which observes
     * homeViewModel and later posts through the others.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        messageApiViewModel = ViewModelProvider(this).get(MessageApisViewModel::class.java)
        homeViewModel = ViewModelProvider(this).get(HomeViewModel::class.java)
        profileApisViewModel = ViewModelProvider(this).get(ProfileApisViewModel::class.java)
        init()
    }

    fun setCallRunning(running: Boolean) {
        isCallRunning = running
    }

    /**
     * Hides the activity's action icon on every resume, including returns from the image chooser;
     * the guard skips this when the fragment is detached.
     */
    override fun onResume() {
        super.onResume()
        if (isAdded && activity != null)
            (activity as MainActivity).showActionIcon(View.GONE)
    }

    /**
     * setData runs before the phone and SS watchers are attached. Loaded values therefore appear
     * as stored, and the watchers first act on the user's next edit.
     */
    private fun init() {
        (activity as MainActivity).setToolBarTitle(
            getString(R.string.str_pickup_to) + " " + getPref("kidName", " ")
        )

        // The "mediaPosition" argument carries a JSON SourceDataItem. setData needs its profile,
        // its pickupContact, and a first contact entry with both address and contactDetail, since
        // it dereferences them with !!.
        arguments?.let {
            val mediaPosition = it.getString("mediaPosition")
            val markPickup = Gson().fromJson(mediaPosition, SourceDataItem::class.java)
            setData(markPickup)
        }

        edtPhone.addTextChangedListener(mHomePhone)
        edtMobile.addTextChangedListener(mHomeMobile)
        edtWorkPhone.addTextChangedListener(mWorkPhone)
        edtSS.addTextChangedListener(mSSNo)
        edtRelationship.setOnClickListener(this)

        btnSubmit.setAnimatedOnClickListener(this)
        btnCancel.setAnimatedOnClickListener(this)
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

        edtState.setOnClickListener(this)
        edtCity.setOnClickListener(this)
        edtWorkState.setOnClickListener(this)
        edtWorkCity.setOnClickListener(this)

        // The contact opens shown as authorized; txtDeAuthor asks for confirmation before changing
        // that.
        txtAuthor.isSelected = true

        // Rebuilds stateHomeList whenever the stored states change, so the next state dropdown
        // uses the new list.
        homeViewModel.allStates.observe(viewLifecycleOwner, { it ->
            it?.let {
                states = ArrayList(it)
                stateHomeList.clear()
                for (state in states) {
                    stateHomeList.add(state.name.toString())
                }
            }
        })

        // The adapter wraps spinnerListData itself, so edits to that list appear after
        // notifyDataSetChanged without a new adapter.
        adapterSpinner = ArrayAdapter(
            requireActivity(),
            android.R.layout.simple_list_item_single_choice,
            spinnerListData
        )

        contact_pick_spinner.adapter = adapterSpinner
        contact_pick_spinner.setSelection(0, false)

        // Setting the text inside the loop means that, once the relation matching
        // selectedRelationshipId is added, the field shows its name. For example, an ID of 3 from
        // setData shows relation 3's name. A missing ID leaves the field with null text.
        homeViewModel.allRelations.observe(viewLifecycleOwner, { it ->
            it?.let {
                relations = ArrayList(it)
                relationshipList.clear()
                for (relation in relations) {
                    relationshipList.add(relation.name.toString())
                    hashMapRelationship[relation.relationshipId] = relation.name.toString()
                    edtRelationship.setText(hashMapRelationship[selectedRelationshipId])
                }
            }
        })

        adapterRelationshipSpinner = ArrayAdapter(
            requireActivity(),
            android.R.layout.simple_list_item_single_choice,
            spinnerRelationshipListData
        )

        // The backing list stays empty until the first showRelationshipSpinner, so the spinner has
        // no rows before then.
        relationship_spinner.adapter = adapterRelationshipSpinner
        relationship_spinner.setSelection(0, false)

        // Position indexes relations because the spinner rows are a copy of relationshipList,
        // built in the same order. The chosen ID is kept for the request, and the name is shown in
        // edtRelationship.
        relationship_spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                adapterView: AdapterView<*>,
                view: View,
                position: Int,
                id: Long
            ) {
                Logger.d("selected relation pos=$position")
                selectedRelationshipId = relations[position].relationshipId!!
                edtRelationship.setText(relations[position].name)
            }

            override fun onNothingSelected(adapterView: AdapterView<*>) {
            }
        }

        contact_pick_spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                adapterView: AdapterView<*>,
                view: View,
                position: Int,
                id: Long
            ) {
                // The first callback comes from the initial setSelection, not from the user
                if (!isSpinFirst) {
                    Logger.d("selected pos=$position")
                    // currentSpin was set by showSpinner. position indexes states, citys or
                    // workCitys, which line up with stateHomeList, cityHomeList and cityWorkList
                    // because each pair is filled in a single loop.
                    if (currentSpin == STATE_H) {
                        // A new state clears the city text, since the old city belongs to the
                        // previous state, and starts loading that state's cities.
                        if (isHome) {
                            selectedHomeState = states[position].stateId
                            edtState.setText(states[position].name)
                            edtCity.setText("")
                            edtCity.hint = getString(R.string.str_select_city)
                            // currentSpin is passed by value because the field is reset to -1
                            // right after this block, before the city list arrives.
                            apigetCites(states[position].stateId.toString(), currentSpin)
                        }
                        if (isWork) {
                            selectedDentistState = states[position].stateId
                            edtWorkState.setText(states[position].name)
                            edtWorkCity.setText("")
                            edtWorkCity.hint = getString(R.string.str_select_city)
                            apigetCites(states[position].stateId.toString(), currentSpin)
                        }
                    } else if (currentSpin == CITY_H) {
                        if (isHome) {
                            // Clearing isHome after a city pick ends this address's spinner
                            // session; the next edtCity or edtState click sets it again.
                            selectedHomeCity = citys[position].cityId!!
                            edtCity.setText(citys[position].name)
                            isHome = false
                        }
                        if (isWork) {
                            selectedDentistCity = workCitys[position].cityId!!
                            edtWorkCity.setText(workCitys[position].name)
                            isWork = false
                        }
                    }
                    // A later callback before the next showSpinner matches neither branch and
                    // changes nothing.
                    currentSpin = -1
                } else {
                    isSpinFirst = false
                }
            }

            override fun onNothingSelected(adapterView: AdapterView<*>) {
            }
        }

        // Runs when the access-code field loses focus. An entry shorter than six characters is
        // rebuilt from the branch matching its length, so "123" becomes "00123" and "1234" becomes
        // "01234". Six or more characters are left as typed.
        edtAccess.setOnFocusChangeListener { _, p1 ->
            if (!p1) {
                val value = edtAccess.text.toString()
                val sb = StringBuilder()

                if (value.length < 6) {
                    if (value.isNotEmpty() && value.length == 1) {
                        sb.append("0").append(value)
                    }
                    if (value.isNotEmpty() && value.length == 2) {
                        sb.append("000").append(value)
                    }
                    if (value.isNotEmpty() && value.length == 3) {
                        sb.append("00").append(value)
                    }
                    if (value.isNotEmpty() && value.length == 4) {
                        sb.append("0").append(value)
                    }
                    // The cursor moves to the end of the rewritten text.
                    edtAccess.setText(sb.toString())
                    edtAccess.setSelection(sb.length)
                }
            }
        }

    }


    /**
     * Fills the form from the source item. Contact entry 0 is the home address, and entry 1 is
     * read as the work address only when there are exactly two entries. The IDs kept here are sent
     * back unchanged unless an upload replaces them.
     */
    private fun setData(item: SourceDataItem) {
        tvFname.markRequired()
        tvLName.markRequired()
        tvRelationship.markRequired()
        tvAddressLine1.markRequired()
        tvState.markRequired()
        tvCity.markRequired()
        tvZip.markRequired()

        // Each image falls back to the no_image drawable when its media is missing; the same
        // drawable also serves as placeholder and error image for the URL load.
        if (item.profile?.profileMedia != null) {
            val picture = item.profile.profileMedia.url!!
            ivProfile.loadImageFromURL(
                activity as AppCompatActivity,
                picture,
                R.drawable.no_image,
                R.drawable.no_image
            )
        } else {
            ivProfile.setImageResource(R.drawable.no_image)
        }


        if (item.pickupContact?.photoMedia != null) {
            val photo = item.pickupContact.photoMedia.url!!
            ivImgPreview.loadImageFromURL(
                activity as AppCompatActivity,
                photo,
                R.drawable.no_image,
                R.drawable.no_image
            )
        } else {
            ivImgPreview.setImageResource(R.drawable.no_image)
        }

        edtFname.setText(item.profile!!.firstName)
        edtLName.setText(item.profile.lastName)
        edtMname.setText(item.profile.middleName)
        edtSS.setText(item.profile.sSNumber)
        edtAccess.setText("${item.pickupContact!!.accessCode}")

        if (item.profile.dOB != null) {
            // Uses the same MM/dd/yyyy form the date picker writes, so the DOB field holds one
            // format whichever way it was filled.
            edtDob.setText(Utils.formatDateTime("MM/dd/yyyy", item.profile.dOB))
        }
        val homeAddress = item.contactDetails!![0]!!.address!!
        edtAddressLine1.setText(homeAddress.addressLine1)
        edtAddressLine2.setText(homeAddress.addressLine2)
        edtState.setText(homeAddress.stateName)
        edtCity.setText(homeAddress.cityName)
        edtZip.setText(homeAddress.zip)
        edtPhone.setText(homeAddress.phone1)
        val homeContact = item.contactDetails[0]!!.contactDetail!!
        edtMobile.setText(homeContact.mobile)
        edtEmail.setText(homeContact.email)
        // Work fields and IDs are filled only for a second entry. Otherwise the work IDs stay -1
        // or empty, and the work address counts as empty on submit unless the user fills it.
        if (item.contactDetails.size == 2) {
            val workAddress = item.contactDetails[1]!!.address!!
            edtWorkPlace.setText(workAddress.workPlace)
            edtWorkAddressLine1.setText(workAddress.addressLine1)
            edtWorkAddressLine2.setText(workAddress.addressLine2)
            edtWorkState.setText(workAddress.stateName)
            edtWorkCity.setText(workAddress.cityName)
            edtWorkZip.setText(workAddress.zip)
            edtWorkPhone.setText(workAddress.phone1)

            val contact = item.contactDetails[1]!!.contactDetail!!
            edtWorkEmail.setText(contact.email)
            if (item.contactDetails.get(1)?.contactDetail?.emailNotification != null) {
                edtWorkNotificationEmail.isSelected = false
            }

            edtWorkState.setText(workAddress.stateName)
            edtWorkCity.setText(workAddress.cityName)
            // Each ID is copied only when present, so missing values keep their defaults.
            if (item.contactDetails.get(1)?.address?.stateId != null) {
                selectedDentistState =
                    item.contactDetails.get(1)?.address?.stateId!!
            }
            if (item.contactDetails.get(1)?.address?.cityId != null) {
                selectedDentistCity =
                    item.contactDetails.get(1)?.address?.cityId!!
            }
            if (item.contactDetails.get(1)?.contactDetail?.contactDetailId != null) {
                workContactDetailId =
                    item.contactDetails.get(1)?.contactDetail?.contactDetailId!!
            }
            if (item.contactDetails.get(1)?.address?.addressId != null) {
                workAddressId =
                    item.contactDetails.get(1)?.address?.addressId!!
            }

        }


        edtNotes.setText(item.pickupContact.note)
        // A selected gender icon stands for gender 0, the same mapping createProfileRequest uses
        // when sending it back.
        ivImgGender.isSelected =
            item.profile.gender != null && item.profile.gender == 0
        // Stored before relations load, so the relations observer can turn the ID into the shown
        // name.
        if (item.pickupContact.relationshipId != null) {
            selectedRelationshipId = item.pickupContact.relationshipId
        }
        if (item.contactDetails.get(0)?.contactDetail?.mobileNotification != null) {
            ivNotification.isSelected =
                item.contactDetails.get(0)?.contactDetail?.mobileNotification!!
        }
        if (item.contactDetails.get(0)?.contactDetail?.emailNotification != null) {
            edtNotificationEmail.isSelected =
                item.contactDetails.get(0)?.contactDetail?.emailNotification!!
        }

        // Both lists start with the same IDs, which keeps them in step as onItemClick toggles them
        // together.
        if (item.pickupContactStudents != null) {
            for (student in item.pickupContactStudents) {
                pickupContactStudentsList.add("${student?.studentId}")
                checkedStudents.add("${student?.studentId}")
            }
        }
        edtCity.setText(homeAddress.cityName)
        if (item.contactDetails.get(0)?.address?.stateId != null) {
            selectedHomeState =
                item.contactDetails.get(0)?.address?.stateId!!
        }
        if (item.contactDetails.get(0)?.address?.cityId != null) {
            selectedHomeCity =
                item.contactDetails.get(0)?.address?.cityId!!
        }
        if (item.pickupContact.pickupContactId != null) {
            pickupContactId = item.pickupContact.pickupContactId!!
        }

        if (item.profile.profileId != null) {
            profileId = item.profile.profileId!!
        }

        if (homeContact.contactDetailId != null) {
            homeContactDetailId = homeContact.contactDetailId!!
        }
        if (homeAddress.addressId != null) {
            homeAddressId = homeAddress.addressId!!
        }
        profilePhotoId = item.pickupContact.photoMediaId.toString()
        profilePicture = item.profile.profileMediaId.toString()

        // Called last, so the student lists are already seeded when the adapter is built from
        // them.
        getStudentData()

        // INVISIBLE keeps the note's space in the layout when it is hidden.
        if (item.pickupContact.IsChangedByParent) {
            tvPendingApprovalNotePickup.visibility = View.VISIBLE
        } else {
            tvPendingApprovalNotePickup.visibility = View.INVISIBLE
        }
    }

    /**
     * Toggles the tapped student's ID in both lists inside the apply block. For example, with "12"
     * present, one tap removes it and the next adds it back. A student without an ID changes
     * nothing. The whole list is then redrawn.
     */
    override fun onItemClick(view: View, position: Int, type: String) {
        when (view.id) {
            R.id.clStudent -> {
                if (listStudents.isNotEmpty()) {
                    val selectedStudentId: String? =
                        listStudents[position].studentDetail?.studentId
                    val studentModel = StudentModel().apply {
                        studentName = getString(
                            R.string.concatenate_strings,
                            listStudents[position].studentDetail?.firstName,
                            listStudents[position].studentDetail?.lastName,
                        )
                        studentPos = position
                        selectedStudentId?.let { studentId = it }

                        selectedStudentId?.let {
                            if (checkedStudents.contains(it)) {
                                checkedStudents.remove(it)
                            } else {
                                checkedStudents.add(it)
                            }
                        }

                        selectedStudentId?.let {
                            if (pickupContactStudentsList.contains(it)) {
                                pickupContactStudentsList.remove(it)
                            } else {
                                pickupContactStudentsList.add(it)
                            }
                        }
                    }
                }
                pickUpDropStudentsListAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Loads the cities of one state and stores them as the home or work list. isWork is captured
     * now because the user may open the other address's spinner before the answer arrives. The
     * list is stored only when called for a state pick. Each call observes a new result for as
     * long as the fragment lives.
     */
    private fun apigetCites(stateId: String, currentSpin: Int) {
        val forWork = isWork
        profileApisViewModel.getCityList(stateId).observe(this, { apiCallUiModel ->
            if (apiCallUiModel.success!!) {
                val cityModels = Gson().fromJson(
                    apiCallUiModel.data,
                    Array<CityModel>::class.java
                )
                if (currentSpin == STATE_H) {
                    if (forWork) {
                        // Arrays.asList gives a fixed-size list view of the parsed array. The
                        // names are copied into cityWorkList in the same order, keeping positions
                        // aligned.
                        workCitys = Arrays.asList(*cityModels)
                        cityWorkList.clear()
                        for (cityModel in workCitys) {
                            cityWorkList.add(cityModel.name!!)
                        }
                    } else {
                        citys = Arrays.asList(*cityModels)
                        cityHomeList.clear()
                        for (cityModel in citys) {
                            cityHomeList.add(cityModel.name!!)
                        }
                    }
                }
            }
        })
    }

    /**
     * Observes the activity-wide home data, and on each update with a profile picks the family
     * whose familyId equals the stored "familyId" preference. If no family matches, listStudents
     * keeps its previous contents. A new adapter is built on every update, sharing
     * pickupContactStudentsList so toggles made earlier still show.
     */
    private fun getStudentData() {
        MainActivity.homeViewModel.getHomeData().observe(viewLifecycleOwner, { homeDataModel ->
            Logger.d("data updated****")
            if (homeDataModel?.profile != null) {
                val gson = Gson()
                val familyData =
                    gson.fromJson(
                        homeDataModel.familyWiseDetail!!,
                        Array<FamilyWiseDetail>::class.java
                    )
                        .toList()
                val listOfFamily: ArrayList<FamilyWiseDetail> = ArrayList(familyData)
                if (listOfFamily.size > 0) {
                    for (model in listOfFamily) {
                        if (model.familyId.equals(
                                PrefsHelper.getValue(
                                    "familyId",
                                    ""
                                )
                            )
                        ) {
                            if (model.students != null) {
                                val studentsItems = ArrayList<StudentsItem>()
                                // Null students are dropped before filtering, so the filter never
                                // sees a null item.
                                studentsItems.addAll(model.students!!.filterNotNull())

                                // leave out students with enrollment status 2
                                listStudents =
                                    studentsItems.filterNot {
                                        it.studentDetail?.enrollmentStatusId == 2
                                    } as ArrayList<StudentsItem>
                                // Logs every student of the family, including those the filter
                                // left out.
                                Logger.e(
                                    "STUDENTS: " + studentsItems.joinToString(
                                        separator = "-"
                                    ) { fullNameStudent ->
                                        fullNameStudent.studentDetail?.firstName + " " + fullNameStudent.studentDetail?.lastName
                                    })
                            }
                        }
                    }
                }

                pickUpDropStudentsListAdapter = PickUpDropStudentsListAdapter(
                    listStudents,
                    pickupContactStudentsList,
                    requireActivity(),
                    this
                )

                // Sets the layout manager and the freshly built adapter each time the data
                // changes.
                setRecycler()
            }
        })
    }

    /**
     * The keyboard is hidden first, for every click, so dialogs and dropdowns are not covered by
     * it.
     */
    override fun onClick(view: View?) {
        (activity as AppCompatActivity).hideKeyboard()
        when (view?.id) {

            R.id.btnSubmit -> {
                // Errors from the previous attempt are cleared before the chain rebuilds the
                // requests and sets any new errors.
                clearErrors()
                apiCallSubmitProfilePhotoId()
            }

            R.id.btnCancel -> {
                activity?.onBackPressed()
            }

            R.id.edtRelationship -> {
                showRelationshipSpinner()
            }

            R.id.edtDob -> {

                val c: Calendar = Calendar.getInstance()
                val activity = activity
                if (activity != null) {
                    // Opens at today's date. The listener's month is zero-based, so month 2 and
                    // day 5 produce "03/05/" followed by the year.
                    val datePickerDialog = DatePickerDialog(
                        activity as AppCompatActivity,
                        { _, year, month, dayOfMonth ->
                            val dateText =
                                "${"%02d".format(month + 1)}/${"%02d".format(dayOfMonth)}/$year"
                            edtDob.setText(dateText)
                            edtDob.error = null
                            mBDate = dateText
                        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(
                            Calendar.DAY_OF_MONTH
                        )
                    )
                    datePickerDialog.show()
                    // The buttons are recolored after show because the dialog creates them only
                    // when shown.
                    datePickerDialog.getButton(DatePickerDialog.BUTTON_POSITIVE)
                        .setTextColor(ContextCompat.getColor(requireActivity(), R.color.colorPrimaryDark))
                    datePickerDialog.getButton(DatePickerDialog.BUTTON_NEGATIVE)
                        .setTextColor(ContextCompat.getColor(requireActivity(), R.color.colorPrimaryDark))

                }

            }
            // These toggles keep their state in isSelected, which the request builders read as
            // gender and notification flags.
            R.id.ivImgGender -> ivImgGender.isSelected = !ivImgGender.isSelected

            R.id.ivNotification -> ivNotification.isSelected = !ivNotification.isSelected

            R.id.edtNotificationEmail -> edtNotificationEmail.isSelected =
                !edtNotificationEmail.isSelected
            R.id.edtWorkNotificationEmail -> edtWorkNotificationEmail.isSelected =
                !edtWorkNotificationEmail.isSelected

            // The flags are set before showSpinner because it picks the city list by isWork, and
            // the spinner listener writes the result by isHome and isWork.
            R.id.edtState -> {
                isHome = true
                isWork = false
                showSpinner(STATE_H)
            }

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

            R.id.txtAuthor -> {
                txtAuthor.isSelected = true
                txtDeAuthor.isSelected = false
            }

            // The deselection is visible while the confirm dialog is open; cancelling restores the
            // authorized state, and OK posts the de-authorization.
            R.id.txtDeAuthor -> {
                txtAuthor.isSelected = false
                txtDeAuthor.isSelected = true
                showOkCancelAlertDialogSubmit(
                    getString(R.string.dialog_title_info),
                    getString(R.string.str_msg_stop_pickup_contact),
                    R.color.title_black,
                    R.color.title_orange
                )
            }

            // The flags record the target before the chooser opens, and showImage later reads
            // isPhotoId to place the chosen file.
            R.id.ivImgPreview -> {
                isPicture = false
                isPhotoId = true
                EasyImage.openChooserWithGallery(activity, "Select Image", 1000)
            }

            R.id.ivProfile -> {
                isPicture = true
                isPhotoId = false
                EasyImage.openChooserWithGallery(activity, "Select Image", 1000)
            }

        }
    }

    /**
     * A file that does not exist is ignored. Otherwise it goes to the photo-ID preview when
     * isPhotoId is set, and to the circular profile picture in every other case. The file is kept
     * for upload on the next submit.
     */
    fun showImage(mFile: File) {
        if (mFile.exists()) {
            if (isPhotoId) {
                imageFile = mFile
                loadSelectedImageFromCameraGallery(requireActivity(), ivImgPreview, imageFile!!)
            } else {
                imageCircleFile = mFile
                loadSelectedImageFromCameraGalleryCircle(
                    requireActivity(),
                    ivProfile,
                    imageCircleFile!!
                )
            }

        }
    }

    /**
     * Refills the shared dropdown for a state or city pick and opens it. A city list is whatever
     * was last loaded for that address, and it is empty until a state has been picked in this
     * screen.
     */
    private fun showSpinner(status: Int) {
        currentSpin = status
        spinnerListData.clear()
        if (status == STATE_H)
            spinnerListData.addAll(stateHomeList)
        else if (status == CITY_H)
            spinnerListData.addAll(if (isWork) cityWorkList else cityHomeList)

        adapterSpinner?.notifyDataSetChanged()
        // Set again, the adapter starts at its first row, whose report at the next layout is
        // skipped; a list shorter than the last would otherwise move the selection by itself and
        // report that as a pick.
        isSpinFirst = true
        contact_pick_spinner.adapter = adapterSpinner
        // performClick opens the dropdown as though the spinner itself had been tapped.
        contact_pick_spinner.performClick()
    }

    /**
     * Recopies the relation names on every open, so relations that arrived after the first open
     * are shown.
     */
    private fun showRelationshipSpinner() {
        spinnerRelationshipListData.clear()
        spinnerRelationshipListData.addAll(relationshipList)
        adapterRelationshipSpinner?.notifyDataSetChanged()
        relationship_spinner.performClick()
    }


    /**
     * First step of the submit chain, uploading a newly chosen photo ID. The progress dialog is
     * tied only to call 61. Without a new photo, the chain moves straight on to the profile
     * picture.
     */
    private fun apiCallSubmitProfilePhotoId() {
        messageApiViewModel.getCallRunning().observe(this) { callRuning ->
            callRuning?.let {
                setCallRunning(it.isRunning)
                if (it.apiId == 61) {
                    showCustomDialog(it.isRunning)
                }
            }
        }
        // The uploads' and the post's errors reach the user through the view model's dialog,
        // observed once for the whole chain.
        messageApiViewModel.getDialog().removeObservers(viewLifecycleOwner)
        messageApiViewModel.getDialog().observe(viewLifecycleOwner) {
            if (it.show) {
                showOkAlertDialog(it.title, it.msg, it.titleColor, it.btnColor)
                // Marking the message consumed keeps it from showing again when the LiveData
                // re-delivers its last value to a new observer.
                it.show = false
            }
        }
        if (imageFile != null) {

            // The key is built from the current epoch milliseconds, so each upload gets a distinct
            // name.
            val key = "image_${LocalDateTime.now().toDate().time}.jpeg"
            val mediaImg = Utils.getBase64Media(imageFile!!)
            // If encoding yields a blank string, nothing more runs, so neither the profile picture
            // nor the contact is sent.
            if (mediaImg.isNotBlank()) {
                messageApiViewModel.postMedicationImage(
                    key,
                    mediaImg,
                    "3",
                    61
                ).observe(this) { apiCallUiModel ->
                    if (apiCallUiModel.success!!) {
                        // The returned media ID replaces the loaded one, so the post refers to the
                        // new photo. Only a successful upload continues the chain.
                        profilePhotoId =
                            Gson().fromJson(apiCallUiModel.data, MediaModel::class.java).MediaId
                        apiCallSubmitProfilePicture()
                    }
                }
            }
        } else {
            apiCallSubmitProfilePicture()
        }
    }

    /**
     * Second step, run only after the first succeeds or had nothing to upload. It uploads a new
     * profile picture under call 62 and then posts the contact; without a new picture it posts at
     * once.
     */
    private fun apiCallSubmitProfilePicture() {
        messageApiViewModel.getCallRunning().observe(this) { callRuning ->
            callRuning?.let {
                setCallRunning(it.isRunning)
                if (it.apiId == 62) {
                    showCustomDialog(it.isRunning)
                }
            }
        }
        if (imageCircleFile != null) {
            val key = "image_${LocalDateTime.now().toDate().time}.jpeg"
            val mediaImg = Utils.getBase64Media(imageCircleFile!!)

            if (mediaImg.isNotBlank()) {
                messageApiViewModel.postMedicationImage(
                    key,
                    mediaImg,
                    "3",
                    62
                ).observe(
                    this
                ) { apiCallUiModel ->
                    if (apiCallUiModel.success!!) {
                        // The new media ID becomes the profile's ProfileMediaId in
                        // createProfileRequest.
                        profilePicture =
                            Gson().fromJson(apiCallUiModel.data, MediaModel::class.java).MediaId
                        apiCallSubmit()
                    }
                }
            }
        } else {
            apiCallSubmit()
        }
    }


    /**
     * Both checks run before the test, so an empty relationship and an empty access code each get
     * an error in one pass. An empty object signals failure to apiCallSubmit.
     */
    private fun createPickContactRequest(): JSONObject {
        val isRelationSelected =
            Utils.isNotEmpty(edtRelationship, getString(R.string.str_err_msg_please_select_relationship))
        val isAccessCodeEnter =
            Utils.isNotEmpty(edtAccess, getString(R.string.str_err_msg_please_enter_access_code))
        if (isRelationSelected && isAccessCodeEnter) {
            // An empty photo media ID is sent as an empty string.
            val addOrRemovePickupInfoContact = mapOf<String, Any?>(
                "PickUpContactId" to pickupContactId,
                "PhotoMediaId" to if (TextUtils.isEmpty(profilePhotoId)) "" else profilePhotoId,
                "Note" to edtNotes.text,
                "AccessCode" to edtAccess.text,
                "RelationShipId" to selectedRelationshipId,
            )
            return JSONObject(addOrRemovePickupInfoContact)
        }
        return JSONObject()
    }

    /**
     * All four home checks run, so each empty field shows its own error. On failure the array
     * stays empty, which stops the post. Otherwise it holds the home entry at index 0 and, when
     * any work field is set, the work entry at index 1.
     */
    private fun createContactDetailsRequest(): JSONArray {
        val contactDetailsJsonArray = JSONArray()
        val isAddressLine1Enter = Utils.isNotEmpty(
            edtAddressLine1, getString(R.string.str_err_msg_please_enter_home_address)
        )
        val isStateSelected = Utils.isNotEmpty(
            edtState, getString(R.string.str_err_msg_please_select_home_state)
        )
        val isCitySelected = Utils.isNotEmpty(
            edtCity, getString(R.string.str_err_msg_please_select_home_city)
        )
        val isZipCodeEnter = Utils.isNotEmpty(
            edtZip, getString(R.string.str_err_msg_please_select_home_zip_code)
        )

        if (isAddressLine1Enter && isStateSelected && isCitySelected && isZipCodeEnter) {
            val contactDetailHome = mapOf<String, Any?>(
                "Email" to edtEmail.text,
                "Mobile" to edtMobile.text,
                "MobileNotification" to ivNotification.isSelected,
                "EmailNotification" to edtNotificationEmail.isSelected
            )
            val addressHome = mapOf<String, Any?>(
                "AddressTypeId" to 1,
                "AddressLine2" to edtAddressLine2.text,
                "Zip" to edtZip.text,
                "AddressId" to "",
                "AddressLine1" to edtAddressLine1.text,
                "StateID" to selectedHomeState,
                "Phone1" to edtPhone.text,
                "CityID" to selectedHomeCity,
            )
            val contactDetailsItemHome = mapOf(
                "ContactDetail" to contactDetailHome,
                "Address" to addressHome
            )
            contactDetailsJsonArray.put(0, JSONObject(contactDetailsItemHome))

            // The work address counts as empty only when every work text field is blank and no
            // work state or city was picked. For example, with only a work email typed, the work
            // entry is still sent.
            val isAddressWorkEmpty = (edtWorkPlace.length() == 0
                    && edtWorkAddressLine1.length() == 0
                    && edtWorkAddressLine2.length() == 0
                    && edtWorkZip.length() == 0
                    && edtWorkPhone.length() == 0
                    && edtWorkEmail.length() == 0
                    && selectedDentistState == -1
                    && selectedDentistCity == -1)

            if (isAddressWorkEmpty.not()) {
                val contactDetailWork = mapOf<String, Any?>(
                    "Mobile" to edtWorkPhone.text,
                    "Email" to edtWorkEmail.text,
                    "EmailNotification" to edtWorkNotificationEmail.isSelected
                )
                val addressWork = mapOf<String, Any?>(
                    "AddressTypeId" to 2,
                    "AddressLine2" to edtWorkAddressLine2.text,
                    "Zip" to edtWorkZip.text,
                    "AddressId" to "",
                    "AddressLine1" to edtWorkAddressLine1.text,
                    "StateID" to selectedDentistState,
                    "Phone1" to edtWorkPhone.text,
                    "CityID" to selectedDentistCity,
                    "WorkPlace" to edtWorkPlace.text
                )
                val contactDetailsItemWork = mapOf(
                    "ContactDetail" to contactDetailWork,
                    "Address" to addressWork
                )
                contactDetailsJsonArray.put(1, JSONObject(contactDetailsItemWork))
            }
        }

        return contactDetailsJsonArray
    }

    /**
     * Sends every ID in checkedStudents; an empty list gives an empty array, which does not stop
     * the post.
     */
    private fun createStudentIdsRequest(): JSONArray {
        val studentIdsJsonArray = JSONArray()
        for (studentId in checkedStudents) {
            studentIdsJsonArray.put(studentId)
            Logger.e("STUDENT IDS's : $studentId")
        }

        return studentIdsJsonArray
    }

    /**
     * Both name checks run, so each shows its own error. An empty object signals failure. Gender
     * is 0 when the icon is selected and 1 otherwise.
     */
    private fun createProfileRequest(): JSONObject {
        val isFirstNameEnter =
            Utils.isNotEmpty(edtFname, getString(R.string.str_err_msg_please_enter_first_name))
        val isLastNameEnter =
            Utils.isNotEmpty(edtLName, getString(R.string.str_err_msg_please_enter_last_name))
        if (isFirstNameEnter && isLastNameEnter) {

            val prof = mapOf<String, Any?>(
                "ProfileId" to profileId,
                "FirstName" to edtFname.text,
                "ProfileMediaId" to profilePicture,
                "SSNumber" to edtSS.text,
                "DOB" to edtDob.text,
                "LastName" to edtLName.text,
                "Gender" to if (ivImgGender.isSelected) 0 else 1,
                "MiddleName" to edtMname.text
            )
            return JSONObject(prof)
        }
        return JSONObject()
    }

    /**
     * Final step of the submit chain. All four builders run before the check, so every invalid
     * field is marked in one pass. The post is sent under call 63.
     */
    private fun apiCallSubmit() {

        messageApiViewModel.getCallRunning().observe(this) { callRunning ->
            callRunning?.let {
                setCallRunning(it.isRunning)
                if (it.apiId == 63) {
                    showCustomDialog(it.isRunning)
                }
            }
        }

        val pickupsPersonRequestJsonObject = createPickContactRequest()//edtRelationship edtAccess
        val contactDetailsJsonArray = createContactDetailsRequest()//home and work address info
        val familyId = getPref("familyId", "")!!
        val studentsJsonArray = createStudentIdsRequest()//checked student
        val profileJsonObject = createProfileRequest()//personal info

        // An empty contact array, pick contact or profile, meaning failed checks, stops the post.
        if (contactDetailsJsonArray.length() != 0 && pickupsPersonRequestJsonObject.length() != 0 && profileJsonObject.length() != 0) {
            messageApiViewModel.postPickUpContact(
                pickupsPersonRequestJsonObject,
                contactDetailsJsonArray,
                familyId,
                studentsJsonArray,
                profileJsonObject,
                63
            ).observe(this) { apiCallUiModel ->
                if (apiCallUiModel.success!!) {
                    // Set before the dialog opens, so its OK button navigates back.
                    isGoBack = true

                    var msg = getString(R.string.str_err_msg_pickup_contact_updated)

                    // A data value of "false" swaps the success text for the approval message; any
                    // other successful reply shows the updated message.
                    if (apiCallUiModel.data == "false") {
                        msg = getString(R.string.str_parent_profile_approval)
                    }
                    showOkAlertDialog(
                        getString(R.string.dialog_title_info),
                        msg,
                        R.color.title_blue,
                        R.color.title_orange
                    )

                }
            }
        }
    }

    /**
     * The dialog cannot be cancelled, so only OK closes it. OK navigates back only when a submit
     * or de-authorize succeeded.
     */
    private fun showOkAlertDialog(title: String, msg: String, text_color: Int, btn_color: Int) {
        DialogBuilder(activity as AppCompatActivity)
            .setTitle(title = title)
            .setMessage(message = msg)
            .setCustomPositiveBtn(R.string.btn_ok, object : DialogBntClickListener {
                override fun onSubmitClicked(txtString: String, alertDialog: AlertDialog) {
                    if (isGoBack())
                        clickBack()
                    alertDialog.dismiss()
                }
            })
            .setTitleColor(text_color)
            .setPosBtnColor(btn_color)
            .setCancellable(false)
            .createCustomOkAlert()
            .show()
    }

    /**
     * Confirms de-authorization. OK posts it, and cancel puts the author toggles back to
     * authorized; both dismiss through dismissDelayed.
     */
    private fun showOkCancelAlertDialogSubmit(
        title: String,
        msg: String,
        title_color: Int = R.color.title_red,
        btn_color: Int = R.color.btn_green,
        btn_cancel_color: Int = R.color.title_red
    ) {
        DialogBuilder(activity as AppCompatActivity)
            .setTitle(title = title)
            .setMessage(message = msg)
            .setCustomNegativePositiveBtn(
                R.string.btn_ok,
                R.string.btn_cancel,
                object : DialogBntClickListener {

                    override fun onSubmitClicked(txtString: String, alertDialog: AlertDialog) {
                        apiDeAuthorizeContact()
                        dismissDelayed(alertDialog)
                    }

                    override fun onCancelClicked(txtString: String, alertDialog: AlertDialog) {
                        super.onCancelClicked(txtString, alertDialog)
                        txtAuthor.isSelected = true
                        txtDeAuthor.isSelected = false
                        dismissDelayed(alertDialog)
                    }
                })
            .setTitleColor(title_color)
            .setPosBtnColor(btn_color)
            .setBtnCancelColor(btn_cancel_color)
            .setCancellable(false)
            .createCustomOkcancelAlert()
            .show()
    }

    /**
     * The flag is reset before navigating, so a later OK dialog does not navigate again.
     */
    private fun clickBack() {
        isGoBack = false
        activity?.onBackPressed()
    }

    private fun setRecycler() {
        rvChildPhotos.layoutManager =
            LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        rvChildPhotos.adapter = pickUpDropStudentsListAdapter
    }

    /**
     * Posts the de-authorization for the loaded pickup contact and family under call 64, and on
     * success navigates back at once without a dialog. Errors reach the user through the view
     * model's dialog observed here.
     */
    private fun apiDeAuthorizeContact() {

        messageApiViewModel.getCallRunning().observe(this, { callRunning ->
            callRunning?.let {
                setCallRunning(it.isRunning)
                if (it.apiId == 64) {
                    showCustomDialog(it.isRunning)
                }
            }
        })
        val pickUpContactId: String = pickupContactId
        val familyId =
            getPref("familyId", "")!!
        if (pickUpContactId != null) {
            messageApiViewModel.postDeAuthorize(
                pickUpContactId,
                familyId,
                0,
                64
            ).observe(this) { apiCallUiModel ->
                if (apiCallUiModel.success!!) {
                    isGoBack = true
                    clickBack()
                }
            }
            messageApiViewModel.getDialog().observe(this) { dialog ->
                if (dialog.show) {
                    showOkAlertDialog(dialog.title, dialog.msg, dialog.titleColor, dialog.btnColor)
                    dialog.show = false
                }
            }
        }
    }

    // Formats digits as 3-3-4 while typing
    private val mHomeMobile: TextWatcher = object : TextWatcher {

        // Digits-only copy of the last text this watcher formatted; it starts empty, so the first
        // user edit after loading is always reformatted.
        private var mUnformatted: String = ""
        // Lengths of the dash-separated groups; only the groups before the last get a trailing
        // dash.
        private val blockLengths = intArrayOf(3, 3, 4)

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            try {
                val stringUnformattedNew: String = s.toString().replace("-", "")
                // Nothing to reformat when only dashes changed; also stops re-entry from setText
                if (mUnformatted.length == stringUnformattedNew.length) return
                mUnformatted = stringUnformattedNew
                val lengthUnformatted: Int = mUnformatted.length
                var lengthBlockSample = 0
                val stringBuilder = StringBuilder()
                var blockIndex = 0
                var index = 0
                // The block lengths decide where dashes go, so "5551234567" becomes
                // "555-123-4567". Characters past the last block's length stay in the last block.
                while (index < lengthUnformatted) {
                    if (blockIndex < blockLengths.size - 1 && lengthBlockSample == blockLengths[blockIndex]) {
                        stringBuilder.append("-")
                        blockIndex++
                        lengthBlockSample = 0
                    }
                    stringBuilder.append(mUnformatted[index++])
                    lengthBlockSample++
                }
                edtMobile.setText(stringBuilder.toString())
                edtMobile.setSelection(stringBuilder.length)

            } catch (e: Exception) {
                // Any failure while formatting clears the field.
                e.printStackTrace()
                edtMobile.setText("")
            }
        }

        override fun afterTextChanged(s: Editable) {


        }
    }

    /**
     * Formats the home phone like the mobile field: 3-3-4 groups while typing. For example,
     * "5551234" becomes "555-123-4".
     */
    private val mHomePhone: TextWatcher = object : TextWatcher {

        private var mUnformatted: String = ""
        private val blockLengths = intArrayOf(3, 3, 4)

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            try {
                val stringUnformattedNew: String = s.toString().replace("-", "")
                // Equal digit counts mean nothing to redo. This also ends the second pass caused
                // by setText below, whose text has the same digits.
                if (mUnformatted.length == stringUnformattedNew.length) return
                mUnformatted = stringUnformattedNew
                val lengthUnformatted: Int = mUnformatted.length
                var lengthBlockSample = 0
                val stringBuilder = StringBuilder()
                var blockIndex = 0
                var index = 0
                while (index < lengthUnformatted) {
                    if (blockIndex < blockLengths.size - 1 && lengthBlockSample == blockLengths[blockIndex]) {
                        stringBuilder.append("-")
                        blockIndex++
                        lengthBlockSample = 0
                    }
                    stringBuilder.append(mUnformatted[index++])
                    lengthBlockSample++
                }
                edtPhone.setText(stringBuilder.toString())
                edtPhone.setSelection(stringBuilder.length)
            } catch (e: Exception) {
                e.printStackTrace()
                edtPhone.setText("")
            }
        }

        override fun afterTextChanged(s: Editable) {
        }
    }


    /**
     * Same 3-3-4 formatting for the work phone, with its own stored digits so typing in one field
     * never affects another.
     */
    private val mWorkPhone: TextWatcher = object : TextWatcher {

        private var mUnformatted: String = ""
        private val blockLengths = intArrayOf(3, 3, 4)

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            try {
                val stringUnformattedNew: String = s.toString().replace("-", "")
                // Returns at once when the digit count did not change, as on the re-entry from
                // setText below.
                if (mUnformatted.length == stringUnformattedNew.length) return
                mUnformatted = stringUnformattedNew
                val lengthUnformatted: Int = mUnformatted.length
                var lengthBlockSample = 0
                val stringBuilder = StringBuilder()
                var blockIndex = 0
                var index = 0
                while (index < lengthUnformatted) {
                    if (blockIndex < blockLengths.size - 1 && lengthBlockSample == blockLengths[blockIndex]) {
                        stringBuilder.append("-")
                        blockIndex++
                        lengthBlockSample = 0
                    }
                    stringBuilder.append(mUnformatted[index++])
                    lengthBlockSample++
                }
                edtWorkPhone.setText(stringBuilder.toString())
                edtWorkPhone.setSelection(stringBuilder.length)
            } catch (e: Exception) {
                e.printStackTrace()
                edtWorkPhone.setText("")
            }
        }

        override fun afterTextChanged(s: Editable) {


        }
    }

    // Formats digits as 3-2-4 while typing
    private val mSSNo: TextWatcher = object : TextWatcher {

        // Digits of the last formatted SS number, kept per watcher and compared by length on each
        // change.
        private var mUnformatted: String = ""
        private val blockLengths = intArrayOf(3, 2, 4)

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            try {
                val stringUnformattedNew: String = s.toString().replace("-", "")
                if (mUnformatted.length == stringUnformattedNew.length) return
                mUnformatted = stringUnformattedNew
                val lengthUnformatted: Int = mUnformatted.length
                var lengthBlockSample = 0
                val stringBuilder = StringBuilder()
                var blockIndex = 0
                var index = 0
                // For example, "123456789" becomes "123-45-6789". Characters past the last block's
                // length stay in the last block.
                while (index < lengthUnformatted) {
                    if (blockIndex < blockLengths.size - 1 && lengthBlockSample == blockLengths[blockIndex]) {
                        stringBuilder.append("-")
                        blockIndex++
                        lengthBlockSample = 0
                    }
                    stringBuilder.append(mUnformatted[index++])
                    lengthBlockSample++
                }
                edtSS.setText(stringBuilder.toString())
                edtSS.setSelection(stringBuilder.length)
            } catch (e: Exception) {
                e.printStackTrace()
                // Any failure while formatting clears the SS field.
                edtSS.setText("")
            }
        }

        override fun afterTextChanged(s: Editable) {


        }
    }


     /**
      * Read by the OK dialog to decide whether closing it should also navigate back.
      */
     fun isGoBack(): Boolean {
        return isGoBack
    }


    /**
     * Clears the errors on the eight fields the request builders check, so only the current
     * attempt's errors remain.
     */
    private fun clearErrors() {
        edtRelationship.error = null
        edtAccess.error = null
        edtAddressLine1.error = null
        edtState.error = null
        edtCity.error = null
        edtZip.error = null
        edtFname.error = null
        edtLName.error = null
    }
}
