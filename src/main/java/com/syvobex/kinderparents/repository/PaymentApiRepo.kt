/*
 * Requests the parent's details and balance with a GET that has no parameters. Success, error and
 * failure go straight to the listener. Unlike the other GET methods, this one does not resend the
 * request after a token update.
 */
package com.syvobex.kinderparents.repository

import com.syvobex.kinderparents.helper.WebServicesHelper
import com.syvobex.kinderparents.listener.ApiResponseListener
import com.syvobex.kinderparents.listener.OnApiResponseCallBack
import com.syvobex.kinderparents.model.webserviceresponse.WebResponseModel

class PaymentApiRepo {
    fun getParentDetailsAndBalance(apiResponseListener: ApiResponseListener) {
        apiResponseListener.onApiCallStarted()
        val  apiName=("https://www.parentportal.example/api/parent/getparentbalanceinfo")
        val webServicesHelper = WebServicesHelper(apiName)
        webServicesHelper.generateHeaders()
        webServicesHelper.get(object :OnApiResponseCallBack,ApiResponseListener{
            override fun onSuccess(response: WebResponseModel) {
                apiResponseListener.onApiCallSuccess(response)
            }

            override fun onError(response: WebResponseModel) {
                apiResponseListener.onApiCallError(response)
            }

            override fun onFailure(message: String) {
                apiResponseListener.onApiCallFailure(message)
            }

            // Left empty, so a token update ends this call with no further listener callback.
            override fun onTokenUpdated() {

            }

        })
    }
}
