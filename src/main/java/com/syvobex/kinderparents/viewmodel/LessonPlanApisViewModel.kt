/*
 * Fetches the lesson plan list for a date range from LessonPlanApiRepo and reports progress, data
 * and error dialogs through LiveData. Progress goes to a flag tagged with 1, exposed read-only as
 * callRunning. Successful and API-error responses go to the per-call LiveData returned by
 * getLessonPlanList, and errors additionally post a DialogModel to dialog.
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
import com.syvobex.kinderparents.repository.LessonPlanApiRepo

class LessonPlanApisViewModel : ViewModel() {

    private val lessonPlanApiRepo = LessonPlanApiRepo()
    private var isCallRunning = MutableLiveData<ApiCallUiModel>()
    private val mDialog = MutableLiveData<DialogModel>()
    /**
     * The getter reads isCallRunning each time, so after a completion swaps in a new instance,
     * later reads return the new one, not the instance an observer already holds.
     */
    val callRunning: LiveData<ApiCallUiModel> get() = isCallRunning
    val dialog: LiveData<DialogModel> get() = mDialog

    // get lesson plan list api
    fun getLessonPlanList(StartDate: String, EndDate: String): MutableLiveData<WebResponseModel> {
        // Created per call and returned immediately; filled later via postValue.
        val mData = MutableLiveData<WebResponseModel>()
        try {
            lessonPlanApiRepo.getLessonPlanList(object : ApiResponseListener {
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
                    // The dialog text is the first error's first userMessage; if errors is null or
                    // empty, its first errorCollection is null or empty, or the message is null,
                    // the generic string resource is shown instead.
                    mDialog.postValue(
                        DialogModel(
                            true,
                            data.errors?.getOrNull(0)?.errorCollection?.getOrNull(0)?.userMessage
                                ?: KinderLinkParent.context.getString(R.string.str_something_wrong),
                            null,
                            R.color.title_red,
                            R.color.btn_green
                        )
                    )
                    isCallRunning = MutableLiveData()
                }

                // Unlike the error path, a failure posts only a dialog with the raw message and a
                // different title color; the returned LiveData receives nothing.
                override fun onApiCallFailure(message: String) {
                    isCallRunning.postValue(ApiCallUiModel(false, 1))
                    mDialog.postValue(
                        DialogModel(
                            true,
                            message,
                            null,
                            R.color.title_orange,
                            R.color.btn_green
                        )
                    )
                    isCallRunning = MutableLiveData()
                }
            }, StartDate, EndDate)
        } catch (e: Exception) {
            Logger.e(e.printStackTrace().toString())
        }
        return mData
    }
}
