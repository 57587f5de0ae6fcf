/*
 * Loads the parent's name and balance through PaymentApiRepo and returns the response as LiveData.
 * Progress is posted to a private loader LiveData keyed by R.id.progressBar. Error and failure
 * messages go to the dialog LiveData, which screens read through getDialog().
 */
package com.syvobex.kinderparents.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.syvobex.kinderparents.R
import com.syvobex.kinderparents.helper.Logger
import com.syvobex.kinderparents.listener.ApiResponseListener
import com.syvobex.kinderparents.model.ApiCallUiModel
import com.syvobex.kinderparents.model.DialogModel
import com.syvobex.kinderparents.model.webserviceresponse.WebResponseModel
import com.syvobex.kinderparents.repository.PaymentApiRepo

class PaymentApisviewModel : ViewModel() {

    private val paymentApiRepo = PaymentApiRepo()

    private var isCallRunning = MutableLiveData<ApiCallUiModel>()
    private val mDialog = MutableLiveData<DialogModel>()
    /**
     * The dialog stream is exposed read-only, so only this class can post to it.
     */
    fun getDialog(): LiveData<DialogModel> = mDialog


    /**
     * Success and error post the response to the returned LiveData; a failure posts only a dialog.
     * After each end callback, isCallRunning is replaced with a new, empty MutableLiveData, so the
     * next call posts to a fresh instance.
     */
    fun getParentNameAndBalance(): MutableLiveData<WebResponseModel> {

        val mData = MutableLiveData<WebResponseModel>()
        try {
            paymentApiRepo.getParentDetailsAndBalance(object : ApiResponseListener {
                override fun onApiCallStarted() {
                    isCallRunning.postValue(ApiCallUiModel(true, R.id.progressBar))
                }

                override fun onApiCallSuccess(data: WebResponseModel) {
                    isCallRunning.postValue(ApiCallUiModel(false, R.id.progressBar))
                    mData.postValue(data)
                    isCallRunning = MutableLiveData<ApiCallUiModel>()
                }

                override fun onApiCallError(data: WebResponseModel) {
                    isCallRunning.postValue(ApiCallUiModel(false, R.id.progressBar))
                    mData.postValue(data)

                    // getOrNull means an empty errors or errorCollection list leaves errorMsg null
                    // instead of throwing. The dialog then shows an empty string, because this
                    // class sets no fallback text.
                    var errorMsg: String? = null
                    data.errors?.let {
                        it.getOrNull(0)?.let {
                            it.errorCollection?.let {
                                it.getOrNull(0)?.let {
                                    errorMsg = it.userMessage
                                }
                            }
                        }
                    }

                    mDialog.postValue(
                        DialogModel(
                            true,
                            errorMsg ?: "",
                            btnTxt = null,
                            titleColor = R.color.title_red,
                            R.color.btn_green
                        )
                    )
                    isCallRunning = MutableLiveData<ApiCallUiModel>()
                }

                // Unlike in the login flow, the failure dialog is posted even when message is
                // empty.
                override fun onApiCallFailure(message: String) {
                    isCallRunning.postValue(ApiCallUiModel(false, R.id.progressBar))
                    mDialog.postValue(
                        DialogModel(
                            true,
                            message,
                            btnTxt = null,
                            titleColor = R.color.title_orange,
                            R.color.btn_green
                        )
                    )
                    isCallRunning = MutableLiveData<ApiCallUiModel>()
                }
            })

        } catch (e: Exception) {
            e.printStackTrace()
            Logger.e(Unit.toString())
        }
        return mData
    }


}
