/*
 * Sends the login and password-recovery requests as JSON POST bodies. Both methods pass the
 * caller's Context into the helper. Both report onApiCallStarted first and forward success, error
 * and failure to the listener. In both methods onTokenUpdated is empty, so neither request is ever
 * sent again by this class.
 */
package com.syvobex.kinderparents.repository

import android.content.Context
import android.util.Log
import com.syvobex.kinderparents.helper.PrefsHelper
import com.syvobex.kinderparents.helper.WebServicesHelper
import com.syvobex.kinderparents.listener.ApiResponseListener
import com.syvobex.kinderparents.listener.OnApiResponseCallBack
import com.syvobex.kinderparents.model.webserviceresponse.WebResponseModel

class LoginApiRepo {
    /**
     * The login body always carries RoleGroupID "1" next to the email and password supplied by the
     * caller.
     */
    fun login(
        emailId: String,
        password: String,
        mContext: Context,
        apiResponseListener: ApiResponseListener,
    ) {
        apiResponseListener.onApiCallStarted()
        val webServicesHelper = WebServicesHelper("https://www.parentportal.example/api/user/login", mContext)
        // The notification token header is taken from preferences with "noTokenGenerated" passed
        // as the default. This lets the login go ahead before any push token has been stored.
        webServicesHelper.addHeader(
            "kinderlink-notificationtoken",
            PrefsHelper.getValue("fcm_token", "noTokenGenerated")!!
        )
        webServicesHelper.addHeader("kinderlink-apiversion", "v1.0")
        // The two custom headers are added before generateHeaders is called. The same preference
        // value is then logged at debug level.
        webServicesHelper.generateHeaders()
        Log.d("HEADER_GCM_TOKEN::", " \n ${PrefsHelper.getValue("fcm_token", "noTokenGenerated")}")
        webServicesHelper.addJSONParam("RoleGroupID", "1")
        webServicesHelper.addJSONParam("EmailID", emailId)
        webServicesHelper.addJSONParam("Password", password)

        webServicesHelper.postJSON(object : OnApiResponseCallBack {

            override fun onSuccess(response: WebResponseModel) {
                apiResponseListener.onApiCallSuccess(response)
            }

            override fun onError(response: WebResponseModel) {
                apiResponseListener.onApiCallError(response)
            }

            override fun onFailure(message: String) {
                apiResponseListener.onApiCallFailure(message)
            }

            // No resend happens here, so a token update during login leaves the listener with only
            // its earlier onApiCallStarted.
            override fun onTokenUpdated() {

            }
        })

    }

    /**
     * Sends only the email address in the JSON body and adds no custom headers apart from those
     * made by generateHeaders.
     */
    fun forgotPassword(
        emailId: String,
        mContext: Context,
        apiResponseListener: ApiResponseListener,
    ) {
        apiResponseListener.onApiCallStarted()
        val webServicesHelper =
            WebServicesHelper("https://www.parentportal.example/api/user/SendPasswordRecoveryLink", mContext)
        webServicesHelper.generateHeaders()
        webServicesHelper.addJSONParam("EmailID", emailId)

        webServicesHelper.postJSON(object : OnApiResponseCallBack {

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


}
