/*
 * Connects screens to MessageApiRepo for messages, medication records, pick-up contacts and
 * vacation requests, and turns the repo's listener callbacks into LiveData updates. Each of the
 * nineteen request methods creates a new LiveData for its own response body and gives the repo an
 * anonymous ApiResponseListener. It returns that LiveData at once, before any callback has to run.
 * All of them share two streams: isCallRunning, which carries a running flag tagged with the
 * caller's apiId, and mDialog, which fourteen of them fill on error or failure. The five methods
 * named get… never touch mDialog. A screen reads the body from the returned LiveData, and progress
 * and errors from getCallRunning and getDialog, which it should observe before it starts a call.
 */
package com.syvobex.kinderparents.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.syvobex.kinderparents.R
import com.syvobex.kinderparents.application.KinderLinkParent
import com.syvobex.kinderparents.helper.Logger
import com.syvobex.kinderparents.listener.ApiResponseListener
import com.syvobex.kinderparents.localstorage.reopsitory.MessageApiRepo
import com.syvobex.kinderparents.model.ApiCallUiModel
import com.syvobex.kinderparents.model.DialogModel
import com.syvobex.kinderparents.model.webserviceresponse.WebResponseModel

import org.json.JSONArray
import org.json.JSONObject

/**
 * Because a ViewModel survives configuration changes, callbacks of a request still in flight post
 * into these fields after the screen is recreated, and the new screen receives those values when
 * it observes the same instance.
 */
class MessageApisViewModel : ViewModel() {

    /**
     * Created here rather than passed in, so every request this ViewModel makes goes through this
     * one repository object.
     */
    private val messageApiRepo = MessageApiRepo()

    /**
     * One instance for the ViewModel's lifetime, so an observer attached once sees every request.
     */
    private val isCallRunning = MutableLiveData<ApiCallUiModel>()
    /**
     * Read-only view, so observers cannot post into the stream. Example: postDropOff(..., apiId =
     * 3) posts (true, 3) when started and (false, 3) on success, error or failure. postValue
     * delivers only the last value set before the main thread runs its task, so a start and an end
     * posted back to back may reach the observer as (false, 3) alone.
     */
    fun getCallRunning(): LiveData<ApiCallUiModel> = isCallRunning

    /**
     * Shared by all request methods that report errors, and every DialogModel posted into it
     * passes true as its first argument. The title is either the server's userMessage or the
     * failure message string.
     */
    private val mDialog = MutableLiveData<DialogModel>()
    /**
     * LiveData hands its latest value to each new observer, so a dialog posted before a screen was
     * recreated is delivered again to the recreated screen's observer.
     */
    fun getDialog(): LiveData<DialogModel> = mDialog

    /**
     * Passes isCompleted, lateMinutes, comment and the studentIds array to postRunningLateMessage
     * unchanged, with no checks here. Two overlapping calls get separate result LiveData but share
     * isCallRunning. There they can be told apart only if the caller gives them different apiId
     * values, since apiId defaults to 0.
     */
    fun postRunningLate(
        isCompleted: String,
        lateMinutes: String,
        comment: String,
        studentIds: JSONArray,
        apiId: Int = 0
    ): MutableLiveData<WebResponseModel> {
        // Gets a value only from onApiCallSuccess or onApiCallError. onApiCallFailure leaves it
        // empty, so a caller watching only this LiveData hears nothing when the call fails and
        // must also watch getCallRunning or getDialog.
        val mData = MutableLiveData<WebResponseModel>()
        try {
            messageApiRepo.postRunningLateMessage(
                isCompleted, lateMinutes, comment, studentIds,
                object : ApiResponseListener {
                    // postValue hands the value to the main thread, so these callbacks work
                    // whether the repo invokes them on a background thread or the main thread.
                    // setValue would throw off the main thread.
                    override fun onApiCallStarted() {
                        isCallRunning.postValue(ApiCallUiModel(true, apiId))
                    }

                    override fun onApiCallSuccess(data: WebResponseModel) {
                        // The flag is cleared in each terminal callback (success, error and
                        // failure), so a spinner driven by (true, apiId) is always paired with a
                        // later (false, apiId) once the repo reports an outcome.
                        isCallRunning.postValue(ApiCallUiModel(false, apiId))
                        mData.postValue(data)
                    }

                    // Runs when the server answers with an error body. Unlike onApiCallFailure,
                    // that body still reaches mData, so the screen can read the server's fields as
                    // well as showing the dialog.
                    override fun onApiCallError(data: WebResponseModel) {
                        isCallRunning.postValue(ApiCallUiModel(false, apiId))
                        // mData is posted before the dialog, so the caller receives the error body
                        // before the dialog below.
                        mData.postValue(data)
                        // The title is the userMessage of the first errorCollection entry of the
                        // first error. If a list is empty or any link is null, the generic message is
                        // shown. The colour arguments are R.color.title_red and R.color.btn_green.
                        val userMessage = data.errors?.getOrNull(0)?.errorCollection?.getOrNull(0)?.userMessage
                            ?: KinderLinkParent.context.getString(R.string.str_something_wrong)
                        mDialog.postValue(
                            DialogModel(
                                true,
                                title = userMessage,
                                positiveButtonTitle = R.color.title_red,
                                negativeButtonTitle = R.color.btn_green
                            )
                        )

                    }

                    // A failure carries only a message string and no body, so mData stays empty.
                    // The message becomes the dialog title as is, with title_orange in the first
                    // colour slot where server errors use title_red.
                    override fun onApiCallFailure(message: String) {
                        isCallRunning.postValue(ApiCallUiModel(false, apiId))
                        mDialog.postValue(
                            DialogModel(
                                true,
                                title = message,
                                positiveButtonTitle = R.color.title_orange,
                                negativeButtonTitle = R.color.btn_green
                            )
                        )

                    }

                })
        } catch (e: Exception) {
            // Catches only what is thrown while postRunningLateMessage runs on the caller's
            // thread. A callback that runs after this method has returned is outside this try.
            e.printStackTrace()
            Logger.e(Unit.toString())
        }
        // Returned whether or not the try completed. After a catch it holds no value, and if
        // onApiCallStarted had already run, isCallRunning may keep (true, apiId) with no matching
        // end value.
        return mData
    }

    /**
     * Forwards the five strings in the order the repo call lists them, without parsing the time
     * fields. All of them are String, so two swapped arguments still compile and must be caught by
     * matching this order to postDropOffMessage.
     */
    fun postDropOff(
        StudentId: String,
        LastFedTime: String,
        LastDiaperChangeTime: String,
        isCompleted: String,
        comment: String,
        apiId: Int = 0
    ): MutableLiveData<WebResponseModel> {
        // A new LiveData per call: a screen that sends two drop-offs and observes both LiveData
        // gets each body on its own LiveData, with no crossover.
        val mData = MutableLiveData<WebResponseModel>()
        try {
            messageApiRepo.postDropOffMessage(
                StudentId, LastFedTime, LastDiaperChangeTime, isCompleted, comment,
                object : ApiResponseListener {
                    // Marks this request as started under apiId. With the default 0, this cannot
                    // be told apart from any other request left at 0.
                    override fun onApiCallStarted() {
                        isCallRunning.postValue(ApiCallUiModel(true, apiId))
                    }

                    // The success body is delivered untouched; any status field inside it is left
                    // for the observer to check.
                    override fun onApiCallSuccess(data: WebResponseModel) {
                        isCallRunning.postValue(ApiCallUiModel(false, apiId))
                        mData.postValue(data)
                    }

                    // Same error handling as postRunningLate: the flag is cleared, the body goes
                    // to mData and a red-titled dialog is posted.
                    override fun onApiCallError(data: WebResponseModel) {
                        isCallRunning.postValue(ApiCallUiModel(false, apiId))
                        mData.postValue(data)
                        // When errors, its first entry's errorCollection, or that entry's
                        // userMessage is null, the title falls back to str_something_wrong, read
                        // through the application-wide KinderLinkParent.context.
                        mDialog.postValue(
                            DialogModel(
                                true,
                                title = data.errors?.get(0)?.errorCollection?.get(0)?.userMessage ?: KinderLinkParent.context.getString(R.string.str_something_wrong),
                                positiveButtonTitle = R.color.title_red,
                                negativeButtonTitle = R.color.btn_green
                            )
                        )

                    }

                    // Failure gives only the repo's message, which is shown as the dialog title
                    // without any change here.
                    override fun onApiCallFailure(message: String) {
                        isCallRunning.postValue(ApiCallUiModel(false, apiId))
                        mDialog.postValue(
                            DialogModel(
                                true,
                                title = message,
                                positiveButtonTitle = R.color.title_orange,
                                negativeButtonTitle = R.color.btn_green
                            )
                        )

                    }

                })
        } catch (e: Exception) {
            // Exceptions raised inside postDropOffMessage while it runs here end in this catch,
            // and the caller still gets the LiveData, which then stays empty.
            e.printStackTrace()
            Logger.e(Unit.toString())
        }
        return mData
    }

    /**
     * Takes twenty-one String fields plus apiId and passes them to postMedicationMessage
     * positionally. Nothing is validated or converted here, so dates, times and the
     * IsAcceptTermsCondition flag travel in whatever text form the caller built.
     */
    fun postMedication(
        StudentId: String,
        RequestedBy: String,
        DoctorName: String,
        MedicationName: String,
        PrescriptionNo: String,
        Dosage: String,
        NoteMediaId: String,
        RequestedByParentId: String,
        StartDate: String,
        EndDate: String,
        TimeToGive1: String,
        TimeToGive2: String,
        TimeToGive3: String,
        MedicationReasons: String,
        MedicationReactions: String,
        DosageInstructions: String,
        TypeOfMedication: String,
        StopInstructions: String,
        IsAcceptTermsCondition: String,
        AcceptedDateOn: String,
        AcceptedBy: String,
        apiId: Int = 0
    ): MutableLiveData<WebResponseModel> {
        // The body of the created medication record, or the server's error body, arrives here. A
        // failure leaves it empty, as in every other method.
        val mData = MutableLiveData<WebResponseModel>()
        try {
            // The arguments are matched by position, not by name. Adding or reordering a field
            // means changing both this list and the repo signature in step, or values silently
            // land in the wrong field.
            messageApiRepo.postMedicationMessage(
                StudentId,
                RequestedBy,
                DoctorName,
                MedicationName,
                PrescriptionNo,
                Dosage,
                NoteMediaId,
                RequestedByParentId,
                StartDate,
                EndDate,
                TimeToGive1,
                TimeToGive2,
                TimeToGive3,
                MedicationReasons,
                MedicationReactions,
                DosageInstructions,
                TypeOfMedication,
                StopInstructions,
                IsAcceptTermsCondition,
                AcceptedDateOn,
                AcceptedBy,
                object : ApiResponseListener {
                    // Posted before any outcome, so an observer of getCallRunning can show
                    // progress for this apiId as soon as the repo starts the call.
                    override fun onApiCallStarted() {
                        isCallRunning.postValue(ApiCallUiModel(true, apiId))
                    }

                    // Clears the flag before posting the body, so the spinner state is updated no
                    // later than the result reaches a screen observing both streams.
                    override fun onApiCallSuccess(data: WebResponseModel) {
                        isCallRunning.postValue(ApiCallUiModel(false, apiId))
                        mData.postValue(data)
                    }

                    // A server error still yields a body in mData, and also a dialog built from
                    // the first error's first collection entry.
                    override fun onApiCallError(data: WebResponseModel) {
                        isCallRunning.postValue(ApiCallUiModel(false, apiId))
                        // The error body reaches the caller before the dialog title lookup, which
                        // throws on an empty error list.
                        mData.postValue(data)
                        mDialog.postValue(
                            DialogModel(
                                true,
                                title = data.errors?.get(0)?.errorCollection?.get(0)?.userMessage ?: KinderLinkParent.context.getString(R.string.str_something_wrong),
                                positiveButtonTitle = R.color.title_red,
                                negativeButtonTitle = R.color.btn_green
                            )
                        )
                    }

                    // No body exists on this path; the only trace a screen gets is (false, apiId)
                    // and an orange-titled dialog carrying the message.
                    override fun onApiCallFailure(message: String) {
                        isCallRunning.postValue(ApiCallUiModel(false, apiId))
                        mDialog.postValue(
                            DialogModel(
                                true,
                                title = message,
                                positiveButtonTitle = R.color.title_orange,
                                negativeButtonTitle = R.color.btn_green
                            )
                        )
                    }
                })
        } catch (e: Exception) {
            // Only the synchronous part of postMedicationMessage is covered; the listener may
            // still fire later if the repo had already queued the request before throwing.
            e.printStackTrace()
            Logger.e(Unit.toString())
        }
        return mData
    }

    /**
     * Sends a file as the String FileData together with FileName and MediaEntityTypeId; no
     * encoding or size check happens here. The response body reaches the caller on the returned
     * LiveData like the other posts.
     */
    fun postMedicationImage(
        FileName: String,
        FileData: String,
        MediaEntityTypeId: String,
        apiId: Int = 0
    ): MutableLiveData<WebResponseModel> {
        // Unobserved until the caller attaches an observer; a value posted earlier is still
        // delivered on attach, since LiveData keeps its latest value.
        val mData = MutableLiveData<WebResponseModel>()
        try {
            messageApiRepo.postMedicationImage(
                FileName,
                FileData,
                MediaEntityTypeId,
                object : ApiResponseListener {
                    // Uses the same shared isCallRunning as text requests, so an upload and a form
                    // post running together are distinguishable only by their apiId values.
                    override fun onApiCallStarted() {
                        isCallRunning.postValue(ApiCallUiModel(true, apiId))
                    }

                    override fun onApiCallSuccess(data: WebResponseModel) {
                        isCallRunning.postValue(ApiCallUiModel(false, apiId))
                        mData.postValue(data)
                    }

                    // An upload rejected by the server posts both its error body and a red-titled
                    // dialog, so a screen that also shows its own message for mData errors
                    // displays two.
                    override fun onApiCallError(data: WebResponseModel) {
                        isCallRunning.postValue(ApiCallUiModel(false, apiId))
                        mData.postValue(data)
                        mDialog.postValue(
                            DialogModel(
                                true,
                                title = data.errors?.get(0)?.errorCollection?.get(0)?.userMessage ?: KinderLinkParent.context.getString(R.string.str_something_wrong),
                                positiveButtonTitle = R.color.title_red,
                                negativeButtonTitle = R.color.btn_green
                            )
                        )
                    }

                    // Orange-titled dialog with the repo's failure text; mData receives nothing.
                    override fun onApiCallFailure(message: String) {
                        isCallRunning.postValue(ApiCallUiModel(false, apiId))
                        mDialog.postValue(
                            DialogModel(
                                true,
                                title = message,
                                positiveButtonTitle = R.color.title_orange,
                                negativeButtonTitle = R.color.btn_green
                            )
                        )
                    }
                })
        } catch (e: Exception) {
            // After a catch the returned LiveData never gets a value from this call.
            e.printStackTrace()
            Logger.e(Unit.toString())
        }
        return mData
    }

    /**
     * Takes the same twenty-one fields as postMedication, preceded by MedicationDetailId and
     * ApprovedByAdminId, for twenty-three Strings plus apiId. They go to updateMedicationMessage
     * in that order.
     */
    fun updateMedication(
        MedicationDetailId: String,
        ApprovedByAdminId: String,
        StudentId: String,
        RequestedBy: String,
        DoctorName: String,
        MedicationName: String,
        PrescriptionNo: String,
        Dosage: String,
        NoteMediaId: String,
        RequestedByParentId: String,
        StartDate: String,
        EndDate: String,
        TimeToGive1: String,
        TimeToGive2: String,
        TimeToGive3: String,
        MedicationReasons: String,
        MedicationReactions: String,
        DosageInstructions: String,
        TypeOfMedication: String,
        StopInstructions: String,
        IsAcceptTermsCondition: String,
        AcceptedDateOn: String,
        AcceptedBy: String,
        apiId: Int = 0
    ): MutableLiveData<WebResponseModel> {
        // Holds the update response or error body for this one call only.
        val mData = MutableLiveData<WebResponseModel>()
        try {
            // Positional like postMedication, but with the two identifier strings first. Copying a
            // call from postMedication without adding them shifts every later field by two.
            messageApiRepo.updateMedicationMessage(
                MedicationDetailId,
                ApprovedByAdminId,
                StudentId,
                RequestedBy,
                DoctorName,
                MedicationName,
                PrescriptionNo,
                Dosage,
                NoteMediaId,
                RequestedByParentId,
                StartDate,
                EndDate,
                TimeToGive1,
                TimeToGive2,
                TimeToGive3,
                MedicationReasons,
                MedicationReactions,
                DosageInstructions,
                TypeOfMedication,
                StopInstructions,
                IsAcceptTermsCondition,
                AcceptedDateOn,
                AcceptedBy,
                object : ApiResponseListener {
                    // Start flag for this update, keyed only by apiId.
                    override fun onApiCallStarted() {
                        isCallRunning.postValue(ApiCallUiModel(true, apiId))
                    }

                    override fun onApiCallSuccess(data: WebResponseModel) {
                        isCallRunning.postValue(ApiCallUiModel(false, apiId))
                        mData.postValue(data)
                    }

                    // Error handling matches the create path: flag cleared, body to mData, then a
                    // red dialog.
                    override fun onApiCallError(data: WebResponseModel) {
                        isCallRunning.postValue(ApiCallUiModel(false, apiId))
                        // The error body is delivered first. The dialog title lookup below throws
                        // on an empty error list.
                        mData.postValue(data)
                        mDialog.postValue(
                            DialogModel(
                                true,
                                title = data.errors?.get(0)?.errorCollection?.get(0)?.userMessage ?: KinderLinkParent.context.getString(R.string.str_something_wrong),
                                positiveButtonTitle = R.color.title_red,
                                negativeButtonTitle = R.color.btn_green
                            )
                        )
                    }

                    // The failure message becomes the dialog title with title_orange and btn_green
                    // as colours.
                    override fun onApiCallFailure(message: String) {
                        isCallRunning.postValue(ApiCallUiModel(false, apiId))
                        mDialog.postValue(
                            DialogModel(
                                true,
                                title = message,
                                positiveButtonTitle = R.color.title_orange,
                                negativeButtonTitle = R.color.btn_green
                            )
                        )
                    }
                })
        } catch (e: Exception) {
            // Any exception from updateMedicationMessage stops here, and the caller gets an empty
            // LiveData.
            e.printStackTrace()
            Logger.e(Unit.toString())
        }
        return mData
    }

    /**
     * Paging values arrive as Strings (PageNo, PageSize) and are passed on unchanged. This read
     * method reports problems quietly: errors reach only mData, and failures reach only
     * isCallRunning. No dialog is posted on either path.
     */
    fun getMedicationHistory(
        StudentId: String,
        PageNo: String,
        PageSize: String,
        StartDate: String,
        apiId: Int = 0
    ): MutableLiveData<WebResponseModel> {
        // On failure this stays empty, so a list screen that waits only on it never leaves its
        // loading state unless it also reacts to (false, apiId).
        val mData = MutableLiveData<WebResponseModel>()
        try {
            messageApiRepo.getMedicationHistory(
                StudentId,
                PageNo,
                PageSize,
                StartDate,
                object : ApiResponseListener {
                    // Start flag for this history page under apiId; successive page loads with the
                    // same apiId overwrite each other in the shared stream.
                    override fun onApiCallStarted() {
                        isCallRunning.postValue(ApiCallUiModel(true, apiId))
                    }

                    override fun onApiCallSuccess(data: WebResponseModel) {
                        isCallRunning.postValue(ApiCallUiModel(false, apiId))
                        mData.postValue(data)
                    }

                    // The error body is posted like a success body, so the observer must check its
                    // errors field to tell the two apart.
                    override fun onApiCallError(data: WebResponseModel) {
                        isCallRunning.postValue(ApiCallUiModel(false, apiId))
                        mData.postValue(data)
                    }

                    // Only the flag is cleared; the message string is dropped here.
                    override fun onApiCallFailure(message: String) {
                        isCallRunning.postValue(ApiCallUiModel(false, apiId))
                    }
                })
        } catch (e: Exception) {
            // Catches only exceptions thrown synchronously by getMedicationHistory.
            e.printStackTrace()
            Logger.e(Unit.toString())
        }
        return mData
    }


    /**
     * apiId has no default here, so every caller must pass one. Like the other get… methods, it
     * shows no dialog on error or failure.
     */
    fun getMedicationContactDetails(
        StudentId: String,
        apiId: Int
    ): MutableLiveData<WebResponseModel> {
        // Receives the contact details body, or the error body, for this StudentId.
        val mData = MutableLiveData<WebResponseModel>()
        try {
            messageApiRepo.getMedicationContactDetails(
                StudentId,
                object : ApiResponseListener {
                    // Start flag tagged with the apiId the caller chose.
                    override fun onApiCallStarted() {
                        isCallRunning.postValue(ApiCallUiModel(true, apiId))
                    }

                    override fun onApiCallSuccess(data: WebResponseModel) {
                        isCallRunning.postValue(ApiCallUiModel(false, apiId))
                        mData.postValue(data)
                    }

                    // The error body goes to mData with no dialog, leaving the screen to present
                    // it.
                    override fun onApiCallError(data: WebResponseModel) {
                        isCallRunning.postValue(ApiCallUiModel(false, apiId))
                        mData.postValue(data)
                    }

                    // Failure is visible only as (false, apiId) with no value in mData.
                    override fun onApiCallFailure(message: String) {
                        isCallRunning.postValue(ApiCallUiModel(false, apiId))
                    }
                })
        } catch (e: Exception) {
            // Exceptions from the repo call end here, and the empty LiveData is still returned.
            e.printStackTrace()
            Logger.e(Unit.toString())
        }
        return mData
    }

    /**
     * Sends the ContactDetails array, IsOther as a String and ProfileId; apiId is required. Unlike
     * getMedicationContactDetails, this write shows dialogs on error and failure.
     */
    fun putMedicationContactDetails(
        ContactDetails: JSONArray,
        IsOther: String,
        ProfileId: String,
        apiId: Int
    ): MutableLiveData<WebResponseModel> {
        // Carries the save response or error body for this call.
        val mData = MutableLiveData<WebResponseModel>()
        try {
            // The JSONArray is handed to the repo as the caller built it; this class neither reads
            // nor changes it.
            messageApiRepo.putMedicationContactDetails(
                ContactDetails,
                IsOther,
                ProfileId,
                object : ApiResponseListener {
                    override fun onApiCallStarted() {
                        isCallRunning.postValue(ApiCallUiModel(true, apiId))
                    }

                    override fun onApiCallSuccess(data: WebResponseModel) {
                        isCallRunning.postValue(ApiCallUiModel(false, apiId))
                        mData.postValue(data)
                    }

                    // Posts the error body and then a red dialog titled with the server's first
                    // userMessage or the generic string.
                    override fun onApiCallError(data: WebResponseModel) {
                        isCallRunning.postValue(ApiCallUiModel(false, apiId))
                        mData.postValue(data)
                        mDialog.postValue(
                            DialogModel(
                                true,
                                title = data.errors?.get(0)?.errorCollection?.get(0)?.userMessage ?: KinderLinkParent.context.getString(R.string.str_something_wrong),
                                positiveButtonTitle = R.color.title_red,
                                negativeButtonTitle = R.color.btn_green
                            )
                        )
                    }

                    // Orange-titled dialog with the failure message; mData gets nothing.
                    override fun onApiCallFailure(message: String) {
                        isCallRunning.postValue(ApiCallUiModel(false, apiId))
                        mDialog.postValue(
                            DialogModel(
                                true,
                                title = message,
                                positiveButtonTitle = R.color.title_orange,
                                negativeButtonTitle = R.color.btn_green
                            )
                        )
                    }
                })
        } catch (e: Exception) {
            // After a catch no callback of this call has to follow, so the caller's LiveData may
            // stay empty.
            e.printStackTrace()
            Logger.e(Unit.toString())
        }
        return mData
    }

    /**
     * Passes PickupContactDetails, ContactDetails, FamilyId, StudentIds and Profile to the repo in
     * that order. The JSON objects and arrays are not validated or copied here. apiId has no
     * default.
     */
    fun postPickUpContact(
        PickupContactDetails: JSONObject,
        ContactDetails: JSONArray,
        FamilyId: String,
        StudentIds: JSONArray,
        Profile: JSONObject,
        apiId: Int
    ): MutableLiveData<WebResponseModel> {
        // Holds the create-contact response or error body.
        val mData = MutableLiveData<WebResponseModel>()
        try {
            messageApiRepo.postPickUpContact(
                PickupContactDetails,
                ContactDetails,
                FamilyId,
                StudentIds,
                Profile,
                object : ApiResponseListener {
                    override fun onApiCallStarted() {
                        isCallRunning.postValue(ApiCallUiModel(true, apiId))
                    }

                    override fun onApiCallSuccess(data: WebResponseModel) {
                        isCallRunning.postValue(ApiCallUiModel(false, apiId))
                        mData.postValue(data)
                    }

                    // Server errors post the body and a red dialog, so the screen sees both.
                    override fun onApiCallError(data: WebResponseModel) {
                        isCallRunning.postValue(ApiCallUiModel(false, apiId))
                        mData.postValue(data)
                        mDialog.postValue(
                            DialogModel(
                                true,
                                title = data.errors?.get(0)?.errorCollection?.get(0)?.userMessage ?: KinderLinkParent.context.getString(R.string.str_something_wrong),
                                positiveButtonTitle = R.color.title_red,
                                negativeButtonTitle = R.color.btn_green
                            )
                        )
                    }

                    // The repo's failure message is shown as the dialog title in orange.
                    override fun onApiCallFailure(message: String) {
                        isCallRunning.postValue(ApiCallUiModel(false, apiId))
                        mDialog.postValue(
                            DialogModel(
                                true,
                                title = message,
                                positiveButtonTitle = R.color.title_orange,
                                negativeButtonTitle = R.color.btn_green
                            )
                        )
                    }
                })
        } catch (e: Exception) {
            // Only exceptions thrown during postPickUpContact's own run land here.
            e.printStackTrace()
            Logger.e(Unit.toString())
        }
        return mData
    }

    /**
     * Sends MedicationDetailId, CancelledBy and CancelNote as given and reports errors with
     * dialogs, like the other writes.
     */
    fun postStopMedication(
        MedicationDetailId: String,
        CancelledBy: String,
        CancelNote: String,
        apiId: Int = 0
    ): MutableLiveData<WebResponseModel> {
        // Receives the stop response or error body for this medication.
        val mData = MutableLiveData<WebResponseModel>()
        try {
            messageApiRepo.postStopMedication(
                MedicationDetailId, CancelledBy, CancelNote,
                object : ApiResponseListener {
                    override fun onApiCallStarted() {
                        isCallRunning.postValue(ApiCallUiModel(true, apiId))
                    }

                    override fun onApiCallSuccess(data: WebResponseModel) {
                        isCallRunning.postValue(ApiCallUiModel(false, apiId))
                        mData.postValue(data)
                    }

                    // Error path: flag cleared, body posted, red dialog built from the first
                    // server userMessage.
                    override fun onApiCallError(data: WebResponseModel) {
                        isCallRunning.postValue(ApiCallUiModel(false, apiId))
                        mData.postValue(data)
                        mDialog.postValue(
                            DialogModel(
                                true,
                                title = data.errors?.get(0)?.errorCollection?.get(0)?.userMessage ?: KinderLinkParent.context.getString(R.string.str_something_wrong),
                                positiveButtonTitle = R.color.title_red,
                                negativeButtonTitle = R.color.btn_green
                            )
                        )
                    }

                    // Failure path: flag cleared and an orange dialog posted; no body is
                    // available.
                    override fun onApiCallFailure(message: String) {
                        isCallRunning.postValue(ApiCallUiModel(false, apiId))
                        mDialog.postValue(
                            DialogModel(
                                true,
                                title = message,
                                positiveButtonTitle = R.color.title_orange,
                                negativeButtonTitle = R.color.btn_green
                            )
                        )
                    }
                })
        } catch (e: Exception) {
            // An exception here leaves mData without a value.
            e.printStackTrace()
            Logger.e(Unit.toString())
        }
        return mData
    }

    /**
     * Read method with a default apiId of 0. Like the other get… methods, it posts no dialog, so
     * errors and failures must be handled by the observer.
     */
    fun getAllPickUpContacts(
        FamilyId: String,
        apiId: Int = 0
    ): MutableLiveData<WebResponseModel> {
        // Receives the contact list or the server's error body for FamilyId.
        val mData = MutableLiveData<WebResponseModel>()
        try {
            messageApiRepo.getAllPickUpContacts(
                FamilyId,
                object : ApiResponseListener {
                    override fun onApiCallStarted() {
                        isCallRunning.postValue(ApiCallUiModel(true, apiId))
                    }

                    override fun onApiCallSuccess(data: WebResponseModel) {
                        isCallRunning.postValue(ApiCallUiModel(false, apiId))
                        mData.postValue(data)
                    }

                    // The error body reaches mData only; no dialog is shown for this read.
                    override fun onApiCallError(data: WebResponseModel) {
                        isCallRunning.postValue(ApiCallUiModel(false, apiId))
                        mData.postValue(data)
                    }

                    // Only the flag changes on failure; the message is discarded.
                    override fun onApiCallFailure(message: String) {
                        isCallRunning.postValue(ApiCallUiModel(false, apiId))
                    }
                })
        } catch (e: Exception) {
            // Synchronous exceptions from the repo call end here.
            e.printStackTrace()
            Logger.e(Unit.toString())
        }
        return mData
    }

    /**
     * Takes two Int parameters: id goes to the repo with PickUpContactId and FamilyId, while apiId
     * only tags isCallRunning. Swapping them still compiles but sends the wrong value to the
     * server.
     */
    fun postDeAuthorize(
        PickUpContactId: String,
        FamilyId: String,
        id: Int,
        apiId: Int
    ): MutableLiveData<WebResponseModel> {
        // Holds the de-authorise response or error body.
        val mData = MutableLiveData<WebResponseModel>()
        try {
            messageApiRepo.postDeAuthorize(
                PickUpContactId,
                FamilyId,
                id,
                object : ApiResponseListener {
                    override fun onApiCallStarted() {
                        isCallRunning.postValue(ApiCallUiModel(true, apiId))
                    }

                    override fun onApiCallSuccess(data: WebResponseModel) {
                        isCallRunning.postValue(ApiCallUiModel(false, apiId))
                        mData.postValue(data)
                    }

                    // Posts the error body, then a red dialog titled from the first server
                    // userMessage or str_something_wrong.
                    override fun onApiCallError(data: WebResponseModel) {
                        isCallRunning.postValue(ApiCallUiModel(false, apiId))
                        mData.postValue(data)
                        mDialog.postValue(
                            DialogModel(
                                true,
                                title = data.errors?.get(0)?.errorCollection?.get(0)?.userMessage ?: KinderLinkParent.context.getString(R.string.str_something_wrong),
                                positiveButtonTitle = R.color.title_red,
                                negativeButtonTitle = R.color.btn_green
                            )
                        )
                    }

                    // Shows the failure message in an orange dialog.
                    override fun onApiCallFailure(message: String) {
                        isCallRunning.postValue(ApiCallUiModel(false, apiId))
                        mDialog.postValue(
                            DialogModel(
                                true,
                                title = message,
                                positiveButtonTitle = R.color.title_orange,
                                negativeButtonTitle = R.color.btn_green
                            )
                        )
                    }
                })
        } catch (e: Exception) {
            // The caller still receives the LiveData, empty, when the repo call throws.
            e.printStackTrace()
            Logger.e(Unit.toString())
        }
        return mData
    }

    /**
     * Unlike getMedicationHistory, paging here is typed: category, pageNo and pageSize are Int and
     * isUnread is Boolean, passed to the repo unchanged. Errors and failures post no dialog.
     */
    fun getCommunicationListing(
        category: Int,
        isUnread: Boolean,
        pageNo: Int,
        pageSize: Int,
        apiId: Int = 0
    ): MutableLiveData<WebResponseModel> {
        // One LiveData per page request, so each page's body arrives on the LiveData returned for
        // that page.
        val mData = MutableLiveData<WebResponseModel>()
        try {
            messageApiRepo.getCommunicationListing(
                category,
                isUnread,
                pageNo,
                pageSize,
                object : ApiResponseListener {
                    override fun onApiCallStarted() {
                        isCallRunning.postValue(ApiCallUiModel(true, apiId))
                    }

                    override fun onApiCallSuccess(data: WebResponseModel) {
                        isCallRunning.postValue(ApiCallUiModel(false, apiId))
                        mData.postValue(data)
                    }

                    // An error body is posted just like a success body, with no dialog.
                    override fun onApiCallError(data: WebResponseModel) {
                        isCallRunning.postValue(ApiCallUiModel(false, apiId))
                        mData.postValue(data)
                    }

                    // On failure only (false, apiId) is posted, and the message is dropped.
                    override fun onApiCallFailure(message: String) {
                        isCallRunning.postValue(ApiCallUiModel(false, apiId))
                    }
                })
        } catch (e: Exception) {
            // Only exceptions from getCommunicationListing's own run are caught.
            e.printStackTrace()
            Logger.e(Unit.toString())
        }
        return mData
    }

    /**
     * Loads the thread for one MessageId; it is quiet on error and failure, like the other get…
     * methods.
     */
    fun getCommunicationDetailThread(
        MessageId: String,
        apiId: Int = 0
    ): MutableLiveData<WebResponseModel> {
        // Receives the thread body or the error body.
        val mData = MutableLiveData<WebResponseModel>()
        try {
            messageApiRepo.getCommunicationDetailThread(
                MessageId,

                object : ApiResponseListener {
                    override fun onApiCallStarted() {
                        isCallRunning.postValue(ApiCallUiModel(true, apiId))
                    }

                    override fun onApiCallSuccess(data: WebResponseModel) {
                        isCallRunning.postValue(ApiCallUiModel(false, apiId))
                        mData.postValue(data)
                    }

                    // The error body goes to mData with no dialog.
                    override fun onApiCallError(data: WebResponseModel) {
                        isCallRunning.postValue(ApiCallUiModel(false, apiId))
                        mData.postValue(data)
                    }

                    // Failure clears the flag and nothing else.
                    override fun onApiCallFailure(message: String) {
                        isCallRunning.postValue(ApiCallUiModel(false, apiId))
                    }
                })
        } catch (e: Exception) {
            // Exceptions from the repo call are caught here; the LiveData is returned empty.
            e.printStackTrace()
            Logger.e(Unit.toString())
        }
        return mData
    }

    /**
     * Sends only MessageId; the repo call decides what favourite state results. Errors and
     * failures show dialogs.
     */
    fun putSetAsFav(
        MessageId: String,
        apiId: Int = 0
    ): MutableLiveData<WebResponseModel> {
        // Holds the response body for this one toggle.
        val mData = MutableLiveData<WebResponseModel>()
        try {
            messageApiRepo.putSetAsFav(
                MessageId, object : ApiResponseListener {
                    override fun onApiCallStarted() {
                        isCallRunning.postValue(ApiCallUiModel(true, apiId))
                    }

                    override fun onApiCallSuccess(data: WebResponseModel) {
                        isCallRunning.postValue(ApiCallUiModel(false, apiId))
                        mData.postValue(data)
                    }

                    // Server error: body to mData, then a red dialog.
                    override fun onApiCallError(data: WebResponseModel) {
                        isCallRunning.postValue(ApiCallUiModel(false, apiId))
                        mData.postValue(data)
                        mDialog.postValue(
                            DialogModel(
                                true,
                                title = data.errors?.get(0)?.errorCollection?.get(0)?.userMessage ?: KinderLinkParent.context.getString(R.string.str_something_wrong),
                                positiveButtonTitle = R.color.title_red,
                                negativeButtonTitle = R.color.btn_green
                            )
                        )
                    }

                    // Failure: orange dialog with the repo's message.
                    override fun onApiCallFailure(message: String) {
                        isCallRunning.postValue(ApiCallUiModel(false, apiId))
                        mDialog.postValue(
                            DialogModel(
                                true,
                                title = message,
                                positiveButtonTitle = R.color.title_orange,
                                negativeButtonTitle = R.color.btn_green
                            )
                        )
                    }
                })
        } catch (e: Exception) {
            // Only synchronous exceptions from putSetAsFav are caught.
            e.printStackTrace()
            Logger.e(Unit.toString())
        }
        return mData
    }

    /**
     * First of two postMessage overloads. They differ only in the type of the third argument, so
     * postMessage("12", "7", "hi") resolves to this one, while a JSONArray third argument selects
     * the overload taking studentIds.
     */
    fun postMessage(
        MessageId: String,
        UserId: String,
        MessageText: String,
        apiId: Int = 0
    ): MutableLiveData<WebResponseModel> {
        // Carries the send response or error body for this message.
        val mData = MutableLiveData<WebResponseModel>()
        try {
            // This repo call's third argument is the String MessageText, so the repo's own
            // postMessage overloads are chosen the same way as this class's.
            messageApiRepo.postMessage(
                MessageId,
                UserId,
                MessageText,
                object : ApiResponseListener {
                    override fun onApiCallStarted() {
                        isCallRunning.postValue(ApiCallUiModel(true, apiId))
                    }

                    override fun onApiCallSuccess(data: WebResponseModel) {
                        isCallRunning.postValue(ApiCallUiModel(false, apiId))
                        mData.postValue(data)
                    }

                    // A server error posts the body and a red dialog.
                    override fun onApiCallError(data: WebResponseModel) {
                        isCallRunning.postValue(ApiCallUiModel(false, apiId))
                        mData.postValue(data)
                        mDialog.postValue(
                            DialogModel(
                                true,
                                title = data.errors?.get(0)?.errorCollection?.get(0)?.userMessage ?: KinderLinkParent.context.getString(R.string.str_something_wrong),
                                positiveButtonTitle = R.color.title_red,
                                negativeButtonTitle = R.color.btn_green
                            )
                        )
                    }

                    // A failure posts an orange dialog with the message text.
                    override fun onApiCallFailure(message: String) {
                        isCallRunning.postValue(ApiCallUiModel(false, apiId))
                        mDialog.postValue(
                            DialogModel(
                                true,
                                title = message,
                                positiveButtonTitle = R.color.title_orange,
                                negativeButtonTitle = R.color.btn_green
                            )
                        )
                    }
                })
        } catch (e: Exception) {
            // Exceptions from the repo call leave mData without a value.
            e.printStackTrace()
            Logger.e(Unit.toString())
        }
        return mData
    }

    /**
     * Sends MessageId and UserId. Unlike the get… reads, errors and failures here post dialogs, so
     * a failed mark-as-read interrupts the screen with a dialog.
     */
    fun putMsgMarkAsRead(
        MessageId: String,
        UserId: String,
        apiId: Int = 0
    ): MutableLiveData<WebResponseModel> {
        // Holds the mark-as-read response or error body.
        val mData = MutableLiveData<WebResponseModel>()
        try {
            messageApiRepo.putMsgMarkAsRead(
                MessageId,
                UserId,
                object : ApiResponseListener {
                    override fun onApiCallStarted() {
                        isCallRunning.postValue(ApiCallUiModel(true, apiId))
                    }

                    override fun onApiCallSuccess(data: WebResponseModel) {
                        isCallRunning.postValue(ApiCallUiModel(false, apiId))
                        mData.postValue(data)
                    }

                    // Error body to mData, then a red dialog from the first server userMessage.
                    override fun onApiCallError(data: WebResponseModel) {
                        isCallRunning.postValue(ApiCallUiModel(false, apiId))
                        mData.postValue(data)
                        mDialog.postValue(
                            DialogModel(
                                true,
                                title = data.errors?.get(0)?.errorCollection?.get(0)?.userMessage ?: KinderLinkParent.context.getString(R.string.str_something_wrong),
                                positiveButtonTitle = R.color.title_red,
                                negativeButtonTitle = R.color.btn_green
                            )
                        )
                    }

                    // Orange dialog with the failure message.
                    override fun onApiCallFailure(message: String) {
                        isCallRunning.postValue(ApiCallUiModel(false, apiId))
                        mDialog.postValue(
                            DialogModel(
                                true,
                                title = message,
                                positiveButtonTitle = R.color.title_orange,
                                negativeButtonTitle = R.color.btn_green
                            )
                        )
                    }
                })
        } catch (e: Exception) {
            // Synchronous exceptions from putMsgMarkAsRead end here.
            e.printStackTrace()
            Logger.e(Unit.toString())
        }
        return mData
    }

    /**
     * Second postMessage overload: the subject and text go with a studentIds array, and this one
     * is chosen whenever the third argument is a JSONArray.
     */
    fun postMessage(
        MessageTxt: String,
        SubjectTxt: String,
        studentIds: JSONArray,
        apiId: Int = 0
    ): MutableLiveData<WebResponseModel> {
        // Holds the new message's response or error body.
        val mData = MutableLiveData<WebResponseModel>()
        try {
            // Resolves to the repo's overload whose third parameter is a JSONArray.
            messageApiRepo.postMessage(
                MessageTxt,
                SubjectTxt,
                studentIds,
                object : ApiResponseListener {
                    override fun onApiCallStarted() {
                        isCallRunning.postValue(ApiCallUiModel(true, apiId))
                    }

                    override fun onApiCallSuccess(data: WebResponseModel) {
                        isCallRunning.postValue(ApiCallUiModel(false, apiId))
                        mData.postValue(data)
                    }

                    // Server error: body posted, then a red dialog.
                    override fun onApiCallError(data: WebResponseModel) {
                        isCallRunning.postValue(ApiCallUiModel(false, apiId))
                        mData.postValue(data)
                        mDialog.postValue(
                            DialogModel(
                                true,
                                title = data.errors?.get(0)?.errorCollection?.get(0)?.userMessage ?: KinderLinkParent.context.getString(R.string.str_something_wrong),
                                positiveButtonTitle = R.color.title_red,
                                negativeButtonTitle = R.color.btn_green
                            )
                        )
                    }

                    // Failure: orange dialog, no body.
                    override fun onApiCallFailure(message: String) {
                        isCallRunning.postValue(ApiCallUiModel(false, apiId))
                        mDialog.postValue(
                            DialogModel(
                                true,
                                title = message,
                                positiveButtonTitle = R.color.title_orange,
                                negativeButtonTitle = R.color.btn_green
                            )
                        )
                    }
                })
        } catch (e: Exception) {
            // After a catch the returned LiveData stays empty.
            e.printStackTrace()
            Logger.e(Unit.toString())
        }
        return mData
    }

    /**
     * studentId is a JSONArray despite its singular name.
     */
    fun postVacationRequest(
        studentId: JSONArray,
        startDate: String,
        returnDate: String,
        reason: String,
        apiId: Int = 0
    ): MutableLiveData<WebResponseModel> {
        // Receives the vacation request's response or error body. The array, dates and reason pass
        // to the repo unchanged and unchecked.
        val mData = MutableLiveData<WebResponseModel>()
        try {
            messageApiRepo.postVacationRequest(
                studentId,
                startDate,
                returnDate,
                reason,
                object : ApiResponseListener {
                    // Start flag for this request under apiId, 0 unless the caller sets it.
                    override fun onApiCallStarted() {
                        isCallRunning.postValue(ApiCallUiModel(true, apiId))
                    }

                    override fun onApiCallSuccess(data: WebResponseModel) {
                        isCallRunning.postValue(ApiCallUiModel(false, apiId))
                        mData.postValue(data)
                    }

                    // A server error posts the body and a red dialog titled from the first
                    // userMessage, or str_something_wrong when any link in that chain is null.
                    override fun onApiCallError(data: WebResponseModel) {
                        isCallRunning.postValue(ApiCallUiModel(false, apiId))
                        mData.postValue(data)
                        mDialog.postValue(
                            DialogModel(
                                true,
                                title = data.errors?.get(0)?.errorCollection?.get(0)?.userMessage ?: KinderLinkParent.context.getString(R.string.str_something_wrong),
                                positiveButtonTitle = R.color.title_red,
                                negativeButtonTitle = R.color.btn_green
                            )
                        )
                    }

                    // A failure posts an orange dialog with the repo's message and leaves mData
                    // empty.
                    override fun onApiCallFailure(message: String) {
                        isCallRunning.postValue(ApiCallUiModel(false, apiId))
                        mDialog.postValue(
                            DialogModel(
                                true,
                                title = message,
                                positiveButtonTitle = R.color.title_orange,
                                negativeButtonTitle = R.color.btn_green
                            )
                        )
                    }
                })
        } catch (e: Exception) {
            // Only exceptions thrown while postVacationRequest runs here are caught; the LiveData
            // is then returned without a value.
            e.printStackTrace()
            Logger.e(Unit.toString())
        }
        return mData
    }

}
