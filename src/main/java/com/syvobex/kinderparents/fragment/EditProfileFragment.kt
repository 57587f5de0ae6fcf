/*
 * Lets a parent edit their name, home address, phone and photo. Home data comes from the host's
 * shared view model as JSON strings, which are parsed with Gson. They fill the form and are also
 * kept as the profile, parent and home contact records, whose untouched values are sent back
 * unchanged on submit. One dropdown serves both state and city picks; a mode flag says which list
 * it shows and where the chosen index is read back. Picking a state fetches its cities, and
 * picking a photo uploads it at once, keeping its media id for the next submit.
 */
package com.syvobex.kinderparents.fragment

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
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.gson.Gson
import com.syvobex.kinderparents.R
import com.syvobex.kinderparents.activity.MainActivity
import com.syvobex.kinderparents.extension.getPref
import com.syvobex.kinderparents.extension.loadImageFromURL
import com.syvobex.kinderparents.extension.loadSelectedImageFromCameraGalleryCircle
import com.syvobex.kinderparents.extension.markRequired
import com.syvobex.kinderparents.extension.savePref
import com.syvobex.kinderparents.extension.setAnimatedOnClickListener
import com.syvobex.kinderparents.extension.showCustomDialog
import com.syvobex.kinderparents.helper.DialogBuilder
import com.syvobex.kinderparents.helper.Logger
import com.syvobex.kinderparents.listener.DialogBntClickListener
import com.syvobex.kinderparents.model.home.ContactDetailsItem
import com.syvobex.kinderparents.model.home.Parent
import com.syvobex.kinderparents.model.home.Profile
import com.syvobex.kinderparents.model.main.StateModel
import com.syvobex.kinderparents.model.message.MediaModel
import com.syvobex.kinderparents.model.profile.CityModel
import com.syvobex.kinderparents.utils.Utils
import com.syvobex.kinderparents.viewmodel.ProfileApisViewModel
import kotlinx.android.synthetic.main.fragment_edit_profile.*
import org.joda.time.LocalDateTime
import pl.aprilapps.easyphotopicker.EasyImage
import java.io.File

/**
 * Expects to be hosted by MainActivity: init, onResume and the submit dialog cast the activity to
 * it, and state and home data come from its shared homeViewModel.
 */
class EditProfileFragment : Fragment(), View.OnClickListener {
    lateinit var profileApisViewModel: ProfileApisViewModel
    /**
     * Cities of the last state loaded by apiGetCites with STATE_H, in the same order as
     * cityHomeList, so a dropdown position indexes both. Being lateinit, reading it before any
     * city list has loaded throws.
     */
    private lateinit var citys: List<CityModel>
    /**
     * States in the same order as stateHomeList; a state pick reads its id and name back from here
     * by dropdown position.
     */
    private var states = arrayListOf<StateModel>()
    private val stateHomeList = ArrayList<String>()
    private val cityHomeList = ArrayList<String>()
    /**
     * Backing list of the one shared dropdown adapter; showSpinner refills it in place from
     * stateHomeList or cityHomeList.
     */
    private val spinnerListData = ArrayList<String>()
    private var adapterSpinner: ArrayAdapter<String>? = null
    private val STATE_H = 1
    private val CITY_H = 2
    /**
     * Which list the dropdown shows: STATE_H, CITY_H, or -1 for none. While it is -1, a selection
     * report changes nothing.
     */
    private var currentSpin: Int = -1
    /**
     * True until the dropdown's next selection report, which is then skipped rather than taken as
     * a pick.
     */
    private var isSpinFirst: Boolean = true
    /**
     * Ids of the chosen home city and state, -1 until the saved address or a pick sets them. These
     * ids, not the button texts, are what gets submitted.
     */
    private var selectedHomeCity: Int = -1
    private var selectedHomeState: Int = -1
    /**
     * profiledata, homeContactDetail, familyId and parentdata are filled by the home-data
     * observer. Because they are lateinit, a submit or photo upload before that data arrives
     * throws.
     */
    private lateinit var profiledata: Profile
    private lateinit var homeContactDetail: ContactDetailsItem
    lateinit var familyId: String
    private var imageFile: File? = null
    /**
     * Media id returned by the last successful photo upload; when set, it replaces the profile's
     * stored media id on submit.
     */
    private var mediaIDProfileUpdate: String? = null
    private var ProfileMediaId = ""
    private var AccessCode = ""
    private var DOB = ""
    private lateinit var parentdata: Parent

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_edit_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    /**
     * Marks the required labels, hooks up the listeners and starts observing states and home data.
     * The observers are bound to the view's lifecycle, so each new view starts fresh ones.
     */
    private fun init() {
        (activity as MainActivity).setToolBarTitle(getString(R.string.str_profile) + " - " + getPref(
            "parentFirstLastName",
            " "
        ))
        tvFname.markRequired()
        tvLName.markRequired()
        tvAddressLine1.markRequired()
        tvState.markRequired()
        tvCity.markRequired()
        tvZipHome.markRequired()
        tvPhoneHome.markRequired()
        profileApisViewModel = ViewModelProvider(this).get(ProfileApisViewModel::class.java)
        MainActivity.homeViewModel.allStates.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                // Keeps states and stateHomeList in the same order so a dropdown index maps back
                // to a state.
                states = ArrayList(it)
                stateHomeList.clear()
                for (stateModel in states) {
                    stateHomeList.add(stateModel.name + "")
                }
            }
        })
        adapterSpinner = ArrayAdapter(
            requireActivity(),
            android.R.layout.simple_list_item_single_choice,
            spinnerListData
        )
        spinner.adapter = adapterSpinner
        // Moves to the first row without animation; the report this causes is swallowed because
        // isSpinFirst starts true.
        spinner.setSelection(0, false)
        btnCityHome.setOnClickListener(this)
        btnStateHome.setOnClickListener(this)
        btnCancel.setAnimatedOnClickListener(this)
        btnSubmit.setAnimatedOnClickListener(this)
        imgEdit.setOnClickListener(this)
        imgProfile.setOnClickListener(this)
        edtPhoneHome.addTextChangedListener(mPhoneProfile)
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>) {

            }

            override fun onItemSelected(
                parent: AdapterView<*>,
                view: View,
                position: Int,
                id: Long
            ) {
                // Skips the report that follows setting the adapter; only later reports are real
                // picks.
                if (!isSpinFirst) {
                    Logger.d("selected pos=$position")
                    if (currentSpin == STATE_H) {
                        // A new state clears the city button and reloads cities for that state.
                        // Passing currentSpin, which is STATE_H here, makes apiGetCites fill citys
                        // and cityHomeList for the next city pick.
                        selectedHomeState = states[position].stateId
                        btnStateHome.setText(states[position].name)
                        btnCityHome.text = ""
                        btnCityHome.hint = getString(R.string.str_select_city)
                        apiGetCites((states[position].stateId).toString(), currentSpin)
                    } else if (currentSpin == CITY_H) {
                        // The position indexes citys directly; this holds because the dropdown was
                        // filled from cityHomeList, built in the same order.
                        selectedHomeCity = citys[position].cityId!!
                        btnCityHome.text = citys[position].name
                    }
                    // Resetting the mode means a later report, for example from a layout pass,
                    // matches neither branch.
                    currentSpin = -1
                } else {
                    isSpinFirst = false
                }
            }
        }

        // Each delivery refills the form and replaces the kept records. So after a successful
        // submit, the reload started from the dialog shows the saved values.
        MainActivity.homeViewModel.getHomeData().observe(viewLifecycleOwner, Observer { dataModel ->
            Logger.d("data updated****")
            dataModel?.profile?.let { mProfile ->
                setProfileData(mProfile)
                // The same profile JSON is parsed twice: setProfileData uses it for the form, and
                // this copy holds the values submit carries over.
                profiledata = mGson.fromJson(mProfile, Profile::class.java)
            }
            dataModel?.contactDetails?.let { setAddressData(it) }

            if (dataModel?.familyId != null) {
                familyId = dataModel.familyId.toString()
            }

            dataModel?.parent?.let {
                parentdata = mGson.fromJson(it, Parent::class.java)
                // INVISIBLE rather than GONE keeps the note's space in the layout. An absent
                // IsChangedByParent reads as false.
                if (parentdata.IsChangedByParent) {
                    tvPendingApprovalNote.visibility = View.VISIBLE
                } else {
                    tvPendingApprovalNote.visibility = View.INVISIBLE
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Hides the host's action icon only while the fragment is still attached to its activity.
        if (isAdded && activity != null) {
            (activity as MainActivity).showActionIcon(View.GONE)
        }
    }

    /**
     * Shows the profile photo and names. With no profileMedia at all the image is left as it is;
     * with media but a null or empty URL it shows the placeholder. A null middle name shows as
     * empty.
     */
    private fun setProfileData(profiledata: String?) {
        val mProfile = mGson.fromJson(profiledata, Profile::class.java)

        if (mProfile.profileMedia != null) {
            if (mProfile.profileMedia.url != null && mProfile.profileMedia.url.isNotEmpty()) {
                activity?.let {
                    imgProfile.loadImageFromURL(
                        it,
                        mProfile.profileMedia.url.toString(),
                        R.drawable.user_no_image,
                        R.drawable.user_no_image
                    )
                }
            } else {
                imgProfile.setImageResource(R.drawable.user_no_image)
            }
        }
        edtFname.setText(Editable.Factory.getInstance().newEditable(mProfile.firstName))
        edtLName.setText(Editable.Factory.getInstance().newEditable(mProfile.lastName))
        edtMname.setText(Editable.Factory.getInstance().newEditable(if (mProfile.middleName == null) "" else mProfile.middleName))
    }

    private fun setAddressData(s: String) {
        // Fills the home address from the first contact whose address type id is 1, the same type
        // id submit sends. An entry with no address or type id throws on the !!. With no match the
        // fields stay empty and homeContactDetail stays unset.
        val mContactDetails = mGson.fromJson(s, Array<ContactDetailsItem>::class.java).toList()
        for (i in mContactDetails.indices) {
            if (mContactDetails[i].address?.addressTypeId!! == 1) {
                homeContactDetail = mContactDetails[i]
                edtAddr1Home.setText(Editable.Factory.getInstance().newEditable(mContactDetails[i].address!!.addressLine1))
                edtAddr2Home.setText(Editable.Factory.getInstance().newEditable(mContactDetails[i].address?.addressLine2))
                edtZipHome.setText(Editable.Factory.getInstance().newEditable(mContactDetails[i].address?.zip))
                edtPhoneHome.setText(Editable.Factory.getInstance().newEditable(mContactDetails[i].contactDetail?.mobile))
                selectedHomeState = mContactDetails[i].address?.stateId!!
                // Loads the cities of the saved state with STATE_H, so a city pick works without
                // choosing the state again.
                apiGetCites("" + selectedHomeState, STATE_H)
                btnStateHome.setText(mContactDetails[i].address?.stateName)
                selectedHomeCity = mContactDetails[i].address?.cityId!!
                btnCityHome.setText(mContactDetails[i].address?.cityName)
                break
            }
        }
    }

    //format phone number
    private val mPhoneProfile: TextWatcher? = object : TextWatcher {
        // Last dash-free text handled. Comparing lengths with it stops the setText below from
        // reformatting again when it fires this watcher.
        private var mUnformatted:String = ""

        // Digit counts per dash-separated group, so ten digits such as 5551234567 become
        // 555-123-4567.
        private val blockLengths = intArrayOf(3, 3, 4)

        override fun beforeTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            try {
                val unformatted = s.toString().replace("-","")

                // An edit that keeps the count of non-dash characters, such as removing only a
                // dash, returns here and leaves the text as typed.
                if (mUnformatted.length == unformatted.length)
                    return

                mUnformatted = unformatted
                val formatted = StringBuilder()
                // digits written into the current block and the index of that block;
                // input longer than all blocks throws and clears the field
                var inBlock = 0
                var block = 0

                for (i in mUnformatted.indices) {
                    // A dash opens a new group only when the next character arrives, so "555" gets
                    // no trailing dash and "5551" becomes "555-1".
                    if (inBlock == blockLengths[block]) {
                        formatted.append("-")
                        block++
                        inBlock = 0
                    }
                    formatted.append(mUnformatted[i])
                    inBlock++
                }
                edtPhoneHome.setText(formatted.toString())
                // Puts the cursor after the last character of the rebuilt text so typing continues
                // at the end.
                edtPhoneHome.setSelection(formatted.length)
            } catch (e: Exception) {
                e.printStackTrace()
                // Clearing fires the watcher again with empty text, which resets mUnformatted;
                // that second setText then returns early on equal lengths.
                edtPhoneHome.setText("")
            }
        }

        override fun afterTextChanged(p0: Editable) {
        }
    }

    /**
     * Set when the fragment is constructed, before init's observers can use it.
     */
    private val mGson = Gson()

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.imgEdit, R.id.imgProfile -> {
                EasyImage.openChooserWithGallery(activity, "Select Image", 1000)
            }
            R.id.btnCityHome -> {
                showSpinner(CITY_H)
            }
            R.id.btnStateHome -> {
                showSpinner(STATE_H)
            }
            R.id.btnCancel -> {
                // Returns to the previous screen without sending anything.
                fragmentManager?.popBackStack()
            }
            R.id.btnSubmit -> {
                // Every check runs and is stored before any is tested, so each empty field is
                // checked even when an earlier one fails.
                val etFnameF = Utils.isNotEmpty(edtFname, getString(R.string.msg_filled_required))
                val etAddr1HomeF = Utils.isNotEmpty(edtAddr1Home, getString(R.string.msg_filled_required))
                val etLnameF = Utils.isNotEmpty(edtLName, getString(R.string.msg_filled_required))
                val etPhoneHomeF = Utils.isNotEmpty(edtPhoneHome, getString(R.string.msg_filled_required))
                val etZipHomeF = Utils.isNotEmpty(edtZipHome, getString(R.string.msg_filled_required))
                val etStateHomeF =
                    Utils.isNotEmptyButton(btnStateHome, getString(R.string.msg_filled_required))
                val etCityHomeF =
                    Utils.isNotEmptyButton(btnCityHome, getString(R.string.msg_filled_required))
                // Also rejects a city button whose text is still the select-city prompt string.
                val isCityHomePicked = !"${btnCityHome.text}".equals(getString(R.string.str_select_city))

                if (!etFnameF || !etAddr1HomeF || !etLnameF || !etPhoneHomeF || !etZipHomeF || !etStateHomeF || !etCityHomeF ||
                        !isCityHomePicked) {
                    return
                } else {
                    apiEditProfile()
                }
            }
        }
    }

    /**
     * Entry point for a picked photo: shows it and uploads it straight away. A file that does not
     * exist is ignored.
     */
    fun showImage(mFile: File) {
        if (mFile.exists()) {
            imageFile = mFile
            loadSelectedImageFromCameraGalleryCircle(requireActivity(), imgProfile, mFile)
            apiCallSubmitEditImage()
        }
    }

    /**
     * Fills the shared dropdown with the list for the given mode and opens it. The pick comes back
     * through onItemSelected, which reads currentSpin to know which list was shown.
     */
    private fun showSpinner(spin: Int) {
        currentSpin = spin
        spinnerListData.clear()
        if (currentSpin == STATE_H) {
            spinnerListData.addAll(stateHomeList)
        } else if (currentSpin == CITY_H) {
            spinnerListData.addAll(cityHomeList)
        }

        adapterSpinner?.notifyDataSetChanged()
        // Set again, the adapter starts at its first row, whose report at the next layout is
        // skipped; a list shorter than the last would otherwise move the selection by itself and
        // report that as a pick.
        isSpinFirst = true
        spinner.adapter = adapterSpinner
        spinner.performClick()
    }

    private fun apiGetCites(stateId: String, spin: Int) {
        // Removing earlier loading observers first keeps repeated city loads from stacking several
        // observers that each toggle the loading dialog.
        profileApisViewModel.getCallRunning().removeObservers(viewLifecycleOwner)
        profileApisViewModel.getCallRunning().observe(viewLifecycleOwner, Observer {
            if (null != it) {
                showCustomDialog(it.isRunning)
            }
        })

        // A null success flag throws here. Only STATE_H stores the result; any other mode leaves
        // citys and cityHomeList as they were.
        profileApisViewModel.getCityList(stateId).observe(viewLifecycleOwner, Observer {
            if (it.success!!) {
                val data = Gson().fromJson(it.data, Array<CityModel>::class.java)
                if (spin == STATE_H) {
                    citys = data.toList()
                    cityHomeList.clear()
                    for (i in citys.indices) {
                        cityHomeList.add(citys[i].name!!)
                    }
                }
            }
        })
    }

    /**
     * Sends the whole profile. Names, address text, phone and the two picked ids come from the
     * form; every other value is copied from the kept profile, parent and home contact records, so
     * those must be loaded first. DOB, access code and last app use date go as empty strings when
     * null.
     */
    private fun apiEditProfile() {

        val FirstName : String = edtFname.text.toString()
        val mname : String = edtMname.text.toString()
        val LastName : String = edtLName.text.toString()

        val ProfileId : String = profiledata.profileId.toString()
        val SSNumber : String  = profiledata.sSNumber.toString()
        val EINumber : String  = profiledata.eINumber.toString()
        val Gender : Int  = profiledata.gender!!.toInt()
        DOB = if(profiledata.dOB==null) "" else  profiledata.dOB.toString()
        val IsActive : Boolean = profiledata.isActive!!

        // An empty middle name is left out. For example, "Ann" and "Lee" give "Ann Lee".
        val fullName : String  = if (edtMname.text.isNullOrBlank()) "${edtFname.text} ${edtLName.text}" else "${edtFname.text} ${edtMname.text} ${edtLName.text}"

        // A photo uploaded in this view wins; otherwise the stored media id is used, or an empty
        // string when there is none.
        if(mediaIDProfileUpdate!=null && mediaIDProfileUpdate!!.isNotEmpty())
        {
            ProfileMediaId = mediaIDProfileUpdate!!
        }
        else{
             ProfileMediaId= if(profiledata.profileMediaId ==null) "" else  profiledata.profileMediaId.toString()
        }

        val ParentId : String  = parentdata.parentId.toString()
        val IsAppInstalled :  Boolean  = parentdata.isAppInstalled!!.toString().toBoolean()
        val LastAppUseDate : String = if(parentdata.lastAppUseDate==null) "" else  parentdata.lastAppUseDate.toString()
        val IsPolicySignOff :  Boolean  = parentdata.isPolicySignOff!!.toString().toBoolean()
        val IsPrimary :  Boolean  = parentdata.isPrimary!!.toString().toBoolean()
        AccessCode = if(parentdata.accessCode==null) "" else  parentdata.accessCode.toString()
        val Notes : String = parentdata.note.toString()
        val RelationshipId : Int =parentdata.relationshipId!!.toString().toInt()
        val Status : Int  = parentdata.status!!.toString().toInt()
        val ParentIsActive : Boolean  = parentdata.isActive!!.toString().toBoolean()
        val IsDeleted : Boolean  = parentdata.isDeleted!!.toString().toBoolean()
        val ProfileIdParent : String  = parentdata.profileId.toString()
        val IsLeadConverted :  Boolean  = parentdata.isLeadConverted!!.toString().toBoolean()
        val IsLedgerCreated : Boolean  = parentdata.isLedgerCreated!!.toString().toBoolean()

        val AddressId : String  = homeContactDetail.address?.addressId.toString()
        val AddressLine1 : String  = edtAddr1Home.text.toString()
        val AddressLine2 : String  = edtAddr2Home.text.toString()
        // Sent as home type 1, matching the entry setAddressData picked.
        val AddressTypeId : Int  = 1;
        val CityId : Int  = selectedHomeCity
        val StateId : Int  = selectedHomeState
        val Zip : String  = edtZipHome.text.toString()
        val Phone1 : String  = homeContactDetail.address?.phone1.toString()
        val ContactDetailsMobileNotification : Boolean = homeContactDetail.contactDetail?.mobileNotification!!
        val ContactDetailsEmailNotification : Boolean = homeContactDetail.contactDetail?.emailNotification!!
        val ContactDetailsEmail : String  =homeContactDetail.contactDetail?.email.toString()
        // Sent as shown in the field, including the dashes the phone formatter inserted.
        val ContactDetailsMobile : String  = edtPhoneHome.text.toString()


        profileApisViewModel.editProfile(familyId,FirstName,mname,LastName,ProfileId,
            SSNumber,EINumber,Gender,DOB,IsActive,fullName,ProfileMediaId,ParentId,
            IsAppInstalled,LastAppUseDate,IsPolicySignOff,IsPrimary,AccessCode,Notes,
            RelationshipId,Status,ParentIsActive,IsDeleted,ProfileIdParent,IsLeadConverted,IsLedgerCreated,
            AddressId,AddressLine1,AddressLine2,AddressTypeId,CityId,StateId,Zip,Phone1,
            ContactDetailsMobileNotification,ContactDetailsEmailNotification,ContactDetailsEmail,
            ContactDetailsMobile).observe(this) {
            // Response data "false" selects the message that the change awaits approval, and any
            // other data selects the updated message. Either way, the dialog's OK reloads home
            // data.
            if (it.success!!) {
                savePref("profile_pic_available", true)
                var msg = getString(R.string.str_parent_profile_updated)
                if(it.data.equals("false")) {
                    msg = getString(R.string.str_parent_profile_approval)
                }
                val title = getString(R.string.dialog_title_info)
                showOkAlertDialogSubmit(true, title, msg,R.color.title_blue, R.color.title_orange)
            }
        }
        profileApisViewModel.getDialog().observe(this) {
            if (it.show) {
                showOkAlertDialog(it.title, it.msg, it.titleColor, it.btnColor)
                // Marks the dialog event as shown, so a later redelivery to a new observer does
                // not show it again.
                it.show = false
            }
        }
        profileApisViewModel.getCallRunning().observe(this) {
            if (it != null) {
                showCustomDialog(it.isRunning)
            }
        }
    }

    /**
     * Uploads the chosen photo as base64 under a time-stamped name: for example, epoch
     * milliseconds 1234 give "image_1234.jpeg". Nothing is sent when imageFile is null or the
     * encoded text is blank.
     */
    private fun apiCallSubmitEditImage() {
        imageFile?.let { mImageFile ->
            val fileName =
                "image_" + LocalDateTime.now().toDate().time
                    .toString() + ".jpeg"
            val base64Image = Utils.getBase64Media(mImageFile)
            Logger.e("Filedata==>  $base64Image")
            if (base64Image.isNotBlank()) {
                // The upload is tied to the parent's profile id, so parentdata must already be
                // loaded.
                val entityId = parentdata.profileId
                val entityTypeId = 4
                profileApisViewModel.postEditImage(
                    entityId.toString(), fileName, base64Image, entityTypeId.toString()
                ).observe(this, {
                    if (it.success!!) {
                        val model = Gson().fromJson(it.data, MediaModel::class.java)
                        val imgUrl = model.Url
                        if (imgUrl.isNotEmpty()) {
                            activity?.let { it1 ->
                                imgProfile.loadImageFromURL(
                                    it1,
                                    imgUrl,
                                    R.drawable.user_no_image,
                                    R.drawable.user_no_image
                                )
                            }
                        }
                        // Kept so the next submit sends this media id. The returned image is shown
                        // only when its URL is non-empty, but the id is kept either way.
                        mediaIDProfileUpdate = model.MediaId
                    }
                })
                profileApisViewModel.getDialog().observe(this, {
                    if (it.show) {
                        showOkAlertDialog(it.title, it.msg, it.titleColor, it.btnColor)
                        it.show = false
                    }
                })
            }
        }
    }

    /**
     * Non-cancellable info dialog whose OK only dismisses it.
     */
    private fun showOkAlertDialog(title: String, msg: String, titleColor: Int, btnColor: Int) {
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
     * Works like showOkAlertDialog, but when isSuccess is true the OK also asks MainActivity to
     * reload home data before dismissing, as long as the fragment is still attached.
     */
    private fun showOkAlertDialogSubmit(isSuccess: Boolean, title: String, msg: String, titleColor: Int, btnColor: Int) {
        DialogBuilder(activity as AppCompatActivity)
            .setTitle(title = title)
            .setMessage(message = msg)
            .setCustomPositiveBtn(R.string.btn_ok, object : DialogBntClickListener {
                override fun onSubmitClicked(data: String, dialog: AlertDialog) {
                    if (isSuccess) {
                        if (isAdded && activity != null) {
                            (activity as MainActivity).apiCallGetHomeData()
                        }
                    }
                    dialog.dismiss()
                }
            })
            .setTitleColor(titleColor)
            .setPosBtnColor(btnColor)
            .setCancellable(false)
            .createCustomOkAlert()
            .show()
    }
}
