package com.syvobex.kinderparents.fcm

import android.app.IntentService
import android.content.Intent
import com.syvobex.kinderparents.helper.Logger
import com.syvobex.kinderparents.listener.ApiResponseListener
import com.syvobex.kinderparents.model.webserviceresponse.WebResponseModel
import com.syvobex.kinderparents.repository.FcmApiRepo

/**
 * Sends the stored FCM token to the server; every callback ends the service, so a failed upload is
 * only logged and never retried here.
 */
class TokenSendService : IntentService("TokenSendService") {
    override fun onHandleIntent(intent: Intent?) {
        FcmApiRepo.updateToken(object : ApiResponseListener {
            override fun onApiCallStarted() {}
            override fun onApiCallSuccess(data: WebResponseModel) {
                Logger.d("token service success = $data")
                stopSelf()
            }

            override fun onApiCallError(data: WebResponseModel) {
                Logger.d("token service Error = $data")
                stopSelf()
            }

            override fun onApiCallFailure(message: String) {
                Logger.d("token service failure = $message")
                stopSelf()
            }
        })
    }
}
