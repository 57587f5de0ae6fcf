/*
 * Shows an editable form for a student's physician, dentist and hospital contacts, loads the saved
 * contacts into it and sends the edited set back. On view creation the saved items are fetched
 * under API id 61, kept in mData and copied into the fields; a later submit reuses their ids so
 * existing records are addressed. State and city are picked through spinners that the read-only
 * text fields open: the state spinners share one state-name list, while each section has its own
 * city list, fetched per state under its own API id and routed by that id. The selected* fields
 * hold the state and city ids that createJSONRequest sends, and a valid form is posted under API
 * id 62. A successful submit sets isGoBack, so the dialog's OK button leaves the screen.
 */
package com.syvobex.kinderparents.fragment

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.google.gson.Gson
import com.syvobex.kinderparents.R
import com.syvobex.kinderparents.activity.MainActivity
import com.syvobex.kinderparents.extension.getPref
import com.syvobex.kinderparents.extension.markRequired
import com.syvobex.kinderparents.extension.setAnimatedOnClickListener
import com.syvobex.kinderparents.extension.showCustomDialog
import com.syvobex.kinderparents.helper.DialogBuilder
import com.syvobex.kinderparents.helper.Logger
import com.syvobex.kinderparents.helper.PrefsHelper
import com.syvobex.kinderparents.listener.DialogBntClickListener
import com.syvobex.kinderparents.localstorage.viewmodel.HomeViewModel
import com.syvobex.kinderparents.model.Profile.Contact.DataItem
import com.syvobex.kinderparents.model.main.StateModel
import com.syvobex.kinderparents.model.profile.CityModel
import com.syvobex.kinderparents.utils.Utils
import com.syvobex.kinderparents.viewmodel.MessageApisViewModel
import com.syvobex.kinderparents.viewmodel.ProfileApisViewModel
import kotlinx.android.synthetic.main.fragment_medication_contact.*
import org.json.JSONArray
import org.json.JSONObject
import java.util.Arrays

/**
 * Serves as the click listener for both buttons and for the six state and city text fields,
 * dispatching on the view id in onClick.
 */
class MedicationContact : Fragment(), View.OnClickListener {

    private val mGson = Gson()
    /**
     * Assigned in onViewCreated before init runs; every API method observes it, so touching it
     * earlier throws UninitializedPropertyAccessException.
     */
    lateinit var profileApisViewModel: ProfileApisViewModel
    lateinit var messageApiViewModel: MessageApisViewModel
    lateinit var homeViewModel: HomeViewModel
    /**
     * Holds the latest city response of whichever section asked for it, before apiGetCites copies
     * it into that section's own list.
     */
    private lateinit var citys: List<CityModel>
    /**
     * Backs the physician city spinner: a spinner position is used as an index into this list, so
     * it must stay in the same order as cityHomeList.
     */
    private var homeCitys: List<CityModel> = ArrayList()
    /**
     * Same role as homeCitys for the dentist section, kept in step with cityDentistList.
     */
    private var dentistCitys: List<CityModel> = ArrayList()
    /**
     * Same role as homeCitys for the hospital section, kept in step with cityHospitalList.
     */
    private var hospitalCitys: List<CityModel> = ArrayList()
    /**
     * Copy of the latest state list from homeViewModel; all three state spinners index into it by
     * position.
     */
    private var states: ArrayList<StateModel> = ArrayList()
    /**
     * Null until a load returns a non-empty array; createJSONRequest reads it to reuse the saved
     * AddressId and ContactDetailId values, sending empty strings when it is null.
     */
    private var mData: List<DataItem>? = null
    /**
     * Mirrors the isRunning flag of the last call-running update seen, whichever API it came from.
     */
    var isCallRunning: Boolean = false
    /**
     * Set to true only after a successful submit and reset in clickBack; the dialog's OK button
     * reads it to decide whether to go back.
     */
    private var isGoBack: Boolean = false

    /**
     * State names in the same order as states, so index i here and states[i] describe the same
     * state; all three sections use it for lookups and spinner data.
     */
    private var stateHomeList: ArrayList<String> = ArrayList()
    /**
     * Physician city names, rebuilt from homeCitys on each 366 response; while it is empty,
     * opening the city field fetches cities instead of showing a list.
     */
    private var cityHomeList: ArrayList<String> = ArrayList()
    private var cityDentistList: ArrayList<String> = ArrayList()
    private var cityHospitalList: ArrayList<String> = ArrayList()
    /**
     * The selected* ids start at -1 and are set either from a saved address or from a spinner
     * pick; createJSONRequest sends them as StateId and CityId, so -1 goes out when neither
     * happened.
     */
    private var selectedHomeCity = -1
    private var selectedHomeState = -1
    private var selectedDentistCity = -1
    private var selectedDentistState = -1
    private var selectedHospitalCity = -1
    private var selectedHospitalState = -1
    /**
     * The adapters keep references to these lists, so the show methods clear and refill them
     * rather than assign new lists.
     */
    private var spinnerHomeStateListData = ArrayList<String>()
    private var spinnerHomeCityListData = ArrayList<String>()
    private var spinnerDentistStateListData = ArrayList<String>()
    private var spinnerDentistCityListData = ArrayList<String>()
    private var spinnerHospitalStateListData = ArrayList<String>()
    private var spinnerHospitalCityListData = ArrayList<String>()
    private var adapterHomeStateSpinner: ArrayAdapter<String>? = null
    private var adapterHomeCitySpinner: ArrayAdapter<String>? = null
    private var adapterDentistStateSpinner: ArrayAdapter<String>? = null
    private var adapterDentistCitySpinner: ArrayAdapter<String>? = null
    private var adapterHospitalStateSpinner: ArrayAdapter<String>? = null
    private var adapterHospitalCitySpinner: ArrayAdapter<String>? = null
    /**
     * One flag per state spinner, used to ignore the callback the spinner fires for its initial
     * selection; the flag is cleared by that first callback.
     */
    private var isHomeStateSpinFirst = true
    private var isDentistStateSpinFirst = true
    private var isHospitalStateSpinFirst = true
    /**
     * Preselection indexes into stateHomeList and the city name lists, found by name matching; -1
     * means no match yet and leaves the spinner's current selection.
     */
    private var physicianState = -1
    private var dentistState = -1
    private var hospitalState = -1
    private var physicianCity = -1
    private var dentistCity = -1
    private var hospitalCity = -1

    /**
     * Read in init from preferences and passed to the submit call.
     */
    private var profileId = ""
    /**
     * Accessor for isGoBack, read by the dialog's OK listener.
     */
    fun isGoBack(): Boolean {
        return isGoBack
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_medication_contact, container, false)
    }

    /**
     * The three view models are scoped to this fragment and must exist before init, because init
     * registers observers on them at once.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        messageApiViewModel = ViewModelProvider(this).get(MessageApisViewModel::class.java)
        homeViewModel = ViewModelProvider(this).get(HomeViewModel::class.java)
        profileApisViewModel = ViewModelProvider(this).get(ProfileApisViewModel::class.java)
        init()
    }

    override fun onResume() {
        super.onResume()
        // The isAdded and null checks come before the cast, so the action icon is hidden only
        // while the fragment is attached to an activity.
        if (isAdded && activity != null) {
            (activity as MainActivity).showActionIcon(View.GONE)
        }
    }

    /**
     * Sets the toolbar title, marks required labels, starts loading saved contacts, then wires
     * listeners and builds the six spinners. The load is asynchronous, so the form fields are
     * filled later by updateListData.
     */
    private fun init() {
        (activity as MainActivity).setToolBarTitle(getString(R.string.str_lbl_contact))

        // These labels belong to the 17 fields that createJSONRequest validates: six for the
        // physician, six for the dentist and five for the hospital.
        tvContactFName.markRequired()
        tvContactLName.markRequired()
        tvContactALine1.markRequired()
        tvContactState.markRequired()
        tvContactCity.markRequired()
        tvContactZip.markRequired()
        tvDentistFName.markRequired()
        tvDentistLName.markRequired()
        tvDentistALine1.markRequired()
        tvDentistState.markRequired()
        tvDentistCity.markRequired()
        tvDentistZip.markRequired()
        tvHospitalName.markRequired()
        tvHospitalALine1.markRequired()
        tvHospitalState.markRequired()
        tvHospitalCity.markRequired()
        tvHospitalZip.markRequired()
        // Starts before the states observer is registered. If the contact response arrives before
        // the states do, stateHomeList is still empty and the saved state names find no
        // preselection index.
        apiGetMedicationContactDetails()

        // Each emission replaces states and rebuilds stateHomeList in the same order, keeping
        // positions aligned for the three state spinners.
        homeViewModel.allStates.observe(viewLifecycleOwner) { stateList ->
            if (stateList != null) {
                states = ArrayList(stateList)
                stateHomeList.clear()
                for (m in states) {
                    stateHomeList.add(m.name.toString())
                }
            }
        }

        // The !! throws if getPref returns null.
        profileId = getPref("studentProfileId", "")!!
        Logger.e("profile Id ::$profileId")

        btnSubmit.setAnimatedOnClickListener(this)
        btnCancel.setAnimatedOnClickListener(this)
        // Tapping a state or city text field opens the matching spinner through the show methods.
        edtContactState.setOnClickListener(this)
        edtContactCity.setOnClickListener(this)

        edtDentistState.setOnClickListener(this)
        edtDentistCity.setOnClickListener(this)
        edtHospitalState.setOnClickListener(this)
        edtHospitalCity.setOnClickListener(this)

        // Each phone field gets its own watcher instance, so their mUnformatted values stay
        // separate.
        edtContactPhone.addTextChangedListener(mPhonePhysician)
        edtDentistPhone.addTextChangedListener(mPhoneDentist)
        edtHospitalPhone.addTextChangedListener(mPhoneHospital)

        // The adapter wraps spinnerHomeStateListData, which stays empty until showSpinnerHomeState
        // fills it from stateHomeList.
        adapterHomeStateSpinner = ArrayAdapter(
            requireActivity(),
            android.R.layout.simple_list_item_single_choice,
            spinnerHomeStateListData
        )
        spinner_HomeState.adapter = adapterHomeStateSpinner
        // Passing false selects position 0 without animation; the listener is attached afterwards,
        // which is why the first callback must be skipped.
        spinner_HomeState.setSelection(0, false)
        spinner_HomeState.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                adapterView: AdapterView<*>,
                view: View,
                position: Int,
                id: Long
            ) {
                // The first callback comes from the initial selection, not from the user
                if (!isHomeStateSpinFirst) {
                    Logger.d("selected pos=$position")
                    // The position indexes states directly, which holds because the spinner data
                    // is copied from stateHomeList, built from states in the same order.
                    selectedHomeState = states[position].stateId
                    edtContactState.setText(states[position].name)
                    // The city is cleared because it belonged to the previous state;
                    // selectedHomeCity keeps its old id until a new city is picked.
                    edtContactCity.setText("")
                    edtContactCity.hint = getString(R.string.str_select_city)
                    // Fetches the new state's cities under id 366; the response fills cityHomeList
                    // and opens the physician city spinner.
                    apiGetCites(states[position].stateId.toString(), 366)
                } else {
                    isHomeStateSpinFirst = false
                }

            }

            override fun onNothingSelected(adapterView: AdapterView<*>) {}
        }

        adapterHomeCitySpinner = ArrayAdapter(
            requireActivity(),
            android.R.layout.simple_list_item_single_choice,
            spinnerHomeCityListData
        )
        // The city adapter starts empty and is filled by showSpinnerHomeCity once cityHomeList has
        // entries.
        spinner_HomeCity.adapter = adapterHomeCitySpinner
        spinner_HomeCity.setSelection(0, false)
        spinner_HomeCity.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            // Unlike the state spinners, the city spinners have no first-callback flag, so any
            // selection event copies the city id and name into the form.
            override fun onItemSelected(
                adapterView: AdapterView<*>,
                view: View,
                position: Int,
                id: Long
            ) {
                Logger.d("selected pos=$position")
                // position indexes homeCitys, which holds the most recent city response for the
                // physician section.
                selectedHomeCity = homeCitys[position].cityId!!
                edtContactCity.setText(homeCitys[position].name)
            }

            override fun onNothingSelected(adapterView: AdapterView<*>) {}
        }

        adapterDentistStateSpinner = ArrayAdapter(
            requireActivity(),
            android.R.layout.simple_list_item_single_choice,
            spinnerDentistStateListData
        )
        // Built like the physician state spinner but over its own data list, with dentist-only
        // flag and fields.
        spinner_DentistState.adapter = adapterDentistStateSpinner
        spinner_DentistState.setSelection(0, false)
        spinner_DentistState.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    adapterView: AdapterView<*>,
                    view: View,
                    position: Int,
                    id: Long
                ) {
                    if (!isDentistStateSpinFirst) {
                        Logger.d("selected pos=$position")
                        // Uses the shared states list, so the dentist section picks from the same
                        // state list as the physician.
                        selectedDentistState = states[position].stateId
                        edtDentistState.setText(states[position].name)
                        edtDentistCity.setText("")
                        edtDentistCity.hint = getString(R.string.str_select_city)
                        // Id 637 routes the city response to dentistCitys and cityDentistList in
                        // apiGetCites.
                        apiGetCites(states[position].stateId.toString(), 637)
                    } else {
                        isDentistStateSpinFirst = false
                    }
                }

                override fun onNothingSelected(adapterView: AdapterView<*>) {}
            }

        adapterDentistCitySpinner = ArrayAdapter(
            requireActivity(),
            android.R.layout.simple_list_item_single_choice,
            spinnerDentistCityListData
        )
        spinner_DentistCity.adapter = adapterDentistCitySpinner
        spinner_DentistCity.setSelection(0, false)
        // Reads dentistCitys, so it needs the list from the latest 637 response to line up with
        // the spinner data copied from cityDentistList.
        spinner_DentistCity.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                adapterView: AdapterView<*>,
                view: View,
                position: Int,
                id: Long
            ) {
                Logger.d("selected pos=$position")
                // position indexes dentistCitys, the most recent city response for the dentist
                // section.
                selectedDentistCity = dentistCitys[position].cityId!!
                edtDentistCity.setText(dentistCitys[position].name)
            }

            override fun onNothingSelected(adapterView: AdapterView<*>) {}
        }

        adapterHospitalStateSpinner = ArrayAdapter(
            activity as MainActivity,
            android.R.layout.simple_list_item_single_choice,
            spinnerHospitalStateListData
        )
        // Hospital state spinner, following the same pattern as the other two sections.
        spinner_HospitalState.adapter = adapterHospitalStateSpinner
        spinner_HospitalState.setSelection(0, false)
        spinner_HospitalState.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    adapterView: AdapterView<*>,
                    view: View,
                    position: Int,
                    id: Long
                ) {
                    if (!isHospitalStateSpinFirst) {
                        Logger.d("selected pos=$position")
                        selectedHospitalState = states[position].stateId
                        edtHospitalState.setText(states[position].name)
                        edtHospitalCity.setText("")
                        edtHospitalCity.hint = getString(R.string.str_select_city)
                        // Id 635 routes the city response to the hospital lists in apiGetCites.
                        apiGetCites(states[position].stateId.toString(), 635)
                    } else {
                        isHospitalStateSpinFirst = false
                    }
                }

                override fun onNothingSelected(adapterView: AdapterView<*>) {}
            }

        adapterHospitalCitySpinner = ArrayAdapter(
            requireActivity(),
            android.R.layout.simple_list_item_single_choice,
            spinnerHospitalCityListData
        )
        spinner_HospitalCity.adapter = adapterHospitalCitySpinner
        spinner_HospitalCity.setSelection(0, false)
        // Resolves the picked position against hospitalCitys, the list behind cityHospitalList.
        spinner_HospitalCity.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    adapterView: AdapterView<*>,
                    view: View,
                    position: Int,
                    id: Long
                ) {
                    Logger.d("selected pos=$position")
                    // position indexes hospitalCitys, the most recent city response for the
                    // hospital section.
                    selectedHospitalCity = hospitalCitys[position].cityId!!
                    edtHospitalCity.setText(hospitalCitys[position].name)
                }

                override fun onNothingSelected(adapterView: AdapterView<*>) {}
            }
    }

    // Address type 4 is the physician, 5 the dentist and 6 the hospital
    private fun updateListData(listMessages: List<DataItem>) {
        // Only the first item of each type is shown; any further items with the same type are
        // ignored.
        val physicianList = listMessages.filter { it.address?.addressTypeId == 4 }
        if (physicianList.isNotEmpty()) {
            val physicianDetails = physicianList[0].contactDetail
            val physicianAddress = physicianList[0].address

            // Interpolating a null gives the text "null", so each field compares against that text
            // and shows an empty string instead. A saved value that really is the word "null" is
            // also shown empty.
            val firstName = "${physicianDetails?.firstName}"
            edtContactFName.setText(if (firstName == "null") "" else firstName)

            val lastName = "${physicianDetails?.lastName}"
            edtContactLName.setText(if (lastName == "null") "" else lastName)

            val middleName = "${physicianDetails?.middleName}"
            edtContactMName.setText(if (middleName == "null") "" else middleName)

            val officeName = "${physicianDetails?.groupPractice}"
            edtOfficeName.setText(if (officeName == "null") "" else officeName)

            val addressLine1 = "${physicianAddress?.addressLine1}"
            edtContactALine1.setText(if (addressLine1 == "null") "" else addressLine1)

            val addressLine2 = "${physicianAddress?.addressLine2}"
            edtContactALine2.setText(if (addressLine2 == "null") "" else addressLine2)

            val stateName = "${physicianAddress?.stateName}"
            if (stateName != "null") {
                edtContactState.setText(stateName)
                // The loop does not stop at the first hit, so the last matching index wins; it
                // becomes the preselection when the state spinner is opened.
                for (item in stateHomeList.indices) {
                    if (stateHomeList[item] == stateName) {
                        physicianState = item
                    }
                }
            } else {
                edtContactState.setText("")
            }

            val cityName = "${physicianAddress?.cityName}"
            if (cityName != "null") {
                edtContactCity.setText(cityName)
                // cityHomeList is empty unless cities were already fetched, so this usually leaves
                // physicianCity at -1 and showSpinnerHomeCity matches by the field text later.
                for (item in cityHomeList.indices) {
                    if (cityHomeList[item] == cityName) {
                        physicianCity = item
                    }
                }
            } else {
                edtContactCity.setText("")
            }

            val zip = "${physicianAddress?.zip}"
            edtContactZip.setText(if (zip == "null") "" else zip)

            val phone = "${physicianAddress?.phone1}"
            edtContactPhone.setText(if (phone == "null") "" else phone)

            val ext = "${physicianAddress?.phoneExtension}"
            edtContactExt.setText(if (ext == "null") "" else ext)

            // When a stateId is present, the saved state and city ids are taken as the current
            // selection so an unchanged form resubmits them. cityId, stateName and cityName are
            // assumed non-null then; a null among them throws.
            if ("${physicianAddress?.stateId}" != "null") {
                selectedHomeState = physicianAddress?.stateId!!
                edtContactState.setText(physicianAddress?.stateName!!.toString())

                selectedHomeCity = physicianAddress?.cityId!!
                edtContactCity.setText(physicianAddress?.cityName!!.toString())
            }
        }

        // The dentist block mirrors the physician one, with the difference that state matching
        // uses the shared stateHomeList while city matching uses cityDentistList.
        val dentistList = listMessages.filter { it.address?.addressTypeId == 5 }
        if (dentistList.isNotEmpty()) {
            val dentistDetails = dentistList[0].contactDetail
            val dentistAddress = dentistList[0].address

            val firstName = "${dentistDetails?.firstName}"
            edtDentistFName.setText(if (firstName == "null") "" else firstName)

            val lastName = "${dentistDetails?.lastName}"
            edtDentistLName.setText(if (lastName == "null") "" else lastName)

            val middleName = "${dentistDetails?.middleName}"
            edtDentistMName.setText(if (middleName == "null") "" else middleName)

            val officeName = "${dentistDetails?.groupPractice}"
            edtDentistName.setText(if (officeName == "null") "" else officeName)

            val addressLine1 = "${dentistAddress?.addressLine1}"
            edtDentistALine1.setText(if (addressLine1 == "null") "" else addressLine1)

            val addressLine2 = "${dentistAddress?.addressLine2}"
            edtDentistALine2.setText(if (addressLine2 == "null") "" else addressLine2)

            val stateName = "${dentistAddress?.stateName}"
            if (stateName != "null") {
                edtDentistState.setText(stateName)
                // Searches the same shared state-name list as the physician section.
                for (item in stateHomeList.indices) {
                    if (stateHomeList[item] == stateName) {
                        dentistState = item
                    }
                }
            } else {
                edtDentistState.setText("")
            }

            val cityName = "${dentistAddress?.cityName}"
            if (cityName != "null") {
                edtDentistCity.setText(cityName)
                for (item in cityDentistList.indices) {
                    if (cityDentistList[item] == cityName) {
                        dentistCity = item
                    }
                }
            } else {
                edtDentistCity.setText("")
            }

            val zip = "${dentistAddress?.zip}"
            edtDentistZip.setText(if (zip == "null") "" else zip)

            val phone = "${dentistAddress?.phone1}"
            edtDentistPhone.setText(if (phone == "null") "" else phone)

            val ext = "${dentistAddress?.phoneExtension}"
            edtDentistExt.setText(if (ext == "null") "" else ext)

            // Same requirement as the physician block: with a stateId set, a missing cityId,
            // stateName or cityName throws.
            if ("${dentistAddress?.stateId}" != "null") {

                selectedDentistState = dentistAddress?.stateId!!
                edtDentistState.setText(dentistAddress?.stateName!!.toString())

                selectedDentistCity = dentistAddress?.cityId!!
                edtDentistCity.setText(dentistAddress?.cityName!!.toString())
            }
        }

        // The hospital entry has no person name: its display name comes from the address's
        // workPlace, and its contactDetail is not read here.
        val hospitalList = listMessages.filter { it.address?.addressTypeId == 6 }
        if (hospitalList.isNotEmpty()) {
            val hospitalAddress = hospitalList[0].address

            val workPlace = "${hospitalAddress?.workPlace}"
            edtHospitalName.setText(if (workPlace == "null") "" else workPlace)

            val addressLine1 = "${hospitalAddress?.addressLine1}"
            edtHospitalALine1.setText(if (addressLine1 == "null") "" else addressLine1)

            val addressLine2 = "${hospitalAddress?.addressLine2}"
            // Written as an if/else, this gives the same null-to-empty mapping as the one-line
            // forms used elsewhere.
            if (addressLine2 != "null") {
                edtHospitalALine2.setText(addressLine2)
            } else {
                edtHospitalALine2.setText("")
            }

            val stateName = "${hospitalAddress?.stateName}"
            if (stateName != "null") {
                edtHospitalState.setText(stateName)
                for (item in stateHomeList.indices) {
                    if (stateHomeList[item] == stateName) {
                        hospitalState = item
                    }
                }
            } else {
                edtHospitalState.setText("")
            }

            val cityName = "${hospitalAddress?.cityName}"
            if (cityName != "null") {
                edtHospitalCity.setText(cityName)
                for (item in cityHospitalList.indices) {
                    if (cityHospitalList[item] == cityName) {
                        hospitalCity = item
                    }
                }
            } else {
                edtHospitalCity.setText("")
            }

            val zip = "${hospitalAddress?.zip}"
            edtHospitalZip.setText(if (zip == "null") "" else zip)

            val phone = "${hospitalAddress?.phone1}"
            edtHospitalPhone.setText(if (phone == "null") "" else phone)

            val ext = "${hospitalAddress?.phoneExtension}"
            edtHospitalExt.setText(if (ext == "null") "" else ext)

            // Copies the saved ids into the hospital selection, with the same non-null requirement
            // on cityId and the names.
            if ("${hospitalAddress?.stateId}" != "null") {
                selectedHospitalState = hospitalAddress?.stateId!!
                edtHospitalState.setText(hospitalAddress?.stateName!!.toString())

                selectedHospitalCity = hospitalAddress?.cityId!!
                edtHospitalCity.setText(hospitalAddress?.cityName!!.toString())
            }
        }
    }

    /**
     * A null view or an unlisted id matches no branch and does nothing.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.btnCancel -> activity?.onBackPressed()
            R.id.btnSubmit -> {
                // Clearing first means errors from an earlier attempt disappear before validation
                // runs again.
                clearErrors()
                apiCallSubmit()
            }
            R.id.edtContactState -> {
                showSpinnerHomeState()
            }
            R.id.edtContactCity -> {
                showSpinnerHomeCity()
            }
            R.id.edtDentistState -> {
                showSpinnerDentistState()
            }
            R.id.edtDentistCity -> {
                showSpinnerDentistCity()
            }
            R.id.edtHospitalState -> {
                showSpinnerHospitalState()
            }
            R.id.edtHospitalCity -> {
                showSpinnerHospitalCity()
            }
        }
    }

    /**
     * Refills the adapter data from the current state names on every open, so states that arrived
     * after init are shown. It then applies the saved preselection, if any, and opens the
     * dropdown.
     */
    private fun showSpinnerHomeState() {
        spinnerHomeStateListData.clear()
        spinnerHomeStateListData.addAll(stateHomeList)
        adapterHomeStateSpinner?.notifyDataSetChanged()
        if (physicianState != -1) {
            spinner_HomeState.setSelection(physicianState, false)
        }
        spinner_HomeState.performClick()
    }

    /**
     * With cities cached, it shows them; otherwise it fetches cities for selectedHomeState, whose
     * response calls this method again once the list is non-empty. Example: a saved address with
     * stateId 12 and an empty cityHomeList sends a request for "12" under id 366. With no state
     * chosen, the request goes out for "-1".
     */
    private fun showSpinnerHomeCity() {

        if (cityHomeList.size > 0) {
            spinnerHomeCityListData.clear()
            spinnerHomeCityListData.addAll(cityHomeList)
            adapterHomeCitySpinner?.notifyDataSetChanged()
            // Matching runs only while no index is known; it looks for the city name shown in the
            // field, and once a match is stored later opens keep the spinner's current position.
            if (physicianCity == -1) {
                for (item in cityHomeList.indices) {
                    if (cityHomeList[item] == edtContactCity.text.toString()) {
                        physicianCity = item
                        spinner_HomeCity.setSelection(physicianCity, false)
                    }
                }
            }
            spinner_HomeCity.performClick()
        } else {
            apiGetCites(selectedHomeState.toString(), 366)
        }
    }


    /**
     * Dentist counterpart of showSpinnerHomeState, using the dentistState preselection.
     */
    private fun showSpinnerDentistState() {
        spinnerDentistStateListData.clear()
        spinnerDentistStateListData.addAll(stateHomeList)
        adapterDentistStateSpinner?.notifyDataSetChanged()
        if (dentistState != -1) {
            spinner_DentistState.setSelection(dentistState, false)
        }
        spinner_DentistState.performClick()
    }

    /**
     * Dentist counterpart of showSpinnerHomeCity: it shows cached cities or fetches them for
     * selectedDentistState under id 637.
     */
    private fun showSpinnerDentistCity() {
        if (cityDentistList.size > 0) {
            spinnerDentistCityListData.clear()
            spinnerDentistCityListData.addAll(cityDentistList)
            adapterDentistCitySpinner?.notifyDataSetChanged()
            if (dentistCity == -1) {
                for (item in cityDentistList.indices) {
                    if (cityDentistList[item] == edtDentistCity.text.toString()) {
                        dentistCity = item
                        spinner_DentistCity.setSelection(dentistCity, false)
                    }
                }
            }
            spinner_DentistCity.performClick()
        } else {
            apiGetCites(selectedDentistState.toString(), 637)
        }
    }

    /**
     * Hospital counterpart of showSpinnerHomeState, using the hospitalState preselection.
     */
    private fun showSpinnerHospitalState() {
        spinnerHospitalStateListData.clear()
        spinnerHospitalStateListData.addAll(stateHomeList)
        adapterHospitalStateSpinner?.notifyDataSetChanged()
        if (hospitalState != -1) {
            spinner_HospitalState.setSelection(hospitalState, false)
        }
        spinner_HospitalState.performClick()
    }

    /**
     * Hospital counterpart of showSpinnerHomeCity: it shows cached cities or fetches them for
     * selectedHospitalState under id 635.
     */
    private fun showSpinnerHospitalCity() {
        if (cityHospitalList.size > 0) {
            spinnerHospitalCityListData.clear()
            spinnerHospitalCityListData.addAll(cityHospitalList)
            adapterHospitalCitySpinner?.notifyDataSetChanged()
            if (hospitalCity == -1) {
                for (item in cityHospitalList.indices) {
                    if (cityHospitalList[item] == edtHospitalCity.text.toString()) {
                        hospitalCity = item
                        spinner_HospitalCity.setSelection(hospitalCity, false)
                    }
                }
            }
            spinner_HospitalCity.performClick()
        } else {
            apiGetCites(selectedHospitalState.toString(), 635)
        }
    }

    /**
     * Returns a three-element array of Address plus ContactDetail objects when every required
     * field passes, and an empty array otherwise; apiCallSubmit treats the empty array as nothing
     * to send.
     */
    private fun createJSONRequest(): JSONArray {

        // Each check is stored in its own val before the combined test, so every Utils.isNotEmpty
        // call runs even after an earlier one fails, instead of stopping at the first failure as a
        // chained && would.
        val isFirstNamePhysicianValid = Utils.isNotEmpty(
            edtContactFName,
            getString(R.string.str_err_msg_enter_physician_first_name)
        )
        val isLastNamePhysicianValid = Utils.isNotEmpty(
            edtContactLName,
            getString(R.string.str_err_msg_enter_physician_last_name)
        )
        val isLine1PhysicianValid = Utils.isNotEmpty(
            edtContactALine1,
            getString(R.string.str_err_msg_enter_physician_address_line)
        )
        val isStatePhysicianValid = Utils.isNotEmpty(
            edtContactState,
            getString(R.string.str_err_msg_select_physician_state)
        )
        val isCityPhysicianValid = Utils.isNotEmpty(
            edtContactCity,
            getString(R.string.str_err_msg_select_physician_city)
        )
        val isZipPhysicianValid =
            Utils.isNotEmpty(edtContactZip, getString(R.string.str_err_msg_enter_physician_zip))

        val isFirstNameDentistValid =
            Utils.isNotEmpty(edtDentistFName, getString(R.string.str_err_msg_enter_dentist_first_name))
        val isLastNameDentistValid =
            Utils.isNotEmpty(edtDentistLName, getString(R.string.str_err_msg_enter_dentist_last_name))
        val isLine1DentistValid =
            Utils.isNotEmpty(edtDentistALine1, getString(R.string.str_err_msg_enter_dentist_address_line))
        val isStateDentistValid =
            Utils.isNotEmpty(edtDentistState, getString(R.string.str_err_msg_select_dentist_state))
        val isCityDentistValid =
            Utils.isNotEmpty(edtDentistCity, getString(R.string.str_err_msg_select_dentist_city))
        val isZipDentistValid =
            Utils.isNotEmpty(edtDentistZip, getString(R.string.str_err_msg_enter_dentist_zip))

        val isOfficeNameHospitalValid =
            Utils.isNotEmpty(edtHospitalName, getString(R.string.str_err_msg_enter_hospital_last_name))
        val isLine1HospitalValid =
            Utils.isNotEmpty(edtHospitalALine1, getString(R.string.str_err_msg_enter_hospital_address_line))
        val isStateHospitalValid = Utils.isNotEmpty(
            edtHospitalState,
            getString(R.string.str_err_msg_select_hospital_state)
        )
        val isCityHospitalValid =
            Utils.isNotEmpty(edtHospitalCity, getString(R.string.str_err_msg_select_hospital_city))
        val isZipHospitalValid =
            Utils.isNotEmpty(edtHospitalZip, getString(R.string.str_err_msg_enter_hospital_zip))

        if (isFirstNamePhysicianValid && isLastNamePhysicianValid && isLine1PhysicianValid && isStatePhysicianValid &&
            isCityPhysicianValid && isZipPhysicianValid && isFirstNameDentistValid && isLastNameDentistValid &&
            isLine1DentistValid && isStateDentistValid && isCityDentistValid && isZipDentistValid &&
            isOfficeNameHospitalValid && isLine1HospitalValid && isStateHospitalValid && isCityHospitalValid &&
            isZipHospitalValid
        ) {


            // Physician contact

            val contactFName = edtContactFName.text
            val contactLName = edtContactLName.text
            val contactMName = edtContactMName.text
            val contactOfficeName = edtOfficeName.text
            val contactALine1 = edtContactALine1.text
            val contactALine2 = edtContactALine2.text
            val contactState = edtContactState.text
            val contactCity = edtContactCity.text
            val contactZip = edtContactZip.text
            val contactPhone = edtContactPhone.text
            val contactExt = edtContactExt.text

            // Reuses the ids of the saved physician item, if one was loaded, so the request refers
            // to that record; otherwise the three ids stay empty strings.
            val dataContact = mData?.filter { dataItem ->
                dataItem.address?.addressTypeId == 4
            }
            var contactAId = ""
            var contactACId = ""
            var contactDetailId = ""
            if (dataContact != null && dataContact.isNotEmpty()) {
                // The !! assumes a loaded item of this type carries both address and
                // contactDetail.
                contactAId = dataContact[0].address!!.addressId.toString()
                contactACId = dataContact[0].contactDetail!!.addressId.toString()
                contactDetailId = dataContact[0].contactDetail!!.contactDetailId.toString()
            }

            // The Editable values from the fields are put directly as JSON values.
            val address = JSONObject()
            address.put("AddressId", contactAId)
            address.put("AddressLine1", contactALine1)
            address.put("AddressLine2", contactALine2)
            address.put("AddressTypeId", "4")
            // Sends -1 when no city was chosen and no saved address supplied one.
            address.put("CityId", selectedHomeCity)
            address.put("CityName", contactCity)
            address.put("Email", "")
            address.put("Phone1", contactPhone)
            address.put("PhoneExtension", contactExt)
            address.put("StateId", selectedHomeState)
            address.put("StateName", contactState)
            address.put("WorkPlace", "WorkPlace")
            address.put("Zip", contactZip)

            val addressWrapper = JSONObject()
            addressWrapper.put("Address", address)

            val contactDetail = JSONObject()
            contactDetail.put("AddressId", contactACId)
            contactDetail.put("ContactDetailId", contactDetailId)
            contactDetail.put("Email", "")
            contactDetail.put("EmailNotification", "false")
            contactDetail.put("FirstName", contactFName)
            contactDetail.put("GroupPractice", contactOfficeName)
            contactDetail.put("LastName", contactLName)
            contactDetail.put("MiddleName", contactMName)
            contactDetail.put("Mobile", "")
            contactDetail.put("MobileNotification", "false")

            val contactDetailWrapper = JSONObject()
            contactDetailWrapper.put("ContactDetail", contactDetail)


            // Dentist contact

            val dentistFName = edtDentistFName.text
            val dentistLName = edtDentistLName.text
            val dentistMName = edtDentistMName.text
            val dentistOfficeName = edtDentistName.text
            val dentistALine1 = edtDentistALine1.text
            val dentistALine2 = edtDentistALine2.text
            val dentistState = edtDentistState.text
            val dentistCity = edtDentistCity.text
            val dentistZip = edtDentistZip.text
            val dentistPhone = edtDentistPhone.text
            val dentistExt = edtDentistExt.text

            var dentistAId = ""
            var dentistACId = ""
            var dentistDetailId = ""

            // Looks up the saved dentist item by address type 5 to reuse its ids.
            val dataDentist = mData?.filter { dataItem ->
                dataItem.address?.addressTypeId == 5
            }
            if (dataDentist != null && dataDentist.isNotEmpty()) {
                dentistAId = dataDentist.get(0).address!!.addressId.toString()
                dentistACId = dataDentist.get(0).contactDetail!!.addressId.toString()
                dentistDetailId = dataDentist.get(0).contactDetail!!.contactDetailId.toString()
            }

            val addressDentist = JSONObject()
            addressDentist.put("AddressId", dentistAId)
            addressDentist.put("AddressLine1", dentistALine1)
            addressDentist.put("AddressLine2", dentistALine2)
            addressDentist.put("AddressTypeId", "5")
            addressDentist.put("CityId", selectedDentistCity)
            addressDentist.put("CityName", dentistCity)
            addressDentist.put("Email", "")
            addressDentist.put("Phone1", dentistPhone)
            addressDentist.put("PhoneExtension", dentistExt)
            addressDentist.put("StateId", selectedDentistState)
            addressDentist.put("StateName", dentistState)
            // The dentist's practice name goes in ContactDetail.GroupPractice, so WorkPlace is
            // sent empty.
            addressDentist.put("WorkPlace", "")
            addressDentist.put("Zip", dentistZip)

            val addressDentistWrapper = JSONObject()
            addressDentistWrapper.put("Address", addressDentist)

            val contactDetailDentist = JSONObject()
            contactDetailDentist.put("AddressId", dentistACId)
            contactDetailDentist.put("ContactDetailId", dentistDetailId)
            contactDetailDentist.put("Email", "")
            contactDetailDentist.put("EmailNotification", "false")
            contactDetailDentist.put("FirstName", dentistFName)
            contactDetailDentist.put("GroupPractice", dentistOfficeName)
            contactDetailDentist.put("LastName", dentistLName)
            contactDetailDentist.put("MiddleName", dentistMName)
            contactDetailDentist.put("Mobile", "")
            contactDetailDentist.put("MobileNotification", "false")

            val contactDetailDentistWrapper = JSONObject()
            contactDetailDentistWrapper.put("ContactDetail", contactDetailDentist)


            // Hospital contact

            val hospitalOfficeName = edtHospitalName.text
            val hospitalALine1 = edtHospitalALine1.text
            val hospitalALine2 = edtHospitalALine2.text
            val hospitalState = edtHospitalState.text
            val hospitalCity = edtHospitalCity.text
            val hospitalZip = edtHospitalZip.text
            val hospitalPhone = edtHospitalPhone.text
            val hospitalExt = edtHospitalExt.text

            var hospitalAId = ""
            var hospitalACId = ""
            var hospitalDetailId = ""

            // Looks up the saved hospital item by address type 6 to reuse its ids.
            val dataHospital = mData?.filter { dataItem ->
                dataItem.address?.addressTypeId == 6
            }
            if (dataHospital != null && dataHospital.isNotEmpty()) {
                hospitalAId = dataHospital[0].address!!.addressId.toString()
                hospitalACId = dataHospital[0].contactDetail!!.addressId.toString()
                hospitalDetailId = dataHospital[0].contactDetail!!.contactDetailId.toString()
            }

            val addressHospital = JSONObject()
            addressHospital.put("AddressId", hospitalAId)
            addressHospital.put("AddressLine1", hospitalALine1)
            addressHospital.put("AddressLine2", hospitalALine2)
            addressHospital.put("AddressTypeId", "6")
            addressHospital.put("CityId", selectedHospitalCity)
            addressHospital.put("CityName", hospitalCity)
            addressHospital.put("Email", "")
            addressHospital.put("Phone1", hospitalPhone)
            addressHospital.put("PhoneExtension", hospitalExt)
            addressHospital.put("StateId", selectedHospitalState)
            addressHospital.put("StateName", hospitalState)
            // The hospital name field is sent as WorkPlace, matching how updateListData reads it
            // back.
            addressHospital.put("WorkPlace", hospitalOfficeName)
            addressHospital.put("Zip", hospitalZip)

            val addressHospitalWrapper = JSONObject()
            addressHospitalWrapper.put("Address", addressHospital)

            // The hospital has no contact person, so the name fields of its ContactDetail are sent
            // empty; only the ids link it to a saved record.
            val contactDetailHospital = JSONObject()
            contactDetailHospital.put("AddressId", hospitalACId)
            contactDetailHospital.put("ContactDetailId", hospitalDetailId)
            contactDetailHospital.put("Email", "")
            contactDetailHospital.put("EmailNotification", "false")
            contactDetailHospital.put("FirstName", "")
            contactDetailHospital.put("GroupPractice", "")
            contactDetailHospital.put("LastName", "")
            contactDetailHospital.put("MiddleName", "")
            contactDetailHospital.put("Mobile", "")
            contactDetailHospital.put("MobileNotification", "false")

            val contactDetailHospitalWrapper = JSONObject()
            contactDetailHospitalWrapper.put("ContactDetail", contactDetailHospital)

            // Each array element puts the Address and ContactDetail objects side by side; the
            // wrapper objects built above are not part of it.
            val physicianContact = JSONObject()
            val dentistContact = JSONObject()
            val hospitalContact = JSONObject()
            val contactArray = JSONArray()

            physicianContact.put("Address", address)
            physicianContact.put("ContactDetail", contactDetail)

            dentistContact.put("Address", addressDentist)
            dentistContact.put("ContactDetail", contactDetailDentist)

            hospitalContact.put("Address", addressHospital)
            hospitalContact.put("ContactDetail", contactDetailHospital)

            // Fixed order: index 0 is the physician, 1 the dentist and 2 the hospital.
            contactArray.put(0, physicianContact)
            contactArray.put(1, dentistContact)
            contactArray.put(2, hospitalContact)

            return contactArray
        } else {
            return JSONArray()
        }
    }

    /**
     * Observes call progress filtered to id 61 to show or hide the progress dialog, then requests
     * the saved contacts. The response is observed with the view lifecycle, so it stops updating
     * when the view is destroyed.
     */
    private fun apiGetMedicationContactDetails() {

        messageApiViewModel.getCallRunning().observe(
            viewLifecycleOwner
        ) { uiModel ->
            if (uiModel != null) {
                isCallRunning = uiModel.isRunning
                if (uiModel.apiId == 61) {
                    showCustomDialog(uiModel.isRunning)
                }
            }
        }

        val studentId = PrefsHelper.getValue("studentId", "")
        // The studentId preference is read with !!, so a null value throws here.
        messageApiViewModel.getMedicationContactDetails(studentId!!, 61)
            .observe(viewLifecycleOwner) { response ->
                if (response != null) {
                    if (response.success == true) {
                        // Parsed once only to test the length; an empty array is logged and leaves
                        // both mData and the form unchanged.
                        val jDataArray = JSONArray(response.data.toString())
                        if (jDataArray.length() == 0) {
                            Logger.e("CONTACT DETAILS ARE EMPTY ::")
                        } else {
                            // Gson turns the same data into DataItem objects, which become mData
                            // for submit and fill the form.
                            val result = Gson().fromJson<Array<DataItem>>(
                                response.data, Array<DataItem>::class.java
                            )
                            val dataList = result.toList()
                            mData = dataList
                            updateListData(dataList)
                        }
                    }
                }
            }
    }

    /**
     * Fetches the cities of one state. The apiId marks which section asked: 366 is the physician,
     * 637 the dentist, 635 the hospital. Only that section's lists are replaced and its city
     * spinner opened. Observers are registered with the fragment as owner, not the view lifecycle.
     */
    private fun apiGetCites(stateId: String, apiId: Int) {
        profileApisViewModel.getCallRunning().observe(
            this
        ) { uiModel ->
            if (uiModel != null) {
                isCallRunning = uiModel.isRunning
                if (uiModel.apiId == apiId) {
                    showCustomDialog(uiModel.isRunning)
                }
            }
        }

        profileApisViewModel.getCityList(stateId, apiId)
            .observe(this) { responseModel ->
                if (responseModel.success!!) {
                    val result = Gson().fromJson<Array<CityModel>>(
                        responseModel.data,
                        Array<CityModel>::class.java
                    )
                    // Wraps the parsed array as a list before it is assigned to one section.
                    citys = Arrays.asList(*result)
                    // Example: a response under 637 touches only dentistCitys and cityDentistList,
                    // leaving the physician and hospital lists unchanged.
                    if (apiId == 366) {
                        homeCitys = citys
                        cityHomeList.clear()
                        for (m in citys) {
                            cityHomeList.add(m.name!!)
                        }
                        // Opens the spinner right away so the user can choose after the fetch; an
                        // empty response leaves it closed, and the next tap fetches again.
                        if (cityHomeList.isNotEmpty()) {
                            showSpinnerHomeCity()
                        }
                    }
                    if (apiId == 637) {
                        dentistCitys = citys
                        cityDentistList.clear()
                        for (m in citys) {
                            cityDentistList.add(m.name!!)
                        }
                        if (cityDentistList.isNotEmpty()) {
                            showSpinnerDentistCity()
                        }
                    }
                    if (apiId == 635) {
                        hospitalCitys = citys
                        cityHospitalList.clear()
                        for (m in citys) {
                            cityHospitalList.add(m.name!!)
                        }
                        if (cityHospitalList.isNotEmpty()) {
                            showSpinnerHospitalCity()
                        }
                    }
                }
            }
    }

    /**
     * Removes the call-running observers owned by this fragment, then observes id 62 for the
     * progress dialog. Next it builds the request and sends it only when validation passed.
     * Observers added in apiGetMedicationContactDetails are owned by the view lifecycle, so
     * removeObservers(this) does not detach them.
     */
    private fun apiCallSubmit() {
        messageApiViewModel.getCallRunning().removeObservers(this)
        messageApiViewModel.getCallRunning().observe(
            this
        ) { uiModel ->
            if (uiModel != null) {
                isCallRunning = uiModel.isRunning
                if (uiModel.apiId == 62) {
                    showCustomDialog(uiModel.isRunning)
                }
            }
        }

        val data = createJSONRequest()
        // An empty array means some required field failed validation, so no request is sent.
        if (data.length()!=0) {
            // profileId comes from preferences in init; 62 is the id that the progress observer
            // above filters on.
            messageApiViewModel.putMedicationContactDetails(
                data,
                "true",
                profileId, 62
            ).observe(this) { response ->
                if (response.success!!) {
                    // Set before the dialog is shown so its OK button sees it and leaves the
                    // screen.
                    isGoBack = true
                    val title = getString(R.string.dialog_title_info)
                    val msg = getString(R.string.str_err_msg_medical_contact_added)
                    showOkAlertDialog(
                        title,
                        msg,
                        R.color.title_blue,
                        R.color.title_orange
                    )
                }
            }

            // Shows dialogs the view model emits. Clearing show afterwards keeps the same model
            // from opening a second dialog if LiveData delivers it again.
            messageApiViewModel.getDialog()
                .observe(this) { model ->
                    if (model.show) {
                        showOkAlertDialog(model.title, model.msg, model.titleColor, model.btnColor)
                        model.show = false
                    }
                }
        }
    }

    // Formats the typed digits as XXX-XXX-XXXX
    private val mPhonePhysician: TextWatcher = object : TextWatcher {
        // Block sizes give the 3-3-4 layout; only the first two blocks are closed by a hyphen.
        private val blockLengths = intArrayOf(3, 3, 4)
        // Last hyphen-free text this watcher produced; it is compared by length to skip the
        // callback that its own setText causes.
        private var mUnformatted: String = ""

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        @SuppressLint("SetTextI18n")
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            try {
                val str: String = s.toString().replace("-", "")
                // setText below calls onTextChanged again. The reformatted text has the same
                // length as mUnformatted once hyphens are removed, so this returns early and stops
                // the recursion. Edits that keep the length, such as replacing one character, are
                // skipped as well.
                if (mUnformatted.length == str.length) return
                mUnformatted = str

                var blockIndex = 0
                var charsInBlock = 0

                val formatted = StringBuilder()
                for (ch in mUnformatted) {
                    // Only hyphens are stripped, so any character counts toward a block. Example:
                    // "5551234567" becomes "555-123-4567". Characters past the tenth stay in the
                    // last block.
                    if (blockIndex < blockLengths.size - 1 && charsInBlock == blockLengths[blockIndex]) {
                        formatted.append("-")
                        blockIndex++
                        charsInBlock = 0
                    }
                    formatted.append(ch)
                    charsInBlock++
                }
                edtContactPhone.setText(formatted.toString())
                // Moves the cursor to the end, since setText would otherwise leave it at the
                // start.
                edtContactPhone.setSelection(formatted.length)
            } catch (ex: Exception) {
                // Any exception during formatting clears the field.
                ex.printStackTrace()
                edtContactPhone.setText("")
            }
        }

        override fun afterTextChanged(s: Editable) {
        }
    }

    /**
     * Same formatting as mPhonePhysician, applied to the dentist phone field with its own
     * mUnformatted state.
     */
    private val mPhoneDentist: TextWatcher = object : TextWatcher {
        private val blockLengths = intArrayOf(3, 3, 4)
        private var mUnformatted: String = ""

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        @SuppressLint("SetTextI18n")
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            try {
                val str: String = s.toString().replace("-", "")
                // Guards against the re-entry caused by setText on edtDentistPhone below.
                if (mUnformatted.length == str.length) return
                mUnformatted = str

                var blockIndex = 0
                var charsInBlock = 0

                val formatted = StringBuilder()
                for (ch in mUnformatted) {
                    if (blockIndex < blockLengths.size - 1 && charsInBlock == blockLengths[blockIndex]) {
                        formatted.append("-")
                        blockIndex++
                        charsInBlock = 0
                    }
                    formatted.append(ch)
                    charsInBlock++
                }
                edtDentistPhone.setText(formatted.toString())
                edtDentistPhone.setSelection(formatted.length)
            } catch (ex: Exception) {
                ex.printStackTrace()
                edtDentistPhone.setText("")
            }
        }

        override fun afterTextChanged(s: Editable) {
        }

    }

    /**
     * Same formatting again, for the hospital phone field.
     */
    private val mPhoneHospital: TextWatcher = object : TextWatcher {
        private val blockLengths = intArrayOf(3, 3, 4)
        private var mUnformatted: String = ""

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        @SuppressLint("SetTextI18n")
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            try {
                val str: String = s.toString().replace("-", "")
                // Guards against the re-entry caused by setText on edtHospitalPhone below.
                if (mUnformatted.length == str.length) return
                mUnformatted = str

                var blockIndex = 0
                var charsInBlock = 0

                val formatted = StringBuilder()
                for (ch in mUnformatted) {
                    if (blockIndex < blockLengths.size - 1 && charsInBlock == blockLengths[blockIndex]) {
                        formatted.append("-")
                        blockIndex++
                        charsInBlock = 0
                    }
                    formatted.append(ch)
                    charsInBlock++
                }
                edtHospitalPhone.setText(formatted.toString())
                edtHospitalPhone.setSelection(formatted.length)
            } catch (ex: Exception) {
                ex.printStackTrace()
                edtHospitalPhone.setText("")
            }
        }

        override fun afterTextChanged(s: Editable) {
        }
    }

    /**
     * Clears errors on the same 17 fields that createJSONRequest validates, so the two lists must
     * change together.
     */
    private fun clearErrors() {
        edtContactFName.error = null
        edtContactLName.error = null
        edtContactALine1.error = null
        edtContactState.error = null
        edtContactCity.error = null
        edtContactZip.error = null
        edtDentistFName.error = null
        edtDentistLName.error = null
        edtDentistALine1.error = null
        edtDentistState.error = null
        edtDentistCity.error = null
        edtDentistZip.error = null
        edtHospitalName.error = null
        edtHospitalALine1.error = null
        edtHospitalState.error = null
        edtHospitalCity.error = null
        edtHospitalZip.error = null
    }

    /**
     * Resets the flag before going back, so a later dialog on this fragment does not leave the
     * screen again.
     */
    private fun clickBack() {
        isGoBack = false
        activity?.onBackPressed()
    }

    /**
     * Builds a dialog that cannot be cancelled, with only an OK button. OK always dismisses it and
     * also goes back when isGoBack is set, which happens only after a successful submit.
     */
    private fun showOkAlertDialog(
        title: String,
        msg: String,
        titleColor: Int,
        btnColor: Int
    ) {
        DialogBuilder(activity as AppCompatActivity)
            .setTitle(0, title)
            .setMessage(0, msg)
            .setCustomPositiveBtn(
                R.string.btn_ok,
                object :
                    DialogBntClickListener {
                    override fun onSubmitClicked(data: String, dialog: AlertDialog) {
                        // Goes back only after a successful submit; for other messages OK just
                        // closes the dialog.
                        if (isGoBack()) {
                            clickBack()
                        }
                        dialog.dismiss()
                    }
                }
            )
            .setTitleColor(titleColor)
            .setPosBtnColor(btnColor)
            .setCancellable(false)
            .createCustomOkAlert()
            .show()
    }
}
