/*
 * Connects report screens to ReportsApiRepo by turning each repository listener callback into
 * LiveData updates. Each public method creates a new MutableLiveData and starts one repository
 * call with an anonymous ApiResponseListener that closes over that holder and the caller's apiId.
 * It returns the holder once the repository call returns, and results arrive through postValue on
 * the main thread. All methods share callRunning, which gets ApiCallUiModel(true, apiId) when a
 * call starts and ApiCallUiModel(false, apiId) when it ends. Some methods also share dialog, which
 * they fill with a message on error or failure.
 */
package com.syvobex.kinderparents.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.syvobex.kinderparents.R
import com.syvobex.kinderparents.application.KinderLinkParent
import com.syvobex.kinderparents.helper.Logger
import com.syvobex.kinderparents.listener.ApiResponseListener
import com.syvobex.kinderparents.model.ApiCallUiModel
import com.syvobex.kinderparents.model.DialogModel
import com.syvobex.kinderparents.model.webserviceresponse.WebResponseModel
import com.syvobex.kinderparents.repository.ReportsApiRepo

/**
 * Apart from the two shared LiveData fields, the class keeps no per-request state. A request's
 * result lives only in the LiveData its method returns, so a caller that drops that reference
 * loses the result.
 */
class ReportsApisViewModel : ViewModel() {
    /**
     * One repository per ViewModel instance, and every method sends its request through it.
     */
    private val reportsApiRepo = ReportsApiRepo()
    /**
     * One instance for the ViewModel's lifetime, so an observer attached once sees every request.
     */
    private val isCallRunning = MutableLiveData<ApiCallUiModel>()
    /**
     * Read-only view of isCallRunning. Every method posts here, so observers tell requests apart
     * by the apiId: a screen that called getAccidentList(..., 7) waits for ApiCallUiModel(false,
     * 7).
     */
    val callRunning: LiveData<ApiCallUiModel> get() = isCallRunning

    /**
     * Shared dialog state, written only by the detail methods, setParentApproval and
     * getReportsNotifications; the list methods never post here. LiveData keeps its last value, so
     * an observer attached later receives the most recent dialog again.
     */
    private val mDialog = MutableLiveData<DialogModel>()
    val dialog: LiveData<DialogModel> get() = mDialog
        /**
         * Forwards a nullable startDate and a required endDate unchanged to the repository. The
         * response reaches the returned LiveData on success and on error. A failure only clears
         * the loader, so the returned LiveData gets no value and no dialog is shown.
         */
        fun getDailyTaleDate(startDate: String?, endDate: String, apiId: Int): MutableLiveData<WebResponseModel> {
            // A new holder per call, so the responses of two overlapping requests never land in
            // the same LiveData; the listener below is its only writer.
            val mData = MutableLiveData<WebResponseModel>()
            try {
                reportsApiRepo.getDailyTaleDate(startDate, endDate, object : ApiResponseListener {
                    override fun onApiCallStarted() {
                    // postValue works from any thread. If several posts reach the same LiveData
                    // before the main thread runs them, observers see only the last one, so a very
                    // quick request may never show its true state.
                    isCallRunning.postValue(
                        ApiCallUiModel(true, apiId)
                    )
                }

                override fun onApiCallSuccess(data: WebResponseModel) {
                    // Every terminal callback posts the false state with the same apiId used at
                    // start, closing the pair opened in onApiCallStarted.
                    isCallRunning.postValue(
                        ApiCallUiModel(false, apiId)
                    )
                    // Only observers of this call's LiveData receive the response; holders
                    // returned by other requests are untouched.
                    mData.postValue(data)
                }

                // An error response is still a WebResponseModel and goes to the same LiveData as a
                // success, so observers must inspect its contents to tell the two apart.
                override fun onApiCallError(data: WebResponseModel) {
                    isCallRunning.postValue(
                        ApiCallUiModel(false, apiId)
                    )
                    mData.postValue(data)
                }

                // A failure carries only a message string, which is dropped here, leaving the
                // returned LiveData without a value.
                override fun onApiCallFailure(message: String) {
                    isCallRunning.postValue(
                        ApiCallUiModel(false, apiId)
                    )
                }
            })
        } catch (e: Exception) {
            // Reached only if the repository call throws while this method runs. mData is then
            // returned empty, and this path posts no closing state to callRunning.
            Logger.e(e.printStackTrace().toString())
        }
        // Returned as MutableLiveData, so the caller can also post to it.
        return mData
    }
    /**
     * Same flow as getDailyTaleDate, forwarding startDate and the two string flags unchanged to
     * ReportsApiRepo.getDailyTales.
     */
    fun getDailyTale(startDate: String, isGenerated: String, isDailyTale: String, apiId: Int): MutableLiveData<WebResponseModel> {
        val mData = MutableLiveData<WebResponseModel>()
        try {
            reportsApiRepo.getDailyTales(startDate, isGenerated, isDailyTale, object : ApiResponseListener {
                override fun onApiCallStarted() {
                    isCallRunning.postValue(
                        ApiCallUiModel(true, apiId)
                    )
                }

                override fun onApiCallSuccess(data: WebResponseModel) {
                    isCallRunning.postValue(
                        ApiCallUiModel(false, apiId)
                    )
                    mData.postValue(data)
                }

                override fun onApiCallError(data: WebResponseModel) {
                    isCallRunning.postValue(
                        ApiCallUiModel(false, apiId)
                    )
                    mData.postValue(data)
                }

                override fun onApiCallFailure(message: String) {
                    isCallRunning.postValue(
                        ApiCallUiModel(false, apiId)
                    )
                }
            })
        } catch (e: Exception) {
            Logger.e(e.printStackTrace().toString())
        }
        return mData
    }

    /**
     * A date-range list call with the plain loader pattern: the response is posted on success or
     * error, nothing is posted on failure, and no dialog is shown.
     */
    fun getObservationList(startDate: String,endDate: String,apiId: Int): MutableLiveData<WebResponseModel> {
        val mData = MutableLiveData<WebResponseModel>()
        try {
            reportsApiRepo.getObservationList(startDate,endDate, object : ApiResponseListener {
                override fun onApiCallStarted() {
                    isCallRunning.postValue(
                        ApiCallUiModel(true, apiId)
                    )
                }

                override fun onApiCallSuccess(data: WebResponseModel) {
                    isCallRunning.postValue(
                        ApiCallUiModel(false, apiId)
                    )
                    mData.postValue(data)
                }

                override fun onApiCallError(data: WebResponseModel) {
                    isCallRunning.postValue(
                        ApiCallUiModel(false, apiId)
                    )
                    mData.postValue(data)
                }

                override fun onApiCallFailure(message: String) {
                    isCallRunning.postValue(
                        ApiCallUiModel(false, apiId)
                    )
                }
            })
        } catch (e: Exception) {
            Logger.e(e.printStackTrace().toString())
        }
        return mData
    }

    /**
     * A single-report call that, unlike the list calls, also reports problems through dialog. An
     * error response adds a red-titled dialog when it carries a user message, and a failure always
     * adds an orange-titled one with the failure text.
     */
    fun getObservationDetails(reportId: String,apiId: Int): MutableLiveData<WebResponseModel> {
        val mData = MutableLiveData<WebResponseModel>()
        try {
            reportsApiRepo.getObservationDetails(reportId, object : ApiResponseListener {
                override fun onApiCallStarted() {
                    isCallRunning.postValue(
                        ApiCallUiModel(true, apiId)
                    )
                }

                override fun onApiCallSuccess(data: WebResponseModel) {
                    isCallRunning.postValue(
                        ApiCallUiModel(false, apiId)
                    )
                    mData.postValue(data)
                }

                override fun onApiCallError(data: WebResponseModel) {
                    isCallRunning.postValue(
                        ApiCallUiModel(false, apiId)
                    )
                    mData.postValue(data)
                    // Uses the user message of the first error in the first collection. If any
                    // part of the chain is null or empty, no dialog is posted.
                    val message = data.errors?.firstOrNull()?.errorCollection?.firstOrNull()?.userMessage
                    // Example: errors holding one entry whose errorCollection starts with
                    // userMessage "Not found" gives a dialog reading "Not found". Later entries at
                    // either level are never read.
                    if (message != null) mDialog.postValue(DialogModel(true, message, null, R.color.title_red, R.color.btn_green, 0, 0, 100, null))
                }

                override fun onApiCallFailure(message: String) {
                    isCallRunning.postValue(
                        ApiCallUiModel(false, apiId)
                    )
                    // A failure has no response body, so this dialog is the only way the message
                    // reaches the user, and mData receives nothing. The orange title color is what
                    // separates this case from the red used for error responses.
                    mDialog.postValue(
                        DialogModel(
                            true, message, null, R.color.title_orange, R.color.btn_green,
                            0, 0, 100, null
                        )
                    )
                }
            })
        } catch (e: Exception) {
            Logger.e(e.printStackTrace().toString())
        }
        return mData
    }

    /**
     * Same pattern as getObservationList, sending startDate and endDate to
     * ReportsApiRepo.getBooBooGramList.
     */
    fun getBooBooGramList(startDate: String,endDate: String,apiId: Int): MutableLiveData<WebResponseModel> {
        val mData = MutableLiveData<WebResponseModel>()
        try {
            reportsApiRepo.getBooBooGramList(startDate,endDate, object : ApiResponseListener {
                override fun onApiCallStarted() {
                    isCallRunning.postValue(
                        ApiCallUiModel(true, apiId)
                    )
                }

                override fun onApiCallSuccess(data: WebResponseModel) {
                    isCallRunning.postValue(
                        ApiCallUiModel(false, apiId)
                    )
                    mData.postValue(data)
                }

                override fun onApiCallError(data: WebResponseModel) {
                    isCallRunning.postValue(
                        ApiCallUiModel(false, apiId)
                    )
                    mData.postValue(data)
                }

                override fun onApiCallFailure(message: String) {
                    isCallRunning.postValue(
                        ApiCallUiModel(false, apiId)
                    )
                }
            })
        } catch (e: Exception) {
            Logger.e(e.printStackTrace().toString())
        }
        return mData
    }

    /**
     * Same callbacks and dialog rules as getObservationDetails, applied to
     * ReportsApiRepo.getBooBooGramDetails for the given reportId.
     */
    fun getBooBooGramDetails(reportId: String,apiId: Int): MutableLiveData<WebResponseModel> {
        val mData = MutableLiveData<WebResponseModel>()
        try {
            reportsApiRepo.getBooBooGramDetails(reportId, object : ApiResponseListener {
                override fun onApiCallStarted() {
                    isCallRunning.postValue(
                        ApiCallUiModel(true, apiId)
                    )
                }

                override fun onApiCallSuccess(data: WebResponseModel) {
                    isCallRunning.postValue(
                        ApiCallUiModel(false, apiId)
                    )
                    mData.postValue(data)
                }

                override fun onApiCallError(data: WebResponseModel) {
                    isCallRunning.postValue(
                        ApiCallUiModel(false, apiId)
                    )
                    mData.postValue(data)
                    // Any null step gives message = null: errors null or empty, errorCollection
                    // null or empty, or userMessage null.
                    val message = data.errors?.firstOrNull()?.errorCollection?.firstOrNull()?.userMessage
                    if (message != null) mDialog.postValue(DialogModel(true, message, null, R.color.title_red, R.color.btn_green, 0, 0, 100, null))
                }

                override fun onApiCallFailure(message: String) {
                    isCallRunning.postValue(
                        ApiCallUiModel(false, apiId)
                    )
                    mDialog.postValue(
                        DialogModel(
                            true, message, null, R.color.title_orange, R.color.btn_green,
                            0, 0, 100, null
                        )
                    )
                }
            })
        } catch (e: Exception) {
            Logger.e(e.printStackTrace().toString())
        }
        return mData
    }

    /**
     * Same callbacks and dialog rules as getObservationDetails, using
     * ReportsApiRepo.getIncidentDetails.
     */
    fun getIncidentDetails(reportId: String,apiId: Int): MutableLiveData<WebResponseModel> {
        val mData = MutableLiveData<WebResponseModel>()
        try {
            reportsApiRepo.getIncidentDetails(reportId, object : ApiResponseListener {
                override fun onApiCallStarted() {
                    isCallRunning.postValue(
                        ApiCallUiModel(true, apiId)
                    )
                }

                override fun onApiCallSuccess(data: WebResponseModel) {
                    isCallRunning.postValue(
                        ApiCallUiModel(false, apiId)
                    )
                    mData.postValue(data)
                }

                override fun onApiCallError(data: WebResponseModel) {
                    isCallRunning.postValue(
                        ApiCallUiModel(false, apiId)
                    )
                    mData.postValue(data)
                    val message = data.errors?.firstOrNull()?.errorCollection?.firstOrNull()?.userMessage
                    if (message != null) mDialog.postValue(DialogModel(true, message, null, R.color.title_red, R.color.btn_green, 0, 0, 100, null))
                }

                override fun onApiCallFailure(message: String) {
                    isCallRunning.postValue(
                        ApiCallUiModel(false, apiId)
                    )
                    mDialog.postValue(
                        DialogModel(
                            true, message, null, R.color.title_orange, R.color.btn_green,
                            0, 0, 100, null
                        )
                    )
                }
            })
        } catch (e: Exception) {
            Logger.e(e.printStackTrace().toString())
        }
        return mData
    }

    /**
     * Same pattern as the other list calls: no dialog, and no value on failure.
     */
    fun getAccidentList(startDate: String,endDate: String,apiId: Int): MutableLiveData<WebResponseModel> {
        val mData = MutableLiveData<WebResponseModel>()
        try {
            reportsApiRepo.getAccidentList(startDate,endDate, object : ApiResponseListener {
                override fun onApiCallStarted() {
                    isCallRunning.postValue(
                        ApiCallUiModel(true, apiId)
                    )
                }

                override fun onApiCallSuccess(data: WebResponseModel) {
                    isCallRunning.postValue(
                        ApiCallUiModel(false, apiId)
                    )
                    mData.postValue(data)
                }

                override fun onApiCallError(data: WebResponseModel) {
                    isCallRunning.postValue(
                        ApiCallUiModel(false, apiId)
                    )
                    mData.postValue(data)
                }

                override fun onApiCallFailure(message: String) {
                    isCallRunning.postValue(
                        ApiCallUiModel(false, apiId)
                    )
                }
            })
        } catch (e: Exception) {
            Logger.e(e.printStackTrace().toString())
        }
        return mData
    }

    /**
     * Same callbacks and dialog rules as getObservationDetails, using
     * ReportsApiRepo.getAccidentDetails.
     */
    fun getAccidentDetails(reportId: String,apiId: Int): MutableLiveData<WebResponseModel> {
        val mData = MutableLiveData<WebResponseModel>()
        try {
            reportsApiRepo.getAccidentDetails(reportId, object : ApiResponseListener {
                override fun onApiCallStarted() {
                    isCallRunning.postValue(
                        ApiCallUiModel(true, apiId)
                    )
                }

                override fun onApiCallSuccess(data: WebResponseModel) {
                    isCallRunning.postValue(
                        ApiCallUiModel(false, apiId)
                    )
                    mData.postValue(data)
                }

                override fun onApiCallError(data: WebResponseModel) {
                    isCallRunning.postValue(
                        ApiCallUiModel(false, apiId)
                    )
                    mData.postValue(data)
                    val message = data.errors?.firstOrNull()?.errorCollection?.firstOrNull()?.userMessage
                    if (message != null) mDialog.postValue(DialogModel(true, message, null, R.color.title_red, R.color.btn_green, 0, 0, 100, null))
                }

                override fun onApiCallFailure(message: String) {
                    isCallRunning.postValue(
                        ApiCallUiModel(false, apiId)
                    )
                    mDialog.postValue(
                        DialogModel(
                            true, message, null, R.color.title_orange, R.color.btn_green,
                            0, 0, 100, null
                        )
                    )
                }
            })
        } catch (e: Exception) {
            Logger.e(e.printStackTrace().toString())
        }
        return mData
    }

    /**
     * Sends reportID and approveTime unchanged. On error it always posts a dialog, unlike the
     * detail calls. Both of its dialogs pass apiId instead of 0 as the sixth DialogModel argument
     * and 68 instead of 100 as the eighth, so each dialog carries this request's apiId.
     */
    fun setParentApproval(reportID: String,approveTime: String,apiId: Int): MutableLiveData<WebResponseModel> {
        val mData = MutableLiveData<WebResponseModel>()
        try {
            reportsApiRepo.setParentApproval(reportID,approveTime, object : ApiResponseListener {
                override fun onApiCallStarted() {
                    isCallRunning.postValue(
                        ApiCallUiModel(true, apiId)
                    )
                }

                override fun onApiCallSuccess(data: WebResponseModel) {
                    isCallRunning.postValue(
                        ApiCallUiModel(false, apiId)
                    )
                    mData.postValue(data)
                }

                override fun onApiCallError(data: WebResponseModel) {
                    isCallRunning.postValue(
                        ApiCallUiModel(false, apiId)
                    )
                    mData.postValue(data)
                    // The Elvis fallback reads R.string.str_something_wrong through the
                    // application context when the first-error chain yields null. Because of this,
                    // an error response here produces a dialog even with errors = null.
                    val message = data.errors?.firstOrNull()?.errorCollection?.firstOrNull()?.userMessage
                        ?: KinderLinkParent.context.getString(R.string.str_something_wrong)
                    mDialog.postValue(DialogModel(true, message, null, R.color.title_red, R.color.btn_green, apiId, 0, 68, null))
                }

                override fun onApiCallFailure(message: String) {
                    isCallRunning.postValue(
                        ApiCallUiModel(false, apiId)
                    )
                    mDialog.postValue(
                        DialogModel(
                            true, message, null, R.color.title_orange, R.color.btn_green,
                            apiId, 0, 68, null
                        )
                    )
                }
            })
        } catch (e: Exception) {
            Logger.e(e.printStackTrace().toString())
        }
        return mData
    }
    /**
     * Works like the others except that the loader can be suppressed and a failure still posts to
     * mData.
     */
    fun getReportsNotifications(apiId: Int,showLoader: Boolean): MutableLiveData<WebResponseModel> {
        val mData = MutableLiveData<WebResponseModel>()
        try {
            reportsApiRepo.getReportsNotifications(object : ApiResponseListener {
                override fun onApiCallStarted() {
                    // With showLoader = false, the start state is ApiCallUiModel(false, apiId). A
                    // quiet refresh therefore posts two false states, and observers never see it
                    // as running.
                    isCallRunning.postValue(ApiCallUiModel(showLoader, apiId))
                }

                override fun onApiCallSuccess(data: WebResponseModel) {
                    // Posts the data before clearing the loader, the reverse of the order in the
                    // other methods' success callbacks.
                    mData.postValue(data)
                    isCallRunning.postValue(ApiCallUiModel(false, apiId))
                }

                override fun onApiCallError(data: WebResponseModel) {
                    isCallRunning.postValue(ApiCallUiModel(false, apiId))
                    mData.postValue(data)
                    // Same first-error lookup as the detail calls. No dialog is posted when no
                    // user message is present.
                    val message = data.errors?.firstOrNull()?.errorCollection?.firstOrNull()?.userMessage
                    // Uses the same dialog arguments as setParentApproval (apiId and 68), but with
                    // no fallback text.
                    if (message != null) mDialog.postValue(DialogModel(true, message, null, R.color.title_red, R.color.btn_green, apiId, 0, 68, null))
                }

                override fun onApiCallFailure(message: String) {
                    // Clears the loader, posts the dialog, and then posts the placeholder response
                    // below, so observers of both the dialog and mData hear about the failure.
                    isCallRunning.postValue(ApiCallUiModel(false, apiId))
                    mDialog.postValue(
                        DialogModel(
                            true, message, null, R.color.title_orange, R.color.btn_green,
                            apiId, 0, 68, null
                        )
                    )
                    // Observers still get a response, marked as unsuccessful
                    mData.postValue(WebResponseModel(success = false))
                }
            })
        } catch (e: Exception) {
            // If the repository call throws while this method runs, mData is returned empty, even
            // though failures inside the listener do post a response.
            Logger.e(e.printStackTrace().toString())
        }
        return mData
    }
}
