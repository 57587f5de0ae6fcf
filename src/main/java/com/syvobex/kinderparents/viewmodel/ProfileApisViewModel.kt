/*
 * Connects profile-related screens to ProfileApiRepo. Each public method creates a fresh
 * MutableLiveData, gives the repository an anonymous ApiResponseListener, and returns that
 * LiveData at once, before any result exists. The listener callbacks fill it later through
 * postValue, so values reach observers on the main thread whichever thread the repository calls
 * back on. Alongside each request, a loading flag is published on the shared isCallRunning
 * LiveData, usually tagged with an id so the screen knows which indicator to toggle. Several
 * methods also turn server errors and transport failures into a DialogModel on mDialog, and every
 * method except getProfileNotifications swaps isCallRunning for a new empty instance after its
 * final callback.
 */
package com.syvobex.kinderparents.viewmodel

import android.app.DatePickerDialog
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.syvobex.kinderparents.R
import com.syvobex.kinderparents.application.KinderLinkParent
import com.syvobex.kinderparents.helper.Logger
import com.syvobex.kinderparents.listener.ApiResponseListener
import com.syvobex.kinderparents.model.ApiCallUiModel
import com.syvobex.kinderparents.model.DialogModel
import com.syvobex.kinderparents.model.profile.student.StudentRestrictionDetail
import com.syvobex.kinderparents.model.webserviceresponse.ErrorCollectionItem
import com.syvobex.kinderparents.model.webserviceresponse.WebResponseModel
import com.syvobex.kinderparents.repository.ProfileApiRepo
import org.json.JSONArray
import org.json.JSONObject

class ProfileApisViewModel : ViewModel() {
    /**
     * One repository instance serves every request this ViewModel makes; each call passes its own
     * listener, so concurrent requests do not share callbacks.
     */
    private val profileApiRepo = ProfileApiRepo()
    /**
     * Declared var because the terminal callbacks replace it with a new, valueless instance. A
     * started event always lands on whichever instance is current when the repository reports the
     * start, and the matching stop event lands on the instance current at that moment, not
     * necessarily the one a screen is observing.
     */
    private var isCallRunning = MutableLiveData<ApiCallUiModel>()
    /**
     * Never reassigned, so a single observer registered once sees every dialog posted by any
     * method. Only the methods that build a DialogModel in their error and failure callbacks write
     * here.
     */
    private val mDialog = MutableLiveData<DialogModel>()
    private val setStartDate = MutableLiveData<Boolean>(false)
    private val setEndDate = MutableLiveData<Boolean>(false)
    private val calenderStartDate = MutableLiveData<DatePickerDialog.OnDateSetListener>()


    /**
     * Returns the instance held at the moment of the call. After a request ends and the field is
     * swapped, earlier observers get no further updates, so a screen has to call this again to
     * follow the next request. The fresh instance has no value, so a new observer does not replay
     * an old stop event.
     */
    fun getCallRunning(): LiveData<ApiCallUiModel> = isCallRunning
    /**
     * Exposed as read-only LiveData so screens can observe dialog requests but only this ViewModel
     * can post them.
     */
    fun getDialog(): LiveData<DialogModel> = mDialog



    /**
     * Loads cities for StateId, which the repository receives after the listener. apiId defaults
     * to 0 and only tags the loading events. Server error responses are posted into the returned
     * LiveData like successes, with no dialog, so the observer must inspect the model itself.
     */
    fun getCityList(StateId: String, apiId: Int = 0): MutableLiveData<WebResponseModel> {
        val mData = MutableLiveData<WebResponseModel>()
        try {
            // The listener is the only path by which results come back; this method has already
            // returned mData before any of these callbacks run.
            profileApiRepo.getCityList(object : ApiResponseListener {
                override fun onApiCallStarted() {
                    // Marks the request as running; the observer uses the id to decide which
                    // progress indicator to show.
                    isCallRunning.postValue(ApiCallUiModel(true, apiId))
                }

                override fun onApiCallSuccess(data: WebResponseModel) {
                    // The stop flag is posted before the swap below, so it goes to the instance a
                    // screen may already observe, which lets that screen hide its loader.
                    isCallRunning.postValue(ApiCallUiModel(false, apiId))
                    mData.postValue(data)
                    // After this reassignment, getCallRunning hands out a new instance. Observers
                    // of the old one stay attached but receive nothing more.
                    isCallRunning = MutableLiveData()
                }

                override fun onApiCallError(data: WebResponseModel) {
                    isCallRunning.postValue(ApiCallUiModel(false, apiId))
                    mData.postValue(data)
                    isCallRunning = MutableLiveData()
                }

                // A transport failure only clears the loading flag here. mData gets no value, so
                // the caller's observer never fires for this request.
                override fun onApiCallFailure(message: String) {
                    isCallRunning.postValue(ApiCallUiModel(false, apiId))
                    isCallRunning = MutableLiveData()
                }

            }, StateId)
        } catch (e: Exception) {
            // Reached only if calling the repository throws synchronously. In that case no
            // callback has posted anything, and the caller receives an empty LiveData.
            e.printStackTrace()
            Logger.e(Unit.toString())
        }
        // Returned before the network result arrives. Callers observe it rather than reading value
        // immediately, which is null until a callback posts.
        return mData
    }

    /**
     * Fetches the permission list for a student and family. Unlike getCityList, an error response
     * also raises a red-titled dialog, and a transport failure raises an orange-titled one.
     */
    fun getPermissionList(
        StudentId: String,
        familyId: String,
        apiId: Int,
    ): MutableLiveData<WebResponseModel> {
        val mData = MutableLiveData<WebResponseModel>()
        try {
            profileApiRepo.getPermissionList(object : ApiResponseListener {
                override fun onApiCallStarted() {
                    isCallRunning.postValue(ApiCallUiModel(true, apiId))
                }

                override fun onApiCallSuccess(data: WebResponseModel) {
                    isCallRunning.postValue(ApiCallUiModel(false, apiId))
                    mData.postValue(data)
                    isCallRunning = MutableLiveData()
                }

                override fun onApiCallError(data: WebResponseModel) {
                    isCallRunning.postValue(ApiCallUiModel(false, apiId))
                    mData.postValue(data)

                    // for showing single error message, single item in errorCollection
                    val errorCollection: List<ErrorCollectionItem?>? =
                        data.errors?.getOrNull(0)?.errorCollection
                    // getOrNull is applied at both levels, so an errors list or errorCollection
                    // that is null or empty yields null. For example, errors = [] gives
                    // errorCollection = null, then errorMessage = null, and the dialog falls back
                    // to str_something_wrong.
                    val errorMessage: String? = errorCollection?.getOrNull(0)?.userMessage
                    // The error response is still posted to mData first, so the screen can react
                    // to the model and show the dialog from the same failure. A red title marks
                    // server-reported errors.
                    mDialog.postValue(
                        DialogModel(
                            true, errorMessage ?: KinderLinkParent.context.getString(R.string.str_something_wrong),
                            null, R.color.title_red, R.color.btn_green,
                            0,0,100,null
                        )
                    )
                    isCallRunning = MutableLiveData()
                }

                override fun onApiCallFailure(message: String) {
                    isCallRunning.postValue(ApiCallUiModel(false, apiId))
                    // For transport failures, the raw message string from the repository is shown
                    // as is, with an orange title, which the observer can use to tell it apart
                    // from server errors.
                    mDialog.postValue(
                        DialogModel(
                            true, message,
                            null, R.color.title_orange, R.color.btn_green,
                            0,0,100,null
                        )
                    )
                    isCallRunning = MutableLiveData()
                }

            }, StudentId, familyId)
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.e(Unit.toString())
        }
        return mData
    }

    /**
     * Loads the family's lives list. The loading events use the fixed id 1 instead of a
     * caller-supplied id, so an observer cannot tell them apart from editRestriction's, which uses
     * 1 as well.
     */
    fun getLivesList(familyId: String): MutableLiveData<WebResponseModel> {
        val mData = MutableLiveData<WebResponseModel>()
        try {
            profileApiRepo.getLivesList(object : ApiResponseListener {
                override fun onApiCallStarted() {
                    isCallRunning.postValue(ApiCallUiModel(true, 1))
                }

                override fun onApiCallSuccess(data: WebResponseModel) {
                    isCallRunning.postValue(ApiCallUiModel(false, 1))
                    mData.postValue(data)
                    isCallRunning = MutableLiveData()
                }

                override fun onApiCallError(data: WebResponseModel) {
                    isCallRunning.postValue(ApiCallUiModel(false, 1))
                    mData.postValue(data)


                    // for showing single error message, single item in errorCollection
                    val errorCollection: List<ErrorCollectionItem?>? =
                        data.errors?.get(0)?.errorCollection
                    // Uses get(0) rather than getOrNull. A null list still falls back to the
                    // generic string through the safe calls, but a present, empty list makes get
                    // throw IndexOutOfBoundsException instead.
                    val errorMessage: String? = errorCollection?.get(0)?.userMessage
                    mDialog.postValue(
                        DialogModel(
                            true, errorMessage ?: KinderLinkParent.context.getString(R.string.str_something_wrong),
                            null, R.color.title_red, R.color.btn_green,
                            0, 0, 100, null
                        )
                    )
                    isCallRunning = MutableLiveData()
                }

                // Failure raises a dialog but, as elsewhere, posts nothing to mData, so callers
                // relying only on the returned LiveData see no outcome.
                override fun onApiCallFailure(message: String) {
                    isCallRunning.postValue(ApiCallUiModel(false, 1))
                    mDialog.postValue(
                        DialogModel(
                            true, message,
                            null, R.color.title_orange, R.color.btn_green,
                            0, 0, 100, null
                        )
                    )
                    isCallRunning = MutableLiveData()
                }

            }, familyId)
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.e(Unit.toString())
        }
        return mData
    }

    /**
     * Submits a permission acceptance. The five strings are forwarded after the listener in
     * exactly this order, and since all are Strings, a mismatch with the repository's parameter
     * order would compile and send wrong values.
     */
    fun addPermission(
        StudentId: String,
        FamilyId: String,
        DynamicPermission: String,
        ParentId: String,
        Acceptdate: String,
        apiId: Int,
    ): MutableLiveData<WebResponseModel> {
        val mData = MutableLiveData<WebResponseModel>()
        try {
            profileApiRepo.addPermission(
                object : ApiResponseListener {
                    override fun onApiCallStarted() {
                        isCallRunning.postValue(ApiCallUiModel(true, apiId))
                    }

                    override fun onApiCallSuccess(data: WebResponseModel) {
                        isCallRunning.postValue(ApiCallUiModel(false, apiId))
                        mData.postValue(data)
                        isCallRunning = MutableLiveData()
                    }

                    // Error handling matches getLivesList: the model goes to mData, and the first
                    // server userMessage, or the generic string, goes to a red-titled dialog.
                    override fun onApiCallError(data: WebResponseModel) {
                        isCallRunning.postValue(ApiCallUiModel(false, apiId))
                        mData.postValue(data)


                        // for showing single error message, single item in errorCollection
                        val errorCollection: List<ErrorCollectionItem?>? =
                            data.errors?.get(0)?.errorCollection
                        // As in getLivesList, an errors or errorCollection list that is present
                        // but empty throws here, because get(0) has no bounds check.
                        val errorMessage: String? = errorCollection?.get(0)?.userMessage
                        mDialog.postValue(
                            DialogModel(
                                true, errorMessage ?: KinderLinkParent.context.getString(R.string.str_something_wrong),
                                null, R.color.title_red, R.color.btn_green,
                                0, 0, 100, null
                            )
                        )
                        isCallRunning = MutableLiveData()
                    }

                    // The failure message from the repository is shown directly. No fallback is
                    // applied, so whatever text the repository supplies is what the user sees.
                    override fun onApiCallFailure(message: String) {
                        isCallRunning.postValue(ApiCallUiModel(false, apiId))
                        mDialog.postValue(
                            DialogModel(
                                true, message,
                                null, R.color.title_orange, R.color.btn_green,
                                0, 0, 100, null
                            )
                        )
                        isCallRunning = MutableLiveData()
                    }

                },
                StudentId,
                FamilyId,
                DynamicPermission,
                ParentId,
                Acceptdate
            )
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.e(Unit.toString())
        }
        return mData
    }


    /**
     * Sends the edited restriction list for one student profile. The ArrayList is handed to the
     * repository as passed, so later changes by the caller before the request is built could
     * affect what is sent.
     */
    fun editRestriction(
        studentRestrictionDetail: ArrayList<StudentRestrictionDetail>,
        student_profile_Id: String,
    ): MutableLiveData<WebResponseModel> {
        val mData = MutableLiveData<WebResponseModel>()
        try {
            profileApiRepo.editRestriction(
                object : ApiResponseListener {
                    override fun onApiCallStarted() {
                        // Fixed id 1, shared with getLivesList; an observer routing loaders by id
                        // treats both requests alike.
                        isCallRunning.postValue(ApiCallUiModel(true, 1))
                    }

                    override fun onApiCallSuccess(data: WebResponseModel) {
                        isCallRunning.postValue(ApiCallUiModel(false, 1))
                        mData.postValue(data)
                        isCallRunning = MutableLiveData()
                    }

                    // Same error-dialog path as the other write calls: the response is posted to
                    // mData, then the first userMessage is shown with a red title.
                    override fun onApiCallError(data: WebResponseModel) {
                        isCallRunning.postValue(ApiCallUiModel(false, 1))
                        mData.postValue(data)


                        // for showing single error message, single item in errorCollection
                        val errorCollection: List<ErrorCollectionItem?>? =
                            data.errors?.get(0)?.errorCollection
                        val errorMessage: String? = errorCollection?.get(0)?.userMessage
                        mDialog.postValue(
                            DialogModel(
                                true, errorMessage ?: KinderLinkParent.context.getString(R.string.str_something_wrong),
                                null, R.color.title_red, R.color.btn_green,
                                0, 0, 100, null
                            )
                        )
                        isCallRunning = MutableLiveData()
                    }

                    override fun onApiCallFailure(message: String) {
                        isCallRunning.postValue(ApiCallUiModel(false, 1))
                        mDialog.postValue(
                            DialogModel(
                                true, message,
                                null, R.color.title_orange, R.color.btn_green,
                                0, 0, 100, null
                            )
                        )
                        isCallRunning = MutableLiveData()
                    }

                },
                studentRestrictionDetail,
                student_profile_Id
            )
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.e(Unit.toString())
        }
        return mData
    }


    /**
     * Saves parent profile and address details. All 38 values are forwarded positionally and
     * unchanged, many of them adjacent Strings or Booleans, so reordering either list compiles
     * cleanly but sends fields under the wrong names. Unlike the earlier methods, the listener is
     * the last argument here.
     */
    fun editProfile(
        FamilyId: String,
        FirstName: String,
        MiddleName: String,
        LastName: String,
        ProfileId: String,
        SSNumber: String,
        EINumber: String,
        GenderId: Int,
        DOB: String,
        IsActive: Boolean,
        FullName: String,
        ProfileMediaId: String,
        ParentId: String,
        IsAppInstalled: Boolean,
        LastAppUseDate: String,
        IsPolicySignOff: Boolean,
        IsPrimary: Boolean,
        AccessCode: String,
        Note: String,
        RelationshipId: Int,
        Status: Int,
        ParentIsActive: Boolean,
        IsDeleted: Boolean,
        ProfileIdParent: String,
        IsLeadConverted: Boolean,
        IsLedgerCreated: Boolean,
        AddressId: String,
        AddressLine1: String,
        AddressLine2: String,
        AddressTypeId: Int,
        CityId: Int,
        StateId: Int,
        Zip: String,
        Phone1: String,
        MobileNotification: Boolean,
        EmailNotification: Boolean,
        Email: String,
        Mobile: String,
    ): MutableLiveData<WebResponseModel> {
        val mData = MutableLiveData<WebResponseModel>()
        try {
            // No validation or trimming happens in this layer; empty strings and zero ids reach
            // the repository exactly as the screen supplies them.
            profileApiRepo.editProfile(
                FamilyId,
                FirstName,
                MiddleName,
                LastName,
                ProfileId,
                SSNumber,
                EINumber,
                GenderId,
                DOB,
                IsActive,
                FullName,
                ProfileMediaId,
                ParentId,
                IsAppInstalled,
                LastAppUseDate,
                IsPolicySignOff,
                IsPrimary,
                AccessCode,
                Note,
                RelationshipId,
                Status,
                ParentIsActive,
                IsDeleted,
                ProfileIdParent,
                IsLeadConverted,
                IsLedgerCreated,
                AddressId,
                AddressLine1,
                AddressLine2,
                AddressTypeId,
                CityId,
                StateId,
                Zip,
                Phone1,
                MobileNotification,
                EmailNotification,
                Email,
                Mobile,
                object : ApiResponseListener {
                    override fun onApiCallStarted() {
                        // Tagged with the view id R.id.pbLoading, so the observer can match the
                        // event to that progress bar directly rather than through a numeric
                        // request code.
                        isCallRunning.postValue(ApiCallUiModel(true, R.id.pbLoading))
                    }

                    override fun onApiCallSuccess(data: WebResponseModel) {
                        isCallRunning.postValue(ApiCallUiModel(false, R.id.pbLoading))
                        mData.postValue(data)
                        isCallRunning = MutableLiveData()
                    }

                    // A server error both delivers the model to the caller and queues a dialog.
                    // Since both use postValue, the two observers fire on the main thread after
                    // this callback returns.
                    override fun onApiCallError(data: WebResponseModel) {
                        isCallRunning.postValue(ApiCallUiModel(false, R.id.pbLoading))
                        mData.postValue(data)


                        // for showing single error message, single item in errorCollection
                        val errorCollection: List<ErrorCollectionItem?>? =
                            data.errors?.get(0)?.errorCollection
                        // get(0) requires any non-null errors list and errorCollection to have at
                        // least one element; only null lists reach the str_something_wrong
                        // fallback.
                        val errorMessage: String? = errorCollection?.get(0)?.userMessage
                        mDialog.postValue(
                            DialogModel(
                                true, errorMessage ?: KinderLinkParent.context.getString(R.string.str_something_wrong),
                                null, R.color.title_red, R.color.btn_green,
                                0, 0, 100, null
                            )
                        )
                        isCallRunning = MutableLiveData()
                    }

                    override fun onApiCallFailure(message: String) {
                        isCallRunning.postValue(ApiCallUiModel(false, R.id.pbLoading))
                        mDialog.postValue(
                            DialogModel(
                                true, message,
                                null, R.color.title_orange, R.color.btn_green,
                                0, 0, 100, null
                            )
                        )
                        isCallRunning = MutableLiveData()
                    }

                }
            )
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.e(Unit.toString())
        }
        return mData
    }

    /**
     * Saves a student's profile; the 18 values, including the living-with parent id list, are
     * passed straight to the repository in this order, with the listener last.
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
        genderId: Int,
        ssNumber: String,
        mediaEntityTypeId: String,
        thumbnailUrl: String,
        url: String,
        mediaId: String,
        note: String,
        extraCurricularActivities: String,
        studentId: String,
        familyId: String
    ): MutableLiveData<WebResponseModel> {


        val mData = MutableLiveData<WebResponseModel>()
        try {
            // The argument order here must mirror the repository signature exactly. Several
            // neighbouring parameters share the String type, so a swap is not caught by the
            // compiler.
            profileApiRepo.editStudentProfile(
                    livingWithParentIds,
                    dOB,
                    profileMediaId,
                    isActive,
                    studentProfileId,
                    firstName,
                    middleName,
                    lastName,
                    genderId,
                    ssNumber,
                    mediaEntityTypeId,
                    thumbnailUrl,
                    url,
                    mediaId,
                    note,
                    extraCurricularActivities,
                    studentId,
                    familyId,
                object : ApiResponseListener {
                    override fun onApiCallStarted() {
                        isCallRunning.postValue(ApiCallUiModel(true, R.id.pbLoading))
                    }

                    // Loading stops before the result is posted. Both go through postValue, so
                    // observers of each LiveData are notified independently on the main thread.
                    override fun onApiCallSuccess(data: WebResponseModel) {
                        isCallRunning.postValue(ApiCallUiModel(false,
                            R.id.pbLoading))
                        mData.postValue(data)
                        isCallRunning = MutableLiveData()
                    }

                    override fun onApiCallError(data: WebResponseModel) {
                        isCallRunning.postValue(ApiCallUiModel(false,
                            R.id.pbLoading))
                        mData.postValue(data)


                        // for showing single error message, single item in errorCollection
                        val errorCollection: List<ErrorCollectionItem?>? =
                            data.errors?.get(0)?.errorCollection
                        // Only the first error's first collection item is shown, as the existing
                        // note says; any further server messages in either list are dropped.
                        val errorMessage: String? = errorCollection?.get(0)?.userMessage
                        mDialog.postValue(
                            DialogModel(
                                true, errorMessage ?: KinderLinkParent.context.getString(R.string.str_something_wrong),
                                null, R.color.title_red, R.color.btn_green,
                                0, 0, 100, null
                            )
                        )
                        isCallRunning = MutableLiveData()
                    }

                    // Orange-titled dialog with the repository's failure text; mData stays without
                    // a value for this request.
                    override fun onApiCallFailure(message: String) {
                        isCallRunning.postValue(ApiCallUiModel(false,
                            R.id.pbLoading))
                        mDialog.postValue(
                            DialogModel(
                                true, message,
                                null, R.color.title_orange, R.color.btn_green,
                                0, 0, 100, null
                            )
                        )
                        isCallRunning = MutableLiveData()
                    }

                })
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.e(Unit.toString())
        }
        return mData
    }

    /**
     * Uploads a profile image. FileName and FileData are forwarded untouched, so any encoding
     * FileData needs must already be applied by the caller.
     */
    fun postEditImage(
        ProfileId: String,
        FileName: String,
        FileData: String,
        MediaEntityTypeId: String,
    ): MutableLiveData<WebResponseModel> {
        val mData = MutableLiveData<WebResponseModel>()
        try {
            profileApiRepo.postEditImage(
                ProfileId,
                FileName,
                FileData,
                MediaEntityTypeId,
                object : ApiResponseListener {
                    override fun onApiCallStarted() {
                        isCallRunning.postValue(ApiCallUiModel(true, R.id.pbLoading))
                    }

                    override fun onApiCallSuccess(data: WebResponseModel) {
                        isCallRunning.postValue(ApiCallUiModel(false,
                            R.id.pbLoading))
                        mData.postValue(data)
                        isCallRunning = MutableLiveData()
                    }

                    override fun onApiCallError(data: WebResponseModel) {
                        isCallRunning.postValue(ApiCallUiModel(false,
                            R.id.pbLoading))
                        mData.postValue(data)


                        // for showing single error message, single item in errorCollection
                        val errorCollection: List<ErrorCollectionItem?>? =
                            data.errors?.get(0)?.errorCollection
                        // An errors list that is present but has no entries, or an entry whose
                        // errorCollection is empty, throws from get(0) rather than falling back to
                        // the generic message.
                        val errorMessage: String? = errorCollection?.get(0)?.userMessage
                        mDialog.postValue(
                            DialogModel(
                                true, errorMessage ?: KinderLinkParent.context.getString(R.string.str_something_wrong),
                                null, R.color.title_red, R.color.btn_green,
                                0, 0, 100, null
                            )
                        )
                        isCallRunning = MutableLiveData()
                    }

                    override fun onApiCallFailure(message: String) {
                        isCallRunning.postValue(ApiCallUiModel(false,
                            R.id.pbLoading))
                        mDialog.postValue(
                            DialogModel(
                                true, message,
                                null, R.color.title_orange, R.color.btn_green,
                                0, 0, 100, null
                            )
                        )
                        isCallRunning = MutableLiveData()
                    }

                }
            )
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.e(Unit.toString())
        }
        return mData
    }

    /**
     * Fetches the student profile with no arguments. The loading events carry no id argument, and
     * no dialog is raised for errors or failures; an error response reaches the caller only
     * through mData.
     */
    fun studentProfile(): MutableLiveData<WebResponseModel> {
        val mData = MutableLiveData<WebResponseModel>()
        try {
            profileApiRepo.studentProfile(object : ApiResponseListener {
                override fun onApiCallStarted() {
                    isCallRunning.postValue(ApiCallUiModel(true))
                }

                override fun onApiCallSuccess(data: WebResponseModel) {
                    isCallRunning.postValue(ApiCallUiModel(false))
                    mData.postValue(data)
                    isCallRunning = MutableLiveData()
                }

                override fun onApiCallError(data: WebResponseModel) {
                    isCallRunning.postValue(ApiCallUiModel(false))
                    mData.postValue(data)
                    isCallRunning = MutableLiveData()
                }

                // Failure posts nothing to mData and shows nothing, so the screen only sees the
                // loader stop.
                override fun onApiCallFailure(message: String) {
                    isCallRunning.postValue(ApiCallUiModel(false))
                    isCallRunning = MutableLiveData()
                }

            })
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.e(Unit.toString())
        }
        return mData
    }

    /**
     * Loads programs for the school. Its callbacks follow studentProfile: loading events without
     * an id, error responses passed through to mData, and failures only clearing the loader.
     */
    fun getProgramBySchool(): MutableLiveData<WebResponseModel> {
        val mData = MutableLiveData<WebResponseModel>()
        try {
            profileApiRepo.getProgramBySchool(object : ApiResponseListener {
                override fun onApiCallStarted() {
                    isCallRunning.postValue(ApiCallUiModel(true))
                }

                override fun onApiCallSuccess(data: WebResponseModel) {
                    isCallRunning.postValue(ApiCallUiModel(false))
                    mData.postValue(data)
                    isCallRunning = MutableLiveData()
                }

                override fun onApiCallError(data: WebResponseModel) {
                    isCallRunning.postValue(ApiCallUiModel(false))
                    mData.postValue(data)
                    isCallRunning = MutableLiveData()
                }

                override fun onApiCallFailure(message: String) {
                    isCallRunning.postValue(ApiCallUiModel(false))
                    isCallRunning = MutableLiveData()
                }

            })
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.e(Unit.toString())
        }
        return mData
    }

    /**
     * Requests ledger transactions between two dates through the repository's getLedgerList. The
     * dates go after the listener in the order endDate, then startDate, and since both are
     * Strings, the repository's own parameter order decides which is read as which.
     */
    fun getLedgerTransactionDetails(startDate : String,endDate : String): MutableLiveData<WebResponseModel> {
        val mData = MutableLiveData<WebResponseModel>()

        try {
            profileApiRepo.getLedgerList(object : ApiResponseListener {
                override fun onApiCallStarted() {
                    isCallRunning.postValue(ApiCallUiModel(true))
                }

                override fun onApiCallSuccess(data: WebResponseModel) {
                    isCallRunning.postValue(ApiCallUiModel(false))
                    mData.postValue(data)
                    isCallRunning = MutableLiveData()
                }

                // No dialog here; the caller inspects the error model posted to mData itself.
                override fun onApiCallError(data: WebResponseModel) {
                    isCallRunning.postValue( ApiCallUiModel(false))
                    mData.postValue( data )
                    isCallRunning = MutableLiveData()
                }

                override fun onApiCallFailure(message: String) {
                    isCallRunning.postValue(ApiCallUiModel(false))
                    isCallRunning = MutableLiveData()
                }
            } , endDate , startDate)
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.e(Unit.toString())
        }
        return mData
    }

    /**
     * Loads working days with the same callback pattern as getProgramBySchool: the loading flag
     * carries no id, and failures leave mData empty.
     */
    fun getWorkingDays(): MutableLiveData<WebResponseModel> {
        val mData = MutableLiveData<WebResponseModel>()
        try {
            profileApiRepo.getWorkingDays(object : ApiResponseListener {
                override fun onApiCallStarted() {
                    isCallRunning.postValue(ApiCallUiModel(true))
                }

                override fun onApiCallSuccess(data: WebResponseModel) {
                    isCallRunning.postValue(ApiCallUiModel(false))
                    mData.postValue(data)
                    isCallRunning = MutableLiveData()
                }

                override fun onApiCallError(data: WebResponseModel) {
                    isCallRunning.postValue(ApiCallUiModel(false))
                    mData.postValue(data)
                    isCallRunning = MutableLiveData()
                }

                override fun onApiCallFailure(message: String) {
                    isCallRunning.postValue(ApiCallUiModel(false))
                    isCallRunning = MutableLiveData()
                }

            })
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.e(Unit.toString())
        }
        return mData
    }

    /**
     * Loads working times for one program. Unlike most calls in this class, programID comes before
     * the listener in the repository call.
     */
    fun getWorkingTime(programID: String): MutableLiveData<WebResponseModel> {
        val mData = MutableLiveData<WebResponseModel>()
        try {
            profileApiRepo.getWorkingTime(programID, object : ApiResponseListener {
                override fun onApiCallStarted() {
                    isCallRunning.postValue(ApiCallUiModel(true))
                }

                override fun onApiCallSuccess(data: WebResponseModel) {
                    isCallRunning.postValue(ApiCallUiModel(false))
                    mData.postValue(data)
                    isCallRunning = MutableLiveData()
                }

                override fun onApiCallError(data: WebResponseModel) {
                    isCallRunning.postValue(ApiCallUiModel(false))
                    mData.postValue(data)
                    isCallRunning = MutableLiveData()
                }

                override fun onApiCallFailure(message: String) {
                    isCallRunning.postValue(ApiCallUiModel(false))
                    isCallRunning = MutableLiveData()
                }

            })
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.e(Unit.toString())
        }
        return mData
    }

    /**
     * Loads add-on options. Errors are returned only through mData, and transport failures only
     * stop the loader.
     */
    fun getAddOns(): MutableLiveData<WebResponseModel> {
        val mData = MutableLiveData<WebResponseModel>()
        try {
            profileApiRepo.getAddOns(object : ApiResponseListener {
                override fun onApiCallStarted() {
                    isCallRunning.postValue(ApiCallUiModel(true))
                }

                override fun onApiCallSuccess(data: WebResponseModel) {
                    isCallRunning.postValue(ApiCallUiModel(false))
                    mData.postValue(data)
                    isCallRunning = MutableLiveData()
                }

                override fun onApiCallError(data: WebResponseModel) {
                    isCallRunning.postValue(ApiCallUiModel(false))
                    mData.postValue(data)
                    isCallRunning = MutableLiveData()
                }

                override fun onApiCallFailure(message: String) {
                    isCallRunning.postValue(ApiCallUiModel(false))
                    isCallRunning = MutableLiveData()
                }

            })
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.e(Unit.toString())
        }
        return mData
    }

    /**
     * Submits a student's program schedule. The JSONArray and JSONObject values are passed to the
     * repository as the caller built them; this method neither reads nor copies them.
     */
    fun postProgramProfile(
        AddOnProgramScheduleIds: JSONArray,
        StudentId: String,
        StudentWeekDayDetail: JSONObject,
        ProgramScheduleDetail: JSONObject
    ): MutableLiveData<WebResponseModel> {
        val mData = MutableLiveData<WebResponseModel>()
        try {
            profileApiRepo.postProgramProfile(AddOnProgramScheduleIds,StudentId,StudentWeekDayDetail,ProgramScheduleDetail,
                object : ApiResponseListener {
                    override fun onApiCallStarted() {
                        isCallRunning.postValue(ApiCallUiModel(true, R.id.pbLoading))
                    }

                    override fun onApiCallSuccess(data: WebResponseModel) {
                        isCallRunning.postValue(ApiCallUiModel(false, R.id.pbLoading))
                        mData.postValue(data)
                        isCallRunning = MutableLiveData()
                    }

                    // The server error goes both to the caller and to a red-titled dialog, like
                    // the other write calls that tag R.id.pbLoading.
                    override fun onApiCallError(data: WebResponseModel) {
                        isCallRunning.postValue(ApiCallUiModel(false, R.id.pbLoading))
                        mData.postValue(data)


                        // for showing single error message, single item in errorCollection
                        val errorCollection: List<ErrorCollectionItem?>? =
                            data.errors?.get(0)?.errorCollection
                        // Same precondition as the other get(0) lookups: an errors or
                        // errorCollection list that is present must hold at least one item, or
                        // this line throws.
                        val errorMessage: String? = errorCollection?.get(0)?.userMessage
                        mDialog.postValue(
                            DialogModel(
                                true, errorMessage ?: KinderLinkParent.context.getString(R.string.str_something_wrong),
                                null, R.color.title_red, R.color.btn_green,
                                0, 0, 100, null
                            )
                        )
                        isCallRunning = MutableLiveData()
                    }

                    // Orange-titled dialog carrying the repository's message; mData stays without
                    // a value.
                    override fun onApiCallFailure(message: String) {
                        isCallRunning.postValue(ApiCallUiModel(false,
                            R.id.pbLoading))
                        mDialog.postValue(
                            DialogModel(
                                true, message,
                                null, R.color.title_orange, R.color.btn_green,
                                0, 0, 100, null
                            )
                        )
                        isCallRunning = MutableLiveData()
                    }

                })
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.e(Unit.toString())
        }
        return mData
    }


    /**
     * Loads profile notifications. showLoader sets the started flag, so passing false lets a
     * background refresh run without a visible loader. This is the only method that keeps the same
     * isCallRunning instance afterwards, so a screen observing it keeps seeing later requests'
     * events.
     */
    fun getProfileNotifications(showLoader: Boolean): MutableLiveData<WebResponseModel> {
        val mData = MutableLiveData<WebResponseModel>()
        try {
            profileApiRepo.getProfileNotifications(object : ApiResponseListener {
                override fun onApiCallStarted() {
                    isCallRunning.postValue( ApiCallUiModel(showLoader))
                }

                override fun onApiCallSuccess(data: WebResponseModel) {
                    // Here the result is posted before the loading flag, the reverse of the other
                    // success callbacks; each LiveData still notifies its own observers on the
                    // main thread.
                    mData.postValue(data)
                    isCallRunning.postValue( ApiCallUiModel(false))
                }

                override fun onApiCallError(data: WebResponseModel) {
                    isCallRunning.postValue( ApiCallUiModel(false))
                    mData.postValue(data)
                }

                override fun onApiCallFailure(message: String) {
                    isCallRunning.postValue( ApiCallUiModel(false))
                    // The only failure path that fills mData: it posts a WebResponseModel with
                    // success = false, so the caller's observer always fires and can treat that as
                    // an error without needing the message.
                    mData.postValue(WebResponseModel(success = false))
                }

            })
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.e(Unit.toString())
        }
        return mData
    }
    /**
     * Fetches the details of one permission for a student and family. Error responses and
     * transport failures raise red- and orange-titled dialogs, as in getPermissionList, and apiId
     * tags the loading events.
     */
    fun getPermissionDetails(StudentId: String, FamilyId: String,
                             DynamicPermission : String,apiId: Int,
    ): MutableLiveData<WebResponseModel> {
        val mData = MutableLiveData<WebResponseModel>()
        try {
            profileApiRepo.getPermissionDetails(object : ApiResponseListener {
                override fun onApiCallStarted() {
                    isCallRunning.postValue(ApiCallUiModel(true, apiId))
                }

                override fun onApiCallSuccess(data: WebResponseModel) {
                    isCallRunning.postValue(ApiCallUiModel(false, apiId))
                    mData.postValue(data)
                    isCallRunning = MutableLiveData()
                }

                override fun onApiCallError(data: WebResponseModel) {
                    isCallRunning.postValue(ApiCallUiModel(false, apiId))
                    mData.postValue(data)
                    // for showing single error message, single item in errorCollection
                    val errorCollection: List<ErrorCollectionItem?>? =
                        data.errors?.get(0)?.errorCollection
                    // Unlike getPermissionList, this uses get(0). A present but empty errors list
                    // or errorCollection throws here instead of reaching the str_something_wrong
                    // fallback.
                    val errorMessage: String? = errorCollection?.get(0)?.userMessage
                    mDialog.postValue(
                        DialogModel(
                            true, errorMessage ?: KinderLinkParent.context.getString(R.string.str_something_wrong),
                            null, R.color.title_red, R.color.btn_green,
                            0,0,100,null
                        )
                    )
                    isCallRunning = MutableLiveData()


                }

                // Transport failure shows the repository's message in an orange-titled dialog and
                // stops the loader for apiId; nothing is posted to mData.
                override fun onApiCallFailure(message: String) {
                    isCallRunning.postValue(ApiCallUiModel(false, apiId))
                    mDialog.postValue(
                        DialogModel(
                            true, message,
                            null, R.color.title_orange, R.color.btn_green,
                            0,0,100,null
                        )
                    )
                    isCallRunning = MutableLiveData()
                }

            } , StudentId, FamilyId, DynamicPermission)
        } catch (e: Exception) {
            // Catches only exceptions thrown while the repository call is being made; the returned
            // LiveData then never receives a value.
            e.printStackTrace()
            Logger.e(Unit.toString())
        }
        return mData
    }
}
