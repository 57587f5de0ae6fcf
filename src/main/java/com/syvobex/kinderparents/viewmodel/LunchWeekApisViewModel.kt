/*
 * Fetches the lunch week list for a date range through LunchWeekApiRepo. It exposes the response
 * as LiveData, and callRunning shows whether the request is in flight.
 */
package com.syvobex.kinderparents.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.syvobex.kinderparents.helper.Logger
import com.syvobex.kinderparents.listener.ApiResponseListener
import com.syvobex.kinderparents.model.ApiCallUiModel
import com.syvobex.kinderparents.model.DialogModel
import com.syvobex.kinderparents.model.webserviceresponse.WebResponseModel
import com.syvobex.kinderparents.repository.LunchWeekApiRepo

class LunchWeekApisViewModel : ViewModel() {

    private val lunchWeekApiRepo = LunchWeekApiRepo()

    private val isCallRunning = MutableLiveData<ApiCallUiModel>()
    val callRunning: LiveData<ApiCallUiModel> get() = isCallRunning

    private val mDialog = MutableLiveData<DialogModel>()

    /**
     * The loader id is always 1. Success and error both post the response to the returned
     * LiveData. A failure only stops the loader, so the caller's observer then receives nothing.
     * The listener is passed first and the two dates after it, matching the repository's parameter
     * order.
     */
    fun getLunchweekList(StartDate: String, EndDate: String): MutableLiveData<WebResponseModel> {

        val mData = MutableLiveData<WebResponseModel>()
        try {
            lunchWeekApiRepo.getLunchweekList(object : ApiResponseListener {
                override fun onApiCallStarted() {
                    isCallRunning.postValue(ApiCallUiModel(true, 1))
                }

                override fun onApiCallSuccess(data: WebResponseModel) {
                    isCallRunning.postValue(ApiCallUiModel(false, 1))
                    mData.postValue(data)
                }

                override fun onApiCallError(data: WebResponseModel) {
                    isCallRunning.postValue(ApiCallUiModel(false, 1))
                    mData.postValue(data)
                }

                override fun onApiCallFailure(message: String) {
                    isCallRunning.postValue(ApiCallUiModel(false, 1))
                }
            }, StartDate, EndDate)

        } catch (e: Exception) {
            e.printStackTrace()
            Logger.e(Unit.toString())
        }
        return mData
    }


}
