/*
 * Fetches the lesson plan schedule, with student media, for a date range using a GET with query
 * parameters. The start and end dates come from the caller. The student and parent ids are read
 * from preferences each time the method runs. Callbacks are forwarded to the listener, and a token
 * update rebuilds and resends the whole request.
 */
package com.syvobex.kinderparents.repository

import com.syvobex.kinderparents.helper.PrefsHelper
import com.syvobex.kinderparents.helper.WebServicesHelper
import com.syvobex.kinderparents.listener.ApiResponseListener
import com.syvobex.kinderparents.listener.OnApiResponseCallBack
import com.syvobex.kinderparents.model.webserviceresponse.WebResponseModel

class LessonPlanApiRepo {
    fun getLessonPlanList(
        apiResponseListener: ApiResponseListener,
        StartDate: String,
        EndDate: String
    ) {
        apiResponseListener.onApiCallStarted();
        val apiName = ("https://www.parentportal.example/api/lessonplan/schedule/getwithstudentmedia?")
        val webServicesHelper = WebServicesHelper(apiName);
        webServicesHelper.generateHeaders();
        webServicesHelper.addQueryParam("StartDate", StartDate);
        webServicesHelper.addQueryParam("EndDate", EndDate);
        // The ?.let skips a parameter only when getValue returns null. An empty string is still
        // added as an empty StudentId or ParentId value.
        PrefsHelper.getValue("studentId", "")?.let {
            webServicesHelper.addQueryParam("StudentId", it);
        }
        PrefsHelper.getValue("parentID", "")?.let {
            webServicesHelper.addQueryParam("ParentId", it);
        }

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

            // Because the method runs again from the top, the ids are read from preferences a
            // second time, so the resend uses whatever values are stored at that moment.
            override fun onTokenUpdated() {
                getLessonPlanList(apiResponseListener, StartDate, EndDate)
            }
        });
    }
}
