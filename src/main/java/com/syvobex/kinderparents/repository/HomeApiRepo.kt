/*
 * Sends the app's home-screen, profile, school and check-in requests to a web API and passes each
 * outcome to a caller's ApiResponseListener. Every method follows the same path. It reports
 * onApiCallStarted, builds a WebServicesHelper for a fixed URL and adds headers and parameters. It
 * then issues a GET, PUT, POST or DELETE whose OnApiResponseCallBack forwards onSuccess, onError
 * and onFailure to the matching listener method. On onTokenUpdated, most methods start themselves
 * over with the same arguments, the two student check calls resend once, and the unread-count,
 * school lookup, school switch and access-code verification calls do nothing. The class has no
 * fields, and values from PrefsHelper are read fresh on every call.
 */
package com.syvobex.kinderparents.repository

import android.content.Context
import android.util.Log

import com.syvobex.kinderparents.helper.PrefsHelper
import com.syvobex.kinderparents.helper.WebServicesHelper
import com.syvobex.kinderparents.listener.ApiResponseListener
import com.syvobex.kinderparents.listener.OnApiResponseCallBack
import com.syvobex.kinderparents.model.webserviceresponse.WebResponseModel

/**
 * Holds no state, so one instance can serve any number of calls; each call builds and configures
 * its own WebServicesHelper.
 */
class HomeApiRepo {
    /**
     * Requests the states list for the country segment fixed in the URL; since the method returns
     * Unit, results reach the caller only through the listener.
     */
    fun getStates(
        mContext: Context,
        apiResponseListener: ApiResponseListener
    ) {
        // Fires before any request setup and fires again on every restart from onTokenUpdated, so
        // one logical call can produce several start notifications.
        apiResponseListener.onApiCallStarted()
        val webServices =
            WebServicesHelper(
                "https://www.kidsportal.example/api/state/GetAllByCountry/1",
                mContext
            )
        // Runs after the URL is set and before the request goes out; methods that need their own
        // custom headers add them before this call.
        webServices.generateHeaders()

        webServices.get(object : OnApiResponseCallBack {
            override fun onSuccess(response: WebResponseModel) {
                apiResponseListener.onApiCallSuccess(response)
            }

            override fun onError(response: WebResponseModel) {
                apiResponseListener.onApiCallError(response)
            }

            override fun onFailure(message: String) {
                apiResponseListener.onApiCallFailure(message)
            }

            // Starts getStates over with the same context and listener, which builds a fresh
            // helper and fresh headers rather than reusing this one.
            override fun onTokenUpdated() {
                getStates(mContext, apiResponseListener)
            }
        })
    }
    /**
     * Removes the parent's profile media. The stored parentProfileId is appended to the URL path,
     * and it is read from PrefsHelper at call time, so a restart picks up whatever value is stored
     * by then.
     */
    fun profileImageRemove(
        mContext: Context,
        apiResponseListener: ApiResponseListener
    ) {
        apiResponseListener.onApiCallStarted()
        val webServices =
            WebServicesHelper(
                "https://www.kidsportal.example/api/common/removecommonmedia/3/"+ PrefsHelper.getValue("parentProfileId",""),
                mContext
            )
        webServices.generateHeaders()

        // Uses the helper's DELETE call; the four handlers behave as in getStates.
        webServices.delete(object : OnApiResponseCallBack {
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
                profileImageRemove(mContext, apiResponseListener)
            }
        })
    }

    /**
     * Fetches the relationship list with a plain GET and no query parameters.
     */
    fun getRelations(
        mContext: Context,
        apiResponseListener: ApiResponseListener
    ) {
        apiResponseListener.onApiCallStarted()

        val webServices =
            WebServicesHelper(
                "https://www.kidsportal.example/api/Relationship",
                mContext
            )
        webServices.generateHeaders()

        webServices.get(object : OnApiResponseCallBack {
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
                getRelations(mContext, apiResponseListener)
            }
        })
    }

    /**
     * Fetches feeding types with a plain GET and no query parameters; on a token update the method
     * restarts itself like getStates.
     */
    fun getFeedingType(
        mContext: Context,
        apiResponseListener: ApiResponseListener
    ) {
        apiResponseListener.onApiCallStarted()

        val webServices =
            WebServicesHelper(
                "https://www.kidsportal.example/api/feedingtype",
                mContext
            )
        webServices.generateHeaders()

        webServices.get(object : OnApiResponseCallBack {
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
                getFeedingType(mContext, apiResponseListener)
            }
        })
    }

    /**
     * Fetches the parent's info with students. Three flag query parameters, each set to the text
     * true, ask for student detail, today's lesson plan and media in the same response.
     */
    fun getHomeData(
        mContext: Context,
        apiResponseListener: ApiResponseListener
    ) {
        apiResponseListener.onApiCallStarted()

        val webServices =
            WebServicesHelper(
                "https://www.kidsportal.example/api/parent/getparentinfowithstudent",
                mContext
            )
        webServices.generateHeaders()
        webServices.addQueryParam("IsNeedStudentDetail", "true")
        webServices.addQueryParam("IsNeedTodayLessonPlan", "true")
        webServices.addQueryParam("IsNeedMedia", "true")

        webServices.get(object : OnApiResponseCallBack {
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
                getHomeData(mContext, apiResponseListener)
            }
        })
    }

    /**
     * Scoped to one student through StudentId, and sends only the lesson-plan and media flags,
     * without the student-detail flag that getHomeData adds.
     */
    fun getLessonAndMediaData(
        mContext: Context,
        studentId: String,
        apiResponseListener: ApiResponseListener
    ) {
        apiResponseListener.onApiCallStarted()

        val webServices =
            WebServicesHelper(
                "https://www.kidsportal.example/api/parent/getactivityandphotosstudent",
                mContext
            )
        webServices.generateHeaders()
        webServices.addQueryParam("StudentId", studentId)
        webServices.addQueryParam("IsNeedTodayLessonPlan", "true")
        webServices.addQueryParam("IsNeedMedia", "true")

        webServices.get(object : OnApiResponseCallBack {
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
                // Passes the same studentId through, so the restarted request targets the same
                // student.
                getLessonAndMediaData(mContext,studentId, apiResponseListener)
            }
        })
    }

    /**
     * Sends a PUT through putFormBody but adds no body parameters, so the URL and headers are all
     * this method supplies.
     */
    fun logout(
        mContext: Context,
        apiResponseListener: ApiResponseListener
    ) {
        apiResponseListener.onApiCallStarted()

        val webServices =
            WebServicesHelper(
                "https://www.kidsportal.example/api/user/logout",
                mContext
            )
        webServices.generateHeaders()

        webServices.putFormBody(object : OnApiResponseCallBack {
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
                logout(mContext, apiResponseListener)
            }

        })
    }



    /**
     * Reads the parent's unread message count with a GET and no parameters.
     */
    fun getGetAllUnReadCount(
        mContext: Context,
        apiResponseListener: ApiResponseListener
    ) {
        apiResponseListener.onApiCallStarted()

        val webServices =
            WebServicesHelper(
                "https://www.kidsportal.example/api/communication/message/parentunreadcount",
                mContext
            )
        webServices.generateHeaders()

        webServices.get(object : OnApiResponseCallBack {
            override fun onSuccess(response: WebResponseModel) {
                apiResponseListener.onApiCallSuccess(response)
            }

            override fun onError(response: WebResponseModel) {
                apiResponseListener.onApiCallError(response)
            }

            override fun onFailure(message: String) {
                apiResponseListener.onApiCallFailure(message)
            }

            // Empty, so unlike getStates this method does not send its request again after a token
            // refresh.
            override fun onTokenUpdated() {
            }

        })
    }

    /**
     * Fetches the schools the signed-in user is authorized for, using a plain GET.
     */
    fun getSchool(
        mContext: Context,
        apiResponseListener: ApiResponseListener
    ) {
        apiResponseListener.onApiCallStarted()
        val webServices =
            WebServicesHelper(
                "https://www.kidsportal.example/api/user/getauthorizedschool",
                mContext
            )
        webServices.generateHeaders()

        webServices.get(object : OnApiResponseCallBack {
            override fun onSuccess(response: WebResponseModel) {
                apiResponseListener.onApiCallSuccess(response)
            }

            override fun onError(response: WebResponseModel) {
                apiResponseListener.onApiCallError(response)
            }

            override fun onFailure(message: String) {
                apiResponseListener.onApiCallFailure(message)
            }

            // Empty as well: no resend after a token refresh.
            override fun onTokenUpdated() {
            }

        })
    }

    /**
     * Switches the active school with a PUT whose JSON body carries SchoolId. It also sends the
     * notification-token and API-version headers that the check-in calls send.
     */
    fun switchSchool(
        mContext: Context,
        schoolId: String,
        apiResponseListener: ApiResponseListener
    ) {
        apiResponseListener.onApiCallStarted()
        val webServices =
            WebServicesHelper(
                "https://www.kidsportal.example/api/user/SwitchSchool",
                mContext
            )

        // Falls back to the literal noTokenGenerated when no token is stored; the !! throws a
        // NullPointerException if getValue still returns null.
        val notificationToken = PrefsHelper.getValue("fcm_token", "noTokenGenerated")!!
        webServices.addHeader("kinderlink-notificationtoken", notificationToken)
        webServices.addHeader("kinderlink-apiversion", "v1.0")
        // Here and in the check-in methods, custom headers are added before generateHeaders is
        // called.
        webServices.generateHeaders()

        webServices.addJSONParam("SchoolId", schoolId)

        webServices.putJSON(object : OnApiResponseCallBack {
            override fun onSuccess(response: WebResponseModel) {
                apiResponseListener.onApiCallSuccess(response)
            }

            override fun onError(response: WebResponseModel) {
                apiResponseListener.onApiCallError(response)
            }

            override fun onFailure(message: String) {
                apiResponseListener.onApiCallFailure(message)
            }

            // Empty: the school switch is not resent after a token refresh.
            override fun onTokenUpdated() {
            }

        })
    }


    /**
     * Verifies an access code with a GET. The school is chosen by the kinderlink-schoolid header,
     * not by a query parameter.
     */
    fun listOfStudentToCheckIn(
        context: Context,
       schoolId: String,
       accessCode: Int,
        apiResponseListener: ApiResponseListener
    ) {
        apiResponseListener.onApiCallStarted()
        val webServices =
            WebServicesHelper(
                "https://www.kidsportal.example/api/checkinout/verify",
                context
            )
        webServices.addHeader(
            "kinderlink-notificationtoken",
            PrefsHelper.getValue("fcm_token", "noTokenGenerated")!!
        )
        webServices.addHeader("kinderlink-apiversion", "v1.0")
        webServices.addHeader("kinderlink-schoolid",schoolId)
        webServices.generateHeaders()
        // The Int is sent as its decimal text; for example, 4821 becomes the AccessCode value
        // "4821".
        webServices.addQueryParam("AccessCode",accessCode.toString())

        webServices.get(object : OnApiResponseCallBack {
            override fun onSuccess(response: WebResponseModel) {
                apiResponseListener.onApiCallSuccess(response)
            }

            override fun onError(response: WebResponseModel) {
                apiResponseListener.onApiCallError(response)
            }

            override fun onFailure(message: String) {
                apiResponseListener.onApiCallFailure(message)
            }

            // Empty: verification is not resent after a token refresh.
            override fun onTokenUpdated() {
            }
        })
    }

    /**
     * Posts ParentId and StudentId as form fields, with the same three custom headers as the
     * verification call. Callers leave isRetry false; only the resend from onTokenUpdated passes
     * true.
     */
    fun studentCheckIn(
        context: Context,
        schoolId:String,
       parentId: String,
        studentId: String,
        apiResponseListener: ApiResponseListener,
        isRetry: Boolean = false
    ) {
        apiResponseListener.onApiCallStarted()
        val webServices =
            WebServicesHelper(
                "https://www.kidsportal.example/api/checkinout/student/in",
                context
            )
        webServices.addHeader(
            "kinderlink-notificationtoken",
            PrefsHelper.getValue("fcm_token", "noTokenGenerated")!!
        )
        webServices.addHeader("kinderlink-apiversion", "v1.0")
        webServices.addHeader("kinderlink-schoolid",schoolId)
        webServices.generateHeaders()
        // Body fields are added after the headers and before postFormBody sends them.
        webServices.addBodyPram("ParentId",parentId)
        webServices.addBodyPram("StudentId",studentId)
        // Writes the helper's string form to the debug log before sending; what it contains
        // depends on WebServicesHelper's toString.
        Log.d("TAG1234::", "studentCheckInOut: $webServices")
        // Check-in sends with POST, while studentCheckOut sends to a parallel URL with PUT.
        webServices.postFormBody(object : OnApiResponseCallBack {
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
                // Sent again only once: for five minutes after a refresh, every error reports onTokenUpdated.
                if (!isRetry) studentCheckIn(context, schoolId, parentId, studentId, apiResponseListener, true)
            }
        })
    }

    /**
     * Mirrors studentCheckIn field for field. The only differences are a URL ending in out and
     * sending through putFormBody.
     */
    fun studentCheckOut(
        context: Context,
        schoolId:String,
        parentId: String,
        studentId: String,
        apiResponseListener: ApiResponseListener,
        isRetry: Boolean = false
    ) {
        apiResponseListener.onApiCallStarted()
        val webServices =
            WebServicesHelper(
                "https://www.kidsportal.example/api/checkinout/student/out",
                context
            )
        webServices.addHeader(
            "kinderlink-notificationtoken",
            PrefsHelper.getValue("fcm_token", "noTokenGenerated")!!
        )
        webServices.addHeader("kinderlink-apiversion", "v1.0")
        webServices.addHeader("kinderlink-schoolid",schoolId)
        webServices.generateHeaders()
        webServices.addBodyPram("ParentId",parentId)
        webServices.addBodyPram("StudentId",studentId)
        // Logs under the same message text as studentCheckIn, so log lines alone do not show
        // whether a check-in or a check-out was sent.
        Log.d("TAG1234::", "studentCheckInOut: $webServices")
        webServices.putFormBody(object : OnApiResponseCallBack {
            override fun onSuccess(response: WebResponseModel) {
                apiResponseListener.onApiCallSuccess(response)
                // Runs after the listener is notified, so this line follows anything the listener
                // does synchronously in onApiCallSuccess.
                Log.d("TAG1232 ", "onSuccess: $response")
            }
            override fun onError(response: WebResponseModel) {
                apiResponseListener.onApiCallError(response)
            }
            override fun onFailure(message: String) {
                apiResponseListener.onApiCallFailure(message)
            }
            override fun onTokenUpdated() {
                // Sent again only once: for five minutes after a refresh, every error reports onTokenUpdated.
                if (!isRetry) studentCheckOut(context, schoolId, parentId, studentId, apiResponseListener, true)
            }
        })
    }


}
