/*
 * Fetches the lunch schedule for a date range using a GET with query parameters. It always asks
 * for details. The listener is told the call has started, then receives the forwarded success,
 * error or failure. A token update makes the method call itself with the same dates.
 */
package com.syvobex.kinderparents.repository

import com.syvobex.kinderparents.helper.WebServicesHelper
import com.syvobex.kinderparents.listener.ApiResponseListener
import com.syvobex.kinderparents.listener.OnApiResponseCallBack
import com.syvobex.kinderparents.model.webserviceresponse.WebResponseModel

class LunchWeekApiRepo {
    fun getLunchweekList(
        apiResponseListener: ApiResponseListener,
        StartDate: String,
        EndDate: String
    ) {
        apiResponseListener.onApiCallStarted();
        val apiName = ("https://www.parentportal.example/api/lunchschedule")
        val webServicesHelper = WebServicesHelper(apiName);
        webServicesHelper.generateHeaders();
        webServicesHelper.addQueryParam("StartDate", StartDate);
        webServicesHelper.addQueryParam("EndDate", EndDate);
        // The detail flag is fixed to "true", so callers cannot ask for a shorter response.
        webServicesHelper.addQueryParam("IsDetailNeeded", "true");

        webServicesHelper.get(object : OnApiResponseCallBack {
            override fun onSuccess(response: WebResponseModel) {
                apiResponseListener.onApiCallSuccess(response);
            }

            override fun onError(response: WebResponseModel) {
                apiResponseListener.onApiCallError(response);
            }

            override fun onFailure(message: String) {
                apiResponseListener.onApiCallFailure(message);
            }

            // The resend goes through the full method again, so the listener sees onApiCallStarted
            // a second time.
            override fun onTokenUpdated() {
                getLunchweekList(apiResponseListener, StartDate, EndDate)
            }
        });
    }
}
