/*
 * Wraps the parent portal's student gallery endpoints. Each method calls onApiCallStarted, builds
 * a fresh WebServicesHelper for one endpoint URL, and adds ids read from PrefsHelper plus its own
 * arguments as query or JSON parameters. It then sends a GET or a PUT and passes each outcome
 * (success, error or failure) straight to the given ApiResponseListener. On onTokenUpdated, each
 * method calls itself again with the same arguments, so the whole request is rebuilt and the
 * listener gets onApiCallStarted a second time. The class keeps no state between calls.
 */
package com.syvobex.kinderparents.repository

import com.syvobex.kinderparents.helper.PrefsHelper
import com.syvobex.kinderparents.helper.WebServicesHelper
import com.syvobex.kinderparents.listener.ApiResponseListener
import com.syvobex.kinderparents.listener.OnApiResponseCallBack
import com.syvobex.kinderparents.model.webserviceresponse.WebResponseModel
import org.json.JSONArray

class PhotosApiRepo {

    /**
     * Fetches the approved gallery media for the stored student and parent, optionally limited to
     * a date range. Paging is fixed to page 1 with a page size of 1000, so only that first page is
     * ever requested.
     */
    fun getPhotos(apiResponseListener: ApiResponseListener, startDate: String?, endDate: String?) {
        apiResponseListener.onApiCallStarted();
        val webServicesHelper =
            WebServicesHelper("https://www.parentportal.example/api/studentgallery/getallapprovedmediaonlybystudent")

        webServicesHelper.generateHeaders()
        // The parameter is added whenever getValue returns non-null. The preference key is
        // "parentID" but the query name is "parentId", so the two spellings must stay as they are.
        PrefsHelper.getValue("studentId", "")?.let {
            webServicesHelper.addQueryParam(
                "studentId",
                it
            )
        }

        PrefsHelper.getValue("parentID", "")?.let {
            webServicesHelper.addQueryParam(
                "parentId",
                it
            )
        }

        webServicesHelper.addQueryParam("IsPagging", "true")
        webServicesHelper.addQueryParam("PageSize", "1000")
        webServicesHelper.addQueryParam("PageNo", "1")

        // A null date leaves that bound out of the request instead of sending an empty value.
        if (startDate != null) {
            webServicesHelper.addQueryParam("StartDate",startDate)
        }
        if (endDate != null) {
            webServicesHelper.addQueryParam("EndDate",endDate)
        }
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

            // The retry builds a new helper and calls generateHeaders again rather than reusing
            // this one. This code sets no limit on how many times a token update can trigger a
            // retry.
            override fun onTokenUpdated() {
                getPhotos(apiResponseListener, startDate, endDate)
            }

        })


    }

    /**
     * Fetches the parent actions recorded for one media item. Only the student id and the media id
     * are sent; no parent id is added here.
     */
    fun getPhotoAction(apiResponseListener: ApiResponseListener, studentMediaId: String) {
        apiResponseListener.onApiCallStarted();
        val webServicesHelper =
            WebServicesHelper("https://www.parentportal.example/api/studentgallery/getparentactionsbystudentdmedia")

        webServicesHelper.generateHeaders()
        PrefsHelper.getValue("studentId", "")?.let {
            webServicesHelper.addQueryParam(
                "studentId",
                it
            )
        }

        webServicesHelper.addQueryParam("StudentMediaId", studentMediaId)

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
                getPhotoAction(apiResponseListener, studentMediaId)
            }
        })
    }

    /**
     * Unlike the other methods, the listener comes last in this signature. Each value is sent as a
     * JSON body field through a PUT, not as a query parameter.
     */
    fun updateMediaAction(
        studentMediaId: String,
        studentMediaActionID: String,
        flag: String,
        apiResponseListener: ApiResponseListener
    ) {
        apiResponseListener.onApiCallStarted()
        val webServicesHelper =
            WebServicesHelper("https://www.parentportal.example/api/studentgallery/parentaction")
        PrefsHelper.getValue("studentId", "")?.let {
            webServicesHelper.addJSONParam(
                "StudentId",
                it
            )
        }

        PrefsHelper.getValue("parentID", "")?.let {
            // The JSON key here is "ParentId", while updateMediaSeen sends "parentId". The server
            // sees these as different field names.
            webServicesHelper.addJSONParam(
                "ParentId",
                it
            )
        }
        webServicesHelper.addJSONParam("StudentMediaId", studentMediaId)
        webServicesHelper.addJSONParam("StudentMediaActionId", studentMediaActionID)
        webServicesHelper.addJSONParam("Flag", flag)

        webServicesHelper.generateHeaders()
 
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
                // The arguments are passed back in this method's own order, with the listener
                // last.
                updateMediaAction(studentMediaId, studentMediaActionID, flag, apiResponseListener)
            }

        })
    }

    /**
     * The paging values are written into the URL itself instead of being added through
     * addQueryParam: page 1 with a page size of 99. No student or parent id is sent.
     */
    fun getPhotosNotifications(apiResponseListener: ApiResponseListener) {
        apiResponseListener.onApiCallStarted();
        val webServicesHelper =
            WebServicesHelper("https://www.parentportal.example/api/studentgallery/medianotificationdetails?IsPagging=true&PageSize=99&PageNo=1")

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
                getPhotosNotifications( apiResponseListener)
            }

        })


    }

    /**
     * Reports a list of media ids as seen, sending them as a JSON array inside a PUT body.
     */
    fun updateMediaSeen(mediaSeen: List<String>, apiResponseListener: ApiResponseListener) {
        apiResponseListener.onApiCallStarted()
        val webServicesHelper =
            WebServicesHelper("https://www.parentportal.example/api/studentgallery/mediaseen")


        webServicesHelper.generateHeaders()
        PrefsHelper.getValue("studentId", "")
            ?.let { webServicesHelper.addJSONParam("StudentId", it) }
        PrefsHelper.getValue("parentID", "")
            ?.let { webServicesHelper.addJSONParam("parentId", it) }
        // JSONArray turns the list into its JSON text. For example, listOf("12", "15") becomes
        // ["12","15"], and an empty list becomes []. This string is then passed to
        // addJSONArrayParam.
        val mediaIdsJson = JSONArray(mediaSeen).toString()

        webServicesHelper.addJSONArrayParam("StudentMediaIds", mediaIdsJson)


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
                // The retry serialises the same mediaSeen list again from scratch.
                updateMediaSeen(mediaSeen, apiResponseListener)
            }

        })

    }

}
