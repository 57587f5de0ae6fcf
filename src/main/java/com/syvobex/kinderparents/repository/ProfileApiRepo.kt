/*
 * Wraps the portal's profile, student, permission, ledger and program endpoints so that each
 * public method sends exactly one HTTP request through a new WebServicesHelper. Every method
 * follows the same sequence: it tells the caller's ApiResponseListener that the call started,
 * builds the helper for a fixed endpoint, generates headers, adds query, JSON, object or array
 * parameters, and then sends with get, postJSON or putJSON. The anonymous OnApiResponseCallBack
 * passes success, error and failure straight to the listener. Most methods call themselves again
 * with the same arguments from onTokenUpdated; editProfile, postEditImage, postProgramProfile and
 * editStudentProfile leave that callback empty.
 */
package com.syvobex.kinderparents.repository

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.syvobex.kinderparents.helper.PrefsHelper
import com.syvobex.kinderparents.helper.WebServicesHelper
import com.syvobex.kinderparents.listener.ApiResponseListener
import com.syvobex.kinderparents.listener.OnApiResponseCallBack
import com.syvobex.kinderparents.model.home.Address
import com.syvobex.kinderparents.model.home.ContactDetail
import com.syvobex.kinderparents.model.home.ContactDetailsItem
import com.syvobex.kinderparents.model.profile.student.StudentRestrictionDetail
import com.syvobex.kinderparents.model.webserviceresponse.WebResponseModel
import org.json.JSONArray
import org.json.JSONObject

/**
 * Has no fields, and each method builds its own helper, so no request parameters or headers carry
 * over from one call to the next.
 */
class ProfileApiRepo {
    /**
     * Fetches the cities of one state by appending StateId directly to the path. For example,
     * StateId "12" produces a path ending in GetAllByState/12, so the value must already be usable
     * as a path segment.
     */
    fun getCityList(apiResponseListener: ApiResponseListener, StateId: String) {
        // Signals the start before any request work. A matching success, error or failure callback
        // arrives later through the helper callback below.
        apiResponseListener.onApiCallStarted()
        val helper = WebServicesHelper("https://www.parentportal.example/api/city/GetAllByState/" + StateId)
        // Headers are generated after the helper is built and before the request is sent, and
        // every method in this class keeps that order.
        helper.generateHeaders()
        helper.get(object : OnApiResponseCallBack {
            override fun onSuccess(response: WebResponseModel) {
                apiResponseListener.onApiCallSuccess(response)
            }

            override fun onError(response: WebResponseModel) {
                apiResponseListener.onApiCallError(response)
            }

            override fun onFailure(message: String) {
                apiResponseListener.onApiCallFailure(message)
            }

            // Runs the whole method again with the same arguments, which builds a new helper and
            // calls onApiCallStarted a second time. The listener can therefore see two start
            // events for one logical request.
            override fun onTokenUpdated() {
                getCityList(apiResponseListener, StateId)
            }
        })
    }

    /**
     * Note the parameter order: dateTo comes first and dateFrom second, but they are sent as
     * From=dateFrom and To=dateTo. Calling getLedgerList(l, "31/01", "01/01") therefore asks for
     * From=01/01 and To=31/01.
     */
    fun getLedgerList(apiResponseListener: ApiResponseListener, dateTo: String, dateFrom: String) {
        apiResponseListener.onApiCallStarted()
        // The ledger id is read from stored preferences instead of being passed in, so it must
        // have been saved before this call.
        val ledgerID = PrefsHelper.getValue("LedgerID", "")
        val helper = WebServicesHelper("https://www.parentportal.example/api/accounting/ledgertransaction/getbyledgerId//" + ledgerID)
        helper.generateHeaders()
        // The null check below shows that getValue can return null. Only in that case is the
        // parentId query parameter left out, and any other stored value is sent as it is.
        val parentID = PrefsHelper.getValue("parentID", "")
        helper.addQueryParam("From", dateFrom)
        helper.addQueryParam("To", dateTo)
        if (parentID != null) {
            helper.addQueryParam("parentId", parentID)
        }
        helper.get(object : ApiResponseListener, OnApiResponseCallBack {
            override fun onFailure(message: String) {
                apiResponseListener.onApiCallFailure(message)
            }

            override fun onError(response: WebResponseModel) {
                apiResponseListener.onApiCallError(response)
            }

            override fun onSuccess(response: WebResponseModel) {
                apiResponseListener.onApiCallSuccess(response)
            }

            // Retries with dateTo and dateFrom in their original positions, so the From/To mapping
            // stays the same on the retry.
            override fun onTokenUpdated() {
                getLedgerList(apiResponseListener, dateTo, dateFrom)
            }

        })
    }

    /**
     * Lists permission forms for one family and student. The form type is fixed in the path, and
     * only the two ids vary, sent as query parameters.
     */
    fun getPermissionList(apiResponseListener: ApiResponseListener, StudentId: String, FamilyId: String) {
        apiResponseListener.onApiCallStarted()
        val helper = WebServicesHelper("https://www.parentportal.example/api/dynamicpermissionform/dynamicpermissionformentry/GetPermissionFormsByType/1")
        helper.generateHeaders()
        helper.addQueryParam("FamilyId", FamilyId)
        helper.addQueryParam("StudentId", StudentId)
        helper.get(object : OnApiResponseCallBack {
            override fun onSuccess(response: WebResponseModel) {
                apiResponseListener.onApiCallSuccess(response)
            }

            override fun onError(response: WebResponseModel) {
                apiResponseListener.onApiCallError(response)
            }

            override fun onFailure(message: String) {
                apiResponseListener.onApiCallFailure(message)
            }

            override fun onTokenUpdated() {
                getPermissionList(apiResponseListener, StudentId, FamilyId)
            }

        })
    }

    /**
     * Fetches the basic parent records of a family, with FamilyId appended as the last path
     * segment.
     */
    fun getLivesList(apiResponseListener: ApiResponseListener, FamilyId: String) {
        apiResponseListener.onApiCallStarted()
        val helper = WebServicesHelper("https://www.parentportal.example/api/parent/GetParentsBasicInfoByFamily/" + FamilyId)
        helper.generateHeaders()
        helper.get(object : OnApiResponseCallBack {
            override fun onSuccess(response: WebResponseModel) {
                apiResponseListener.onApiCallSuccess(response)
            }

            override fun onError(response: WebResponseModel) {
                apiResponseListener.onApiCallError(response)
            }

            override fun onFailure(message: String) {
                apiResponseListener.onApiCallFailure(message)
            }

            override fun onTokenUpdated() {
                getLivesList(apiResponseListener, FamilyId)
            }

        })
    }

    /**
     * Records one permission-form acceptance as a JSON body. This is the only method in the class
     * that sends with postJSON.
     */
    fun addPermission(
        apiResponseListener: ApiResponseListener,
        StudentId: String,
        FamilyId: String,
        DynamicPermission: String,
        ParentId: String,
        Acceptdate: String
    ) {
        apiResponseListener.onApiCallStarted()
        val helper = WebServicesHelper("https://www.parentportal.example/api/dynamicpermissionform/dynamicpermissionformentry/Add")
        helper.generateHeaders()
        helper.addJSONParam("FamilyId", FamilyId)
        helper.addJSONParam("StudentId", StudentId)
        // Always sent as 1, so this method can only record an acceptance. No argument lets a
        // caller send any other value.
        helper.addJSONParam("IsAcceptTermsAndCondition", 1)
        // The DynamicPermission argument goes into the form-configuration id field. The key string
        // must match exactly what the server reads.
        helper.addJSONParam("DynamicPermissionFormConfigrationId", DynamicPermission)
        helper.addJSONParam("ParentId", ParentId)
        helper.addJSONParam("AcceptedDate", Acceptdate)
        helper.postJSON(object : OnApiResponseCallBack {
            override fun onSuccess(response: WebResponseModel) {
                apiResponseListener.onApiCallSuccess(response)
            }

            override fun onError(response: WebResponseModel) {
                apiResponseListener.onApiCallError(response)
            }

            override fun onFailure(message: String) {
                apiResponseListener.onApiCallFailure(message)
            }

            override fun onTokenUpdated() {
                // The retry sends the same body again, including the same AcceptedDate string,
                // rather than a new timestamp.
                addPermission(apiResponseListener, StudentId, FamilyId, DynamicPermission, ParentId, Acceptdate)
            }

        })
    }

    /**
     * Sends the same kind of query as getPermissionList, plus the form-configuration id, so the
     * result is narrowed to that single form for the student and family.
     */
    fun getPermissionDetails(
        apiResponseListener: ApiResponseListener,
        StudentId: String,
        FamilyId: String,
        DynamicPermission: String
    ) {
        apiResponseListener.onApiCallStarted()
        val helper = WebServicesHelper("https://www.parentportal.example/api/dynamicpermissionform/dynamicpermissionformentry/getpermissionformbytype/1")
        helper.generateHeaders()
        helper.addQueryParam("FamilyId", FamilyId)
        helper.addQueryParam("StudentId", StudentId)
        helper.addQueryParam("DynamicPermissionFormConfigrationId", DynamicPermission)
        helper.get(object : OnApiResponseCallBack {
            override fun onSuccess(response: WebResponseModel) {
                apiResponseListener.onApiCallSuccess(response)
            }

            override fun onError(response: WebResponseModel) {
                apiResponseListener.onApiCallError(response)
            }

            override fun onFailure(message: String) {
                apiResponseListener.onApiCallFailure(message)
            }

            override fun onTokenUpdated() {
                getPermissionDetails(apiResponseListener, StudentId, FamilyId, DynamicPermission)
            }

        })
    }

    /**
     * Replaces a student's restrictions with one PUT. Each StudentRestrictionDetail becomes one
     * JSON object, and all of them are tagged with the same student_profile_Id.
     */
    fun editRestriction(
        apiResponseListener: ApiResponseListener,
        studentRestrictionDetail: ArrayList<StudentRestrictionDetail>,
        student_profile_Id: String
    ) {
        apiResponseListener.onApiCallStarted()
        val helper = WebServicesHelper("https://www.parentportal.example/api/restriction")
        helper.generateHeaders()

        val mArray = JSONArray()
        // The loop would do nothing on an empty list anyway, so an empty list sends Restrictions
        // as "[]". Two details produce an array of two objects, and both carry ProfileId =
        // student_profile_Id.
        if (studentRestrictionDetail.size > 0) {
            for (i in 0 until studentRestrictionDetail.size) {
                val obj = JSONObject()
                obj.put("IsActive", studentRestrictionDetail[i].isActive)
                obj.put("ProfileId", student_profile_Id)
                obj.put("RestrictionId", studentRestrictionDetail[i].restrictionId)
                obj.put("RestrictionName", studentRestrictionDetail[i].restrictionName)
                obj.put("RestrictionNote", studentRestrictionDetail[i].restrictionNote)
                mArray.put(obj)
            }
        }

        // addJSONArrayParam receives the array in string form. editProfile, postProgramProfile and
        // editStudentProfile pass their arrays to it the same way.
        val restrictionsJson = mArray.toString()
        helper.addJSONArrayParam("Restrictions", restrictionsJson)
        helper.putJSON(object : OnApiResponseCallBack {
            override fun onSuccess(response: WebResponseModel) {
                apiResponseListener.onApiCallSuccess(response)
            }

            override fun onError(response: WebResponseModel) {
                apiResponseListener.onApiCallError(response)
            }

            override fun onFailure(message: String) {
                apiResponseListener.onApiCallFailure(message)
            }

            override fun onTokenUpdated() {
                // The retry reuses the same ArrayList reference, so any change the caller makes to
                // the list before the token refresh completes is what gets sent.
                editRestriction(apiResponseListener, studentRestrictionDetail, student_profile_Id)
            }

        })
    }

    /**
     * Updates a parent's profile, parent record and contact details in one PUT. The body holds
     * FamilyId at the top level, a Profile object, a Parent object and a ContactDetails array with
     * one item. Some flags exist twice: isActive and ProfileId go into Profile, while
     * parentIsActive and ProfileIdParent go into Parent, so callers must fill both sets.
     */
    fun editProfile(
        FamilyId: String,
        FirstName: String,
        MiddleName: String,
        LastName: String,
        ProfileId: String,
        SSNumber: String,
        EINumber: String,
        gender: Int,
        DOB: String,
        isActive: Boolean,
        FullName: String,
        ProfileMediaId: String,
        ParentId: String,
        isAppInstalled: Boolean,
        LastAppUseDate: String,
        isPolicySignOff: Boolean,
        isPrimary: Boolean,
        AccessCode: String,
        Note: String,
        relationshipId: Int,
        status: Int,
        parentIsActive: Boolean,
        isDeleted: Boolean,
        ProfileIdParent: String,
        isLeadConverted: Boolean,
        isLedgerCreated: Boolean,
        AddressId: String,
        AddressLine1: String,
        AddressLine2: String,
        addressTypeId: Int,
        cityId: Int,
        stateId: Int,
        Zip: String,
        Phone1: String,
        mobileNotification: Boolean,
        emailNotification: Boolean,
        Email: String,
        Mobile: String,
        apiResponseListener: ApiResponseListener
    ) {
        apiResponseListener.onApiCallStarted()
        val helper = WebServicesHelper("https://www.parentportal.example/api/parent")
        helper.generateHeaders()

        helper.addJSONParam("FamilyId", FamilyId)

        // The profile fields are collected in an org.json object and passed as a serialized string
        // through addObjParam, not as separate top-level keys.
        val profileObj = JSONObject()
        profileObj.put("FirstName", FirstName)
        profileObj.put("MiddleName", MiddleName)
        profileObj.put("LastName", LastName)
        profileObj.put("ProfileId", ProfileId)
        profileObj.put("SSNumber", SSNumber)
        profileObj.put("EINumber", EINumber)
        profileObj.put("Gender", gender)
        profileObj.put("DOB", DOB)
        profileObj.put("IsActive", isActive)
        profileObj.put("FullName", FullName)
        profileObj.put("ProfileMediaId", ProfileMediaId)

        val str = profileObj.toString()
        helper.addObjParam("Profile", str)

        // The IsActive and ProfileId keys appear in both nested objects. Here they take
        // parentIsActive and ProfileIdParent, not the Profile values.
        val parentObj = JSONObject()

        parentObj.put("ParentId", ParentId)
        parentObj.put("IsAppInstalled", isAppInstalled)
        parentObj.put("LastAppUseDate", LastAppUseDate)
        parentObj.put("IsPolicySignOff", isPolicySignOff)
        parentObj.put("IsPrimary", isPrimary)
        parentObj.put("AccessCode", AccessCode)
        parentObj.put("Note", Note)
        parentObj.put("RelationshipId", relationshipId)
        parentObj.put("Status", status)
        parentObj.put("IsActive", parentIsActive)
        parentObj.put("IsDeleted", isDeleted)
        parentObj.put("ProfileId", ProfileIdParent)
        parentObj.put("IsLeadConverted", isLeadConverted)
        parentObj.put("IsLedgerCreated", isLedgerCreated)
        val parent = parentObj.toString()
        helper.addObjParam("Parent", parent)
        // Gson serializes the Address, ContactDetail and ContactDetailsItem models below. The JSON
        // key names therefore come from how those model classes are declared, not from string
        // literals in this method.
        val gson = Gson()
        //ContactDetails

        val mArray = JSONArray()
        // The list always holds exactly one item, which combines one address with one set of
        // email, mobile and notification settings.
        var contactDetailsItem: ArrayList<ContactDetailsItem> = ArrayList()
        val contactDetailItem = ContactDetailsItem()
        val contactDetailObj = ContactDetail()
        val mAddressObj = Address()
        mAddressObj.addressId = AddressId
        mAddressObj.addressLine1 = AddressLine1
        mAddressObj.addressLine2 = AddressLine2
        mAddressObj.addressTypeId = addressTypeId
        mAddressObj.cityId = cityId
        mAddressObj.stateId = stateId
        mAddressObj.zip = Zip
        mAddressObj.phone1 = Phone1
        contactDetailItem.address = mAddressObj
        contactDetailObj.mobileNotification = mobileNotification
        contactDetailObj.emailNotification = emailNotification
        contactDetailObj.email = Email
        contactDetailObj.mobile = Mobile
        contactDetailItem.contactDetail = contactDetailObj
        contactDetailsItem.add(contactDetailItem)
        mArray.put(gson.toJson(contactDetailItem))
        // The Gson output of the list is parsed into a JSONArray and rendered again, giving the
        // string form that addJSONArrayParam takes. The single item becomes a one-element array.
        var contactDetails = gson.toJson(contactDetailsItem)
        val contactDetailsJson = JSONArray(contactDetails).toString()
        helper.addJSONArrayParam("ContactDetails", contactDetailsJson)
        helper.putJSON(object : OnApiResponseCallBack {
            override fun onSuccess(response: WebResponseModel) {
                apiResponseListener.onApiCallSuccess(response)
            }

            override fun onError(response: WebResponseModel) {
                apiResponseListener.onApiCallError(response)
            }

            override fun onFailure(message: String) {
                apiResponseListener.onApiCallFailure(message)
            }

            override fun onTokenUpdated() {
            }

        })
    }

    /**
     * Adds or replaces a media file for the record identified by ProfileId. The top-level Id and
     * module type sit beside a nested Media object that holds the file name, media type and data.
     */
    fun postEditImage(
        ProfileId: String,
        FileName: String,
        FileData: String,
        MediaEntityTypeId: String,
        apiResponseListener: ApiResponseListener
    ) {
        apiResponseListener.onApiCallStarted()
        val helper = WebServicesHelper("https://www.parentportal.example/api/common/addorupdatemedia")
        helper.generateHeaders()

        helper.addJSONParam("Id", ProfileId)
        // The module type is fixed for every call and is sent as the string "3", not as a number.
        helper.addJSONParam("MediaEntityModuleTypeId", "3")

        val mediaObj = JSONObject()
        mediaObj.put("FileName", FileName)
        mediaObj.put("MediaEntityTypeId", MediaEntityTypeId)
        // FileData is placed in the body exactly as given, so the caller must supply the file
        // content already encoded as a string.
        mediaObj.put("FileData", FileData)

        val mediaStr = mediaObj.toString()
        helper.addObjParam("Media", mediaStr)
        helper.putJSON(object : OnApiResponseCallBack {
            override fun onSuccess(response: WebResponseModel) {
                apiResponseListener.onApiCallSuccess(response)
            }

            override fun onError(response: WebResponseModel) {
                apiResponseListener.onApiCallError(response)
            }

            override fun onFailure(message: String) {
                apiResponseListener.onApiCallFailure(message)
            }

            override fun onTokenUpdated() {
            }

        })
    }

    /**
     * Fetches the current student's profile. The id comes from the studentId preference, not from
     * an argument, so the student must have been stored beforehand.
     */
    fun studentProfile(apiResponseListener: ApiResponseListener) {
        apiResponseListener.onApiCallStarted()
        val studentID = PrefsHelper.getValue("studentId", " ")
        val helper = WebServicesHelper("https://www.parentportal.example/api/student/" + studentID)
        helper.generateHeaders()
        helper.get(object : OnApiResponseCallBack {
            override fun onSuccess(response: WebResponseModel) {
                apiResponseListener.onApiCallSuccess(response)
            }

            override fun onError(response: WebResponseModel) {
                apiResponseListener.onApiCallError(response)
            }

            override fun onFailure(message: String) {
                apiResponseListener.onApiCallFailure(message)
            }

            override fun onTokenUpdated() {
                // The retry reads the preference again, so if the stored student id changed in the
                // meantime, the retry fetches the new student.
                studentProfile(apiResponseListener)
            }

        })
    }

    /**
     * Takes no identifiers. The request carries only the generated headers and the fixed path.
     */
    fun getProgramBySchool(apiResponseListener: ApiResponseListener) {
        apiResponseListener.onApiCallStarted()
        val helper = WebServicesHelper("https://www.parentportal.example/api/Program/GetBySchool")
        helper.generateHeaders()
        helper.get(object : OnApiResponseCallBack {
            override fun onError(response: WebResponseModel) {
                apiResponseListener.onApiCallError(response)
            }

            override fun onSuccess(response: WebResponseModel) {
                apiResponseListener.onApiCallSuccess(response)
            }

            // The order in which the callback methods are declared has no effect; each one just
            // forwards to its matching listener method.
            override fun onTokenUpdated() {
                getProgramBySchool(apiResponseListener)
            }

            override fun onFailure(message: String) {
                apiResponseListener.onApiCallFailure(message)
            }

        })
    }

    /**
     * Fetches the school working hours with no parameters, in the same way as getProgramBySchool.
     */
    fun getWorkingDays(apiResponseListener: ApiResponseListener) {
        apiResponseListener.onApiCallStarted()
        val helper = WebServicesHelper("https://www.parentportal.example/api/SchoolWorkingHour")
        helper.generateHeaders()
        helper.get(object : OnApiResponseCallBack {
            override fun onFailure(message: String) {
                apiResponseListener.onApiCallFailure(message)
            }

            override fun onError(response: WebResponseModel) {
                apiResponseListener.onApiCallError(response)
            }

            override fun onSuccess(response: WebResponseModel) {
                apiResponseListener.onApiCallSuccess(response)
            }

            override fun onTokenUpdated() {
                getWorkingDays(apiResponseListener)
            }

        })
    }

    /**
     * Fetches the schedules of one program, with programID appended to the path. Unlike most
     * methods here, this one takes the listener as its last argument.
     */
    fun getWorkingTime(programID: String, apiResponseListener: ApiResponseListener) {
        apiResponseListener.onApiCallStarted()
        val helper = WebServicesHelper("https://www.parentportal.example/api/ProgramSchedule/GetByProgram/" + programID)
        helper.generateHeaders()
        helper.get(object : OnApiResponseCallBack {
            override fun onFailure(message: String) {
                apiResponseListener.onApiCallFailure(message)
            }

            override fun onError(response: WebResponseModel) {
                apiResponseListener.onApiCallError(response)
            }

            override fun onSuccess(response: WebResponseModel) {
                apiResponseListener.onApiCallSuccess(response)
            }

            override fun onTokenUpdated() {
                getWorkingTime(programID, apiResponseListener)
            }

        })
    }

    /**
     * Fetches all add-on program schedules with no parameters.
     */
    fun getAddOns(apiResponseListener: ApiResponseListener) {
        apiResponseListener.onApiCallStarted()
        val helper = WebServicesHelper("https://www.parentportal.example/api/ProgramSchedule/GetAllAddonProgramSchedules")
        helper.generateHeaders()
        helper.get(object : OnApiResponseCallBack {
            override fun onFailure(message: String) {
                apiResponseListener.onApiCallFailure(message)
            }

            override fun onError(response: WebResponseModel) {
                apiResponseListener.onApiCallError(response)
            }

            override fun onSuccess(response: WebResponseModel) {
                apiResponseListener.onApiCallSuccess(response)
            }

            override fun onTokenUpdated() {
                getAddOns(apiResponseListener)
            }

        })
    }

    /**
     * Updates a student's program enrolment with one PUT. The caller supplies the add-on schedule
     * ids and both detail objects already built. This method only serializes them and places them
     * under their keys.
     */
    fun postProgramProfile(
        AddOnProgramScheduleIds: JSONArray,
        StudentId: String,
        StudentWeekDayDetail: JSONObject,
        ProgramScheduleDetail: JSONObject,
        apiResponseListener: ApiResponseListener
    ) {
        apiResponseListener.onApiCallStarted()
        val helper = WebServicesHelper("https://www.parentportal.example/api/student/UpdateStudentProgramDetail")
        // Falls back to a fixed placeholder when no token is stored. The !! below throws a
        // NullPointerException if getValue still returns null.
        val fcmToken = PrefsHelper.getValue("fcm_token", "noTokenGenerated")

        // Only this method adds these two headers, and it sets them before generateHeaders is
        // called.
        helper.addHeader("kinderlink-notificationtoken", fcmToken!!)
        helper.addHeader("kinderlink-apiversion", "v1.0")

        helper.generateHeaders()
        // JSONArray.toString renders the caller's array as it is at this moment. Later changes to
        // that JSONArray are not reflected in the body.
        val addOnScheduleIdsJson = AddOnProgramScheduleIds.toString()
        helper.addJSONArrayParam("AddOnProgramScheduleIds", addOnScheduleIdsJson)

        // StudentId is already a String, so toString returns the same value. This body uses the
        // lowercase key studentId, while editStudentProfile sends StudentId.
        helper.addJSONParam("studentId", StudentId.toString())

        // Both detail objects are serialized here and passed through addObjParam as nested
        // objects, so the caller's JSONObject instances are only read.
        val studentWeekDayDetailStr = StudentWeekDayDetail.toString()
        helper.addObjParam("StudentWeekDayDetail", studentWeekDayDetailStr)

        val programScheduleDetailStr = ProgramScheduleDetail.toString()
        helper.addObjParam("ProgramScheduleDetail", programScheduleDetailStr)

        helper.putJSON(object : OnApiResponseCallBack {
            override fun onSuccess(response: WebResponseModel) {
                apiResponseListener.onApiCallSuccess(response)
            }

            override fun onError(response: WebResponseModel) {
                apiResponseListener.onApiCallError(response)
            }

            override fun onFailure(message: String) {
                apiResponseListener.onApiCallFailure(message)
            }

            override fun onTokenUpdated() {

            }

        })
    }

    /**
     * Updates a student's details in one PUT. Note, ExtraCurricularActivities, StudentId and
     * FamilyId go at the top level, alongside a LivingWithParentIds array and a nested
     * StudentDetail object.
     */
    fun editStudentProfile(
        livingWithParentIds: List<String>,
        dOB: String,
        profileMediaId: String,
        isActive: Boolean,
        studentProfileId: String,
        firstName: String,
        middleName: String,
        lastName: String,
        gender: Int,
        ssNumber: String,
        mediaEntityTypeId: String,
        thumbnailUrl: String,
        url: String,
        mediaId: String,
        note: String,
        extraCurricularActivities: String,
        studentId: String,
        familyId: String,
        apiResponseListener: ApiResponseListener
    ) {
        apiResponseListener.onApiCallStarted()
        val helper = WebServicesHelper("https://www.parentportal.example/api/student/UpdateStudentDetail")
        helper.generateHeaders()
        helper.addJSONParam("Note", note)
        helper.addJSONParam("ExtraCurricularActivities", extraCurricularActivities)
        helper.addJSONParam("StudentId", studentId)
        helper.addJSONParam("FamilyId", familyId)

        // Uses Gson's JsonArray, not org.json, and adds each id as a JSON string. For example, ids
        // ["7", "9"] produce ["7","9"], and an empty list produces "[]".
        val mArray = JsonArray()
        if (livingWithParentIds.size > 0) {
            for (i in 0 until livingWithParentIds.size) {
                mArray.add(livingWithParentIds[i])
            }
        }

        val livingWithParentIdsJson = mArray.toString()
        helper.addJSONArrayParam("LivingWithParentIds", livingWithParentIdsJson)

        // StudentDetail takes the profile id from studentProfileId, which is separate from the
        // top-level StudentId sent above.
        val studentObj = JSONObject()
        studentObj.put("DOB", dOB)
        studentObj.put("ProfileMediaId", profileMediaId)
        studentObj.put("IsActive", isActive)
        studentObj.put("ProfileId", studentProfileId)
        studentObj.put("FirstName", firstName)
        studentObj.put("LastName", lastName)
        studentObj.put("MiddleName", middleName)
        studentObj.put("SSNumber", ssNumber)
        studentObj.put("Gender", gender)

        val studentStr = studentObj.toString()
        helper.addObjParam("StudentDetail", studentStr)
        helper.putJSON(object : OnApiResponseCallBack {
            override fun onSuccess(response: WebResponseModel) {
                apiResponseListener.onApiCallSuccess(response)
            }

            override fun onError(response: WebResponseModel) {
                apiResponseListener.onApiCallError(response)
            }

            override fun onFailure(message: String) {
                apiResponseListener.onApiCallFailure(message)
            }

            override fun onTokenUpdated() {

            }

        })
    }

    /**
     * Fetches the family's pending permission tasks. Paging is fixed in the URL to page 1 with a
     * page size of 99, and this method never requests any other page.
     */
    fun getProfileNotifications(apiResponseListener: ApiResponseListener) {
        apiResponseListener.onApiCallStarted()
        val helper =
            WebServicesHelper("https://www.parentportal.example/api/pendingtask/family/permission?IsPagging=true&PageSize=99&PageNo=1")
        helper.generateHeaders()
        helper.get(object : OnApiResponseCallBack {
            override fun onSuccess(response: WebResponseModel) {
                apiResponseListener.onApiCallSuccess(response)
            }

            override fun onError(response: WebResponseModel) {
                apiResponseListener.onApiCallError(response)
            }

            override fun onFailure(message: String) {
                apiResponseListener.onApiCallFailure(message)
            }

            override fun onTokenUpdated() {
                // The retry repeats the same fixed first-page request.
                getProfileNotifications(apiResponseListener)
            }

        })
    }

}
