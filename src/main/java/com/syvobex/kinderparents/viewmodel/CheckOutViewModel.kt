/*
 * Exposes three checkout calls on CheckoutRepo: a payment intent for an amount and ledger, a setup
 * of automatic payments, and removal of automatic payments. Each call creates its own LiveData,
 * hands the repository an ApiResponseListener and returns the LiveData at once, so the result
 * arrives later via postValue. Success and API-error responses are forwarded unchanged, while a
 * failure message is wrapped into an unsuccessful WebResponseModel, so observers always read one
 * type. A shared isCallRunning flag is set true on start and false on completion.
 */
package com.syvobex.kinderparents.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.syvobex.kinderparents.helper.Logger
import com.syvobex.kinderparents.listener.ApiResponseListener
import com.syvobex.kinderparents.model.ApiCallUiModel
import com.syvobex.kinderparents.model.webserviceresponse.ErrorCollectionItem
import com.syvobex.kinderparents.model.webserviceresponse.ErrorsItem
import com.syvobex.kinderparents.model.webserviceresponse.WebResponseModel
import com.syvobex.kinderparents.repository.CheckoutRepo

class CheckOutViewModel : ViewModel() {
    private val checkoutRepo = CheckoutRepo()
    /**
     * Private and without a getter here; each completion posts false and then replaces the
     * instance, so the next call's progress goes to a fresh LiveData.
     */
    private var isCallRunning = MutableLiveData<ApiCallUiModel>()

    fun getPaymentIntent(
        amount: String,
        selectedLedgerId: String
    ): MutableLiveData<WebResponseModel> {
        // A new LiveData per call keeps concurrent requests from overwriting each other's results.
        val mData = MutableLiveData<WebResponseModel>()
        try {
            checkoutRepo.getPaymentIntent(object : ApiResponseListener {
                override fun onApiCallStarted() {
                    // postValue can be called from any thread, so the listener's callbacks need
                    // not run on the main thread.
                    isCallRunning.postValue(ApiCallUiModel(true))
                }

                override fun onApiCallSuccess(data: WebResponseModel) {
                    isCallRunning.postValue(ApiCallUiModel(false))
                    mData.postValue(data)
                    // Replaced only after the final false is posted, so observers of the finished
                    // call still receive that last value.
                    isCallRunning = MutableLiveData()
                }

                override fun onApiCallError(data: WebResponseModel) {
                    isCallRunning.postValue(ApiCallUiModel(false))
                    mData.postValue(data)
                    isCallRunning = MutableLiveData()
                }

                // A failure is posted as an error response that carries its message.
                override fun onApiCallFailure(message: String) {
                    isCallRunning.postValue(ApiCallUiModel(false))
                    mData.postValue(WebResponseModel(listOf(ErrorsItem(listOf(ErrorCollectionItem(message)))), success = false))
                    isCallRunning = MutableLiveData()
                }
            }, amount, selectedLedgerId)
        } catch (e: Exception) {
            Logger.e(e.printStackTrace().toString())
        }
        // Returned before the repository responds; it stays empty if the call throws
        // synchronously.
        return mData
    }

    /**
     * Calls setUpAutoPayForStrip with only the ledger ID and passes its response through
     * unchanged, with the same progress and failure handling as getPaymentIntent.
     */
    fun getClientSecretEphemeralKeyPublishableKey(
        selectedLedgerId: String
    ): MutableLiveData<WebResponseModel> {
        val mData = MutableLiveData<WebResponseModel>()
        try {
            checkoutRepo.setUpAutoPayForStrip(object : ApiResponseListener {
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
                    // Same wrapping as in getPaymentIntent: the message becomes the single error
                    // item, with success set to false.
                    mData.postValue(WebResponseModel(listOf(ErrorsItem(listOf(ErrorCollectionItem(message)))), success = false))
                    isCallRunning = MutableLiveData()
                }
            }, selectedLedgerId)
        } catch (e: Exception) {
            Logger.e(e.printStackTrace().toString())
        }
        return mData
    }

    /**
     * Asks the repository to remove automatic payment for the ledger; results flow back exactly as
     * in the two methods above.
     */
    fun removeAutoPayPaymentIntent(
        selectedLedgerId: String
    ): MutableLiveData<WebResponseModel> {
        val mData = MutableLiveData<WebResponseModel>()
        try {
            checkoutRepo.getRemoveAutoPayment(object : ApiResponseListener {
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
                    mData.postValue(WebResponseModel(listOf(ErrorsItem(listOf(ErrorCollectionItem(message)))), success = false))
                    isCallRunning = MutableLiveData()
                }
            }, selectedLedgerId)
        } catch (e: Exception) {
            Logger.e(e.printStackTrace().toString())
        }
        return mData
    }
}
