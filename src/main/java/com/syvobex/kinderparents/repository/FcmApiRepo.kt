/*
 * Sends the locally stored push notification token to the server as a PUT form body and marks it
 * with DeviceTypeId "2". It is a singleton object with no fields, so each call builds its own
 * helper. Results go straight to the listener. Unlike the other request methods here, a token
 * update from the helper does not resend this request.
 */
package com.syvobex.kinderparents.repository

import com.syvobex.kinderparents.helper.PrefsHelper
import com.syvobex.kinderparents.helper.WebServicesHelper
import com.syvobex.kinderparents.listener.ApiResponseListener
import com.syvobex.kinderparents.listener.OnApiResponseCallBack
import com.syvobex.kinderparents.model.webserviceresponse.WebResponseModel

object FcmApiRepo {
    fun updateToken(
        apiResponseListener: ApiResponseListener,
    ) {
        apiResponseListener.onApiCallStarted();
        val webServicesHelper: WebServicesHelper =
            WebServicesHelper("https://www.parentportal.example/api/user/updatedevicetoken")
        webServicesHelper.generateHeaders()
        // The token is read from preferences under "fcm_token" at call time. If getValue returns
        // null, the !! throws before any request is sent, although onApiCallStarted has already
        // been reported.
        webServicesHelper.addBodyPram("NotificationToken", PrefsHelper.getValue("fcm_token","")!!)
        webServicesHelper.addBodyPram("DeviceTypeId", "2")

        webServicesHelper.putFormBody(
            object : OnApiResponseCallBack {
                override fun onFailure(message: String) {
                    apiResponseListener.onApiCallFailure(message)
                }

                // Left empty, so when the helper reports onTokenUpdated, the listener receives no
                // further callback for this call.
                override fun onTokenUpdated() {

                }

                override fun onError(response: WebResponseModel) {
                    apiResponseListener.onApiCallError(response)
                }

                override fun onSuccess(response: WebResponseModel) {
                    apiResponseListener.onApiCallSuccess(response)
                }

            }
        )

    }
}
