/*
 * Wraps each report-related endpoint in its own method that builds a WebServicesHelper request,
 * sends it, and relays the outcome to the caller's ApiResponseListener. Every method calls
 * onApiCallStarted first, then sets the URL, headers and query or JSON parameters, then issues get
 * or putJSON with a callback that maps onSuccess, onError and onFailure one-to-one onto the
 * listener. On onTokenUpdated every method calls itself again with the same arguments, so the
 * listener sees onApiCallStarted once per attempt. The class keeps no state; stored ids are read
 * from PrefsHelper at the moment of each call.
 */
package com.syvobex.kinderparents.repository

import com.syvobex.kinderparents.helper.PrefsHelper
import com.syvobex.kinderparents.helper.WebServicesHelper
import com.syvobex.kinderparents.listener.ApiResponseListener
import com.syvobex.kinderparents.listener.OnApiResponseCallBack
import com.syvobex.kinderparents.model.webserviceresponse.WebResponseModel

/**
 * This class includes all the API calls related to student observations, incident reports, boo-boo grams etc..
 * and daily tales
 * */


class ReportsApiRepo {
    /**
     * Daily tales of the current student from the given start date
     */
    fun getDailyTales(startDate : String, isGenerated : String , isDailyTale : String, apiResponseListener: ApiResponseListener) {
        // onApiCallStarted fires before the request is built, and fires again on each retry
        // triggered by onTokenUpdated.
        apiResponseListener.onApiCallStarted()
        // A new helper is created per attempt; the retry below builds another one instead of
        // reusing this instance.
        val webServicesHelper = WebServicesHelper("https://www.parentportal.example/api/dailytales")
        // Headers are generated on every attempt, including retries, so a retried request never
        // reuses headers from the failed one.
        webServicesHelper.generateHeaders()
        // getValue returns a nullable value, so studentId is added only when it is non-null; any
        // non-null value, including the default, is sent as is.
        val id = PrefsHelper.getValue("studentId", "")
        if (id != null) {
            webServicesHelper.addQueryParam("studentId", id)
        }
        // These three strings are forwarded unchanged, so the caller owns their format; note that
        // isDailyTale is sent under the name IsLastDailyTale.
        webServicesHelper.addQueryParam("StartDate", startDate)
        webServicesHelper.addQueryParam("IsGenerated", isGenerated)
        webServicesHelper.addQueryParam("IsLastDailyTale",isDailyTale)

        // The anonymous callback only forwards results; no response parsing happens in this class.
        webServicesHelper.get(object : OnApiResponseCallBack {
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
                // Each onTokenUpdated starts a full new attempt with the original arguments, and
                // this method sets no limit on how many times that can happen.
                getDailyTales(startDate, isGenerated, isDailyTale , apiResponseListener)
            }
        })
    }

    /**
     * Dates with daily tales of the current student, start date is optional
     */

    fun getDailyTaleDate(startDate : String? , endDate : String, apiResponseListener: ApiResponseListener) {
        apiResponseListener.onApiCallStarted()
        val webServicesHelper = WebServicesHelper("https://www.parentportal.example/api/dailytales/getdatelist")
        webServicesHelper.generateHeaders()
        val id = PrefsHelper.getValue("studentId", "")
        if (id != null) {
            webServicesHelper.addQueryParam("studentId", id)
        }
        // StartDate is omitted when null or empty, so both cases produce a request carrying only
        // studentId and EndDate.
        if(startDate!=null && startDate.isNotEmpty())
        {
            webServicesHelper.addQueryParam("StartDate", startDate)
        }

        // EndDate is always sent, unlike StartDate.
        webServicesHelper.addQueryParam("EndDate", endDate)

        webServicesHelper.get(object : OnApiResponseCallBack {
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
                // The retry passes the original nullable startDate, so the same omission rule
                // applies on the second attempt.
                getDailyTaleDate(startDate,endDate , apiResponseListener)
            }
        })
    }

    /**
     * For teacher reports Observation report  ,
     */

    fun getObservationList(startDate: String, endDate: String, apiResponseListener: ApiResponseListener) {
        apiResponseListener.onApiCallStarted()
        // The default here is a single space, not the empty string used in the daily tale methods;
        // userId is used both as a path segment and as the Id parameter.
        val userId = PrefsHelper.getValue("studentId", " ")
        // In Kotlin, concatenating a null userId yields the text "null" in the path, but the !! on
        // the Id parameter below throws NullPointerException first, after onApiCallStarted has
        // already fired.
        val webServicesHelper = WebServicesHelper("https://www.parentportal.example/api/observationreport/getbystudent/" + userId + "?")
        webServicesHelper.generateHeaders()
        // Among the three list methods only reporttypeId differs: 4 here, 1 for boo-boo grams and
        // 2 for accidents.
        webServicesHelper.addQueryParam("reporttypeId", "4")
        // Paging values are fixed (IsPagging 0, PageNo 1, PageSize 1000); callers cannot change
        // them.
        webServicesHelper.addQueryParam("IsPagging", "0")
        webServicesHelper.addQueryParam("PageNo", "1")
        webServicesHelper.addQueryParam("PageSize", "1000")
        // From and To are passed through in whatever format the caller supplies.
        webServicesHelper.addQueryParam("From", startDate)
        webServicesHelper.addQueryParam("To", endDate)
        // Id repeats the student id already placed in the path.
        webServicesHelper.addQueryParam("Id", userId!!)

        webServicesHelper.get(object : OnApiResponseCallBack {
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
                getObservationList(startDate, endDate, apiResponseListener)
            }
        })
    }

    /**
     * For teacher reports Observation details ,
     */

    fun getObservationDetails(reportId: String, apiResponseListener: ApiResponseListener) {
        apiResponseListener.onApiCallStarted()
        // reportId is appended raw to the path with no query parameters, e.g. reportId "57" gives
        // .../observationreport/57.
        val webServicesHelper = WebServicesHelper("https://www.parentportal.example/api/observationreport/" + reportId)
        webServicesHelper.generateHeaders()

        webServicesHelper.get(object : OnApiResponseCallBack {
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
                getObservationDetails(reportId, apiResponseListener)
            }
        })
    }

    /**
     * For teacher reports Booboo Grams report  ,
     */

    fun getBooBooGramList(startDate: String, endDate: String, apiResponseListener: ApiResponseListener) {
        apiResponseListener.onApiCallStarted()
        val userId = PrefsHelper.getValue("studentId", " ")
        // Same structure as getObservationList, differing only in the booboogramreport path and
        // the report type below.
        val webServicesHelper = WebServicesHelper("https://www.parentportal.example/api/booboogramreport/getbystudent/" + userId + "?")
        webServicesHelper.generateHeaders()
        // reporttypeId 1 here, against 4 for observations and 2 for accidents.
        webServicesHelper.addQueryParam("reporttypeId", "1")
        webServicesHelper.addQueryParam("IsPagging", "0")
        webServicesHelper.addQueryParam("PageNo", "1")
        webServicesHelper.addQueryParam("PageSize", "1000")
        webServicesHelper.addQueryParam("From", startDate)
        webServicesHelper.addQueryParam("To", endDate)
        // If no student id is stored, this !! throws before the request is sent.
        webServicesHelper.addQueryParam("Id", userId!!)

        webServicesHelper.get(object : OnApiResponseCallBack {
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
                getBooBooGramList(startDate, endDate, apiResponseListener)
            }
        })
    }

    /**
     * For teacher reports Booboo gram details ,
     */

    fun getBooBooGramDetails(reportId: String, apiResponseListener: ApiResponseListener) {
        apiResponseListener.onApiCallStarted()
        // reportId goes straight into the path, as in the other detail methods.
        val webServicesHelper = WebServicesHelper("https://www.parentportal.example/api/booboogramreport/" + reportId)
        webServicesHelper.generateHeaders()

        webServicesHelper.get(object : OnApiResponseCallBack {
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
                getBooBooGramDetails(reportId, apiResponseListener)
            }
        })
    }

    /**
     * For teacher reports Incident Report details ,
     */


    fun getIncidentDetails(reportId: String, apiResponseListener: ApiResponseListener) {
        apiResponseListener.onApiCallStarted()
        // Only a detail lookup exists here for incident reports; no list method is defined for
        // them in this class.
        val webServicesHelper = WebServicesHelper("https://www.parentportal.example/api/incidentreport/" + reportId)
        webServicesHelper.generateHeaders()

        webServicesHelper.get(object : OnApiResponseCallBack {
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
                getIncidentDetails(reportId, apiResponseListener)
            }
        })
    }

    /**
     * For teacher reports Accidence report  ,
     */

    fun getAccidentList(startDate: String, endDate: String, apiResponseListener: ApiResponseListener) {
        apiResponseListener.onApiCallStarted()
        val userId = PrefsHelper.getValue("studentId", " ")
        // Same structure as the other list methods, using the accidentreport path.
        val webServicesHelper = WebServicesHelper("https://www.parentportal.example/api/accidentreport/getbystudent/" + userId + "?")
        webServicesHelper.generateHeaders()
        // reporttypeId 2 distinguishes this list from the observation (4) and boo-boo gram (1)
        // requests.
        webServicesHelper.addQueryParam("reporttypeId", "2")
        webServicesHelper.addQueryParam("IsPagging", "0")
        webServicesHelper.addQueryParam("PageNo", "1")
        webServicesHelper.addQueryParam("PageSize", "1000")
        webServicesHelper.addQueryParam("From", startDate)
        webServicesHelper.addQueryParam("To", endDate)
        // If no student id is stored, this !! throws after onApiCallStarted has fired.
        webServicesHelper.addQueryParam("Id", userId!!)

        webServicesHelper.get(object : OnApiResponseCallBack {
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
                getAccidentList(startDate, endDate, apiResponseListener)
            }
        })
    }

    /**
     * To get accidence details for particular report id ,
     */

    fun getAccidentDetails(reportId: String, apiResponseListener: ApiResponseListener) {
        apiResponseListener.onApiCallStarted()
        // reportId is appended raw to the path, with nothing sent but the generated headers.
        val webServicesHelper = WebServicesHelper("https://www.parentportal.example/api/accidentreport/" + reportId)
        webServicesHelper.generateHeaders()

        webServicesHelper.get(object : OnApiResponseCallBack {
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
                getAccidentDetails(reportId, apiResponseListener)
            }
        })
    }

    /**
     * Marks the report as approved by the logged-in parent
     */

    fun setParentApproval(reportID: String, approveTime: String, apiResponseListener: ApiResponseListener) {
        apiResponseListener.onApiCallStarted()
        // This reads the userID key, not studentId, because the approving parent is identified
        // here, not the student.
        val userId = PrefsHelper.getValue("userID", " ")
        val webServicesHelper = WebServicesHelper("https://www.parentportal.example/api/report/ParentAcceptance")
        webServicesHelper.generateHeaders()
        // Values go into a JSON body through addJSONParam rather than the query string, since this
        // call uses putJSON.
        webServicesHelper.addJSONParam("reportid", reportID)
        // Approval is always sent as the string "true"; this method has no way to withdraw an
        // approval.
        webServicesHelper.addJSONParam("IsApprovedByParent", "true")
        // If no userID is stored, this !! throws before the request is sent.
        webServicesHelper.addJSONParam("ApprovedByParentId", userId!!)
        // approveTime is forwarded unchanged, so its format is set by the caller.
        webServicesHelper.addJSONParam("ParentApproveDatetime", approveTime)

        // This is the only method in the class that sends a body and uses putJSON instead of get.
        webServicesHelper.putJSON(object : OnApiResponseCallBack {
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
                // The retry re-reads userID from PrefsHelper, so a value changed between attempts
                // is picked up.
                setParentApproval(reportID, approveTime, apiResponseListener)
            }
        })
    }


    /**
     * This method is used to get Pending Reports Requests
     * */

    fun getReportsNotifications(apiResponseListener: ApiResponseListener) {
        apiResponseListener.onApiCallStarted()

        // Paging is written into the URL literal rather than added with addQueryParam, and uses
        // IsPagging=true with PageSize=99, unlike the list methods above.
        val webServicesHelper = WebServicesHelper("https://www.parentportal.example/api/pendingtask/family/detail?IsPagging=true&PageSize=99&PageNo=1")
        webServicesHelper.generateHeaders()

        webServicesHelper.get(object : OnApiResponseCallBack {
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
                // Retrying needs only the listener, since this request depends on no arguments or
                // stored ids.
                getReportsNotifications(apiResponseListener)
            }
        })
    }

}
