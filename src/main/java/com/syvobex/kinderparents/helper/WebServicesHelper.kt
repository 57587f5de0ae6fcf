/*
 * Builds HTTP requests for one endpoint with OkHttp, sends them asynchronously and reports each
 * outcome to an OnApiResponseCallBack. Callers first add headers, query parameters, form fields or
 * JSON fields to builders held by the instance, then call one verb method, which assembles a
 * Request and passes it to createClient. createClient parses the body into a WebResponseModel and
 * sends a result whose success is true to onSuccess; any other parsed result goes to checkToken.
 * checkToken reads shared flags on KinderLinkParent to choose between a silent re-login through
 * refreshToken, onTokenUpdated, onError, a logout, or an old-version dialog event. The builders
 * are never reset, so headers and fields pile up if one instance is used for more than one call.
 */
package com.syvobex.kinderparents.helper

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.syvobex.kinderparents.R
import com.syvobex.kinderparents.activity.MainActivity
import com.syvobex.kinderparents.application.KinderLinkParent
import com.syvobex.kinderparents.eventbus.Bus
import com.syvobex.kinderparents.eventbus.Event
import com.syvobex.kinderparents.extension.showCustomDialog
import com.syvobex.kinderparents.listener.OnApiResponseCallBack
import com.syvobex.kinderparents.listener.OnTokenUpdate
import com.syvobex.kinderparents.model.webserviceresponse.WebResponseModel
import com.syvobex.kinderparents.utils.Utils
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import okio.Buffer
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * get and delete build their URL from urlBuilder, while the POST and PUT methods use url directly,
 * so query parameters reach only GET and DELETE requests. context is read only in checkToken, to
 * log out when it is a MainActivity.
 */
class WebServicesHelper(private var url: String, private val context: Context? = null) {
    /**
     * Assigned only in createClient and only when a connection is available; checkToken reads it,
     * and checkToken runs only from onResponse, after the assignment.
     */
    private lateinit var client: OkHttpClient
    /**
     * Holds the fields for postJSON and putJSON; while it has no keys, those methods send nothing.
     */
    private val requestJsonObject: JSONObject

    /**
     * Shared by every verb method, so headers added earlier stay on any request built later from
     * this instance.
     */
    private var request: Request.Builder
    private val JSON: MediaType?
    private var formBody: FormBody.Builder
    /**
     * Null when url does not parse as an http or https URL; addQueryParam then drops its
     * parameters silently.
     */
    private var urlBuilder: HttpUrl.Builder?
    private var multiPartBody: MultipartBody.Builder

    init {
        requestJsonObject = JSONObject()
        request = Request.Builder()
        JSON = "application/json; charset=utf-8".toMediaTypeOrNull()
        urlBuilder = url.toHttpUrlOrNull()?.newBuilder()
        formBody = FormBody.Builder()
        multiPartBody = MultipartBody.Builder().setType(MultipartBody.FORM)
    }

    /**
     * Headers are copied into the Request only when a verb method builds it, so call this first.
     * Request.Builder.addHeader appends, so calling this twice sends each header twice. The token
     * and app version are read from PrefsHelper at the moment of the call.
     */
    fun generateHeaders() {
        request.addHeader("kinderlink-subdomain", "www")
        request.addHeader("kinderlink-applicationid", "3")
        request.addHeader("Content-Type", "application/json")
        request.addHeader("kinderlink-devicetypeid", "2")
        val token: String = PrefsHelper.getValue("token", "")!!
        request.addHeader("kinderlink-token", token)
        val appVersion: String = PrefsHelper.getValue("appVersion", "")!!
        request.addHeader("kinderlink-appversion", appVersion)
        // Logs the app version only; the token value is not printed here.
        Log.i("Hearders::", " \n " + appVersion)

    }

    //region Web Service Request Building Methods
    fun addHeader(
        name: String,
        value: String
    ) {
        // Appends rather than replaces, so repeating a name sends that header more than once.
        request.addHeader(name, value)
    }

    fun addQueryParam(
        name: String,
        value: String
    ) {
        // Ignored by postJSON, putJSON and both form methods, which use url directly.
        urlBuilder?.addQueryParameter(name, value)
    }

    fun addBodyPram(
        name: String,
        value: String
    ) {
        // Sent only by postFormBody and putFormBody.
        formBody.add(name, value)
    }


    /**
     * put replaces any earlier value under the same key. A JSONException is logged and swallowed,
     * so the request then goes out without that field.
     */
    fun addJSONParam(
        key: String,
        value: String
    ) {
        try {
            requestJsonObject.put(key, value)
        } catch (ex: JSONException) {
            ex.printStackTrace()
            Logger.e("JsonException" + ex.message)
        }
    }

    /**
     * Stored as a JSON number rather than text, so addJSONParam("RoleGroupID", 1) yields 1 where
     * the String overload yields "1".
     */
    fun addJSONParam(
        key: String,
        value: Int
    ) {
        try {
            requestJsonObject.put(key, value)
        } catch (ex: JSONException) {
            ex.printStackTrace()
            Logger.e("JsonException" + ex.message)
        }
    }

    /**
     * value must be JSON array text, e.g. "[1,2]" becomes {"key":[1,2]}. Malformed text makes the
     * JSONArray constructor throw, and the key is then left unset.
     */
    fun addJSONArrayParam(
        key: String,
        value: String
    ) {
        try {
            requestJsonObject.put(key, JSONArray(value))
        } catch (ex: JSONException) {
            ex.printStackTrace()
            Logger.e("JsonException" + ex.message)
        }
    }

    /**
     * Nests parsed JSON object text, so "{\"a\":1}" becomes {"key":{"a":1}}. Text that fails to
     * parse leaves the key unset.
     */
    fun addObjParam(
        key: String,
        value: String
    ) {
        try {
            requestJsonObject.put(key, JSONObject(value))
        } catch (ex: JSONException) {
            ex.printStackTrace()
            Logger.e("JsonException" + ex.message)
        }
    }


    //endregion
    //region Web Service Actual Call Methods
    //Get
    operator fun get(onApiResponseCallBack: OnApiResponseCallBack) { //GET has no JSON body

        // Built fresh from urlBuilder at call time, so it includes every query parameter added up
        // to this point.
        val url = urlBuilder?.build().toString()
        createClient(request.url(url).build(), onApiResponseCallBack)
    }

    //Delete
    fun delete(onApiResponseCallBack: OnApiResponseCallBack) {

        val url = urlBuilder?.build().toString()
        createClient(
            request.url(url).delete().build(), onApiResponseCallBack
        )
    }

    //Post Json
    fun postJSON(onApiResponseCallBack: OnApiResponseCallBack) {
        // With no JSON fields the request is never sent and no callback method is called, so a
        // caller waiting on this callback gets no reply.
        if (requestJsonObject.length() > 0) {
            val body: RequestBody = requestJsonObject.toString().toRequestBody(JSON)
            createClient(request.url(url).post(body).build(), onApiResponseCallBack)
        }

    }

    //Post Form
    fun postFormBody(onApiResponseCallBack: OnApiResponseCallBack) {
        // An empty form is still sent, unlike the empty-object case in postJSON.
        val body: RequestBody = formBody.build()

        createClient(request.url(url).post(body).build(), onApiResponseCallBack)
    }

    //Put Json
    fun putJSON(onApiResponseCallBack: OnApiResponseCallBack) {
        if (requestJsonObject.length() > 0) {
            val body: RequestBody = requestJsonObject.toString().toRequestBody(JSON)
            createClient(request.url(url).put(body).build(), onApiResponseCallBack)
        }

    }

    //Put Form
    fun putFormBody(onApiResponseCallBack: OnApiResponseCallBack) {
        val body: RequestBody = formBody.build()

        createClient(request.url(url).put(body).build(), onApiResponseCallBack)
    }
    //endregion

    //region Creating Client and Parsing Response
    private fun createClient(
        request: Request,
        onApiResponseCallBack: OnApiResponseCallBack
    ) {
        // Every request, the silent re-login included, passes here. When the JVM system property
        // kinderlink.api.url (e.g. http://127.0.0.1:8089) is set, its scheme, host and port replace
        // the request's; path and query are kept. Unset, the URL stays as given.
        val apiUrl = System.getProperty("kinderlink.api.url")?.toHttpUrlOrNull()
        val request = if (apiUrl == null) request else request.newBuilder().url(request.url.newBuilder().scheme(apiUrl.scheme).host(apiUrl.host).port(apiUrl.port).build()).build()
        // When offline, onFailure runs at once on the caller's thread. When online, every callback
        // method runs later on an OkHttp dispatcher thread, not the UI thread.
        if (Utils.isInternetConnected()) {
            // Logs headers but not bodies, and masks both token headers in that output.
            val logging = HttpLoggingInterceptor()
            logging.level = HttpLoggingInterceptor.Level.HEADERS
            logging.redactHeader("kinderlink-token")
            logging.redactHeader("kinderlink-notificationtoken")

            // A new client, with its own dispatcher and connection pool, is built for each
            // request. Read, write and connect timeouts are two minutes each.
            val builder = OkHttpClient.Builder()
            builder.readTimeout(2, TimeUnit.MINUTES)
            builder.writeTimeout(2, TimeUnit.MINUTES)
            builder.connectTimeout(2, TimeUnit.MINUTES)
            builder.addInterceptor(logging)

            // Kept in the field so checkToken can cancel the calls on this client's dispatcher.
            client = builder.build()

            (Logger.i("============================================================================================="))
            // Logs only the size of the request body.
            bodyToString(request)

            client.newCall(request)
                .enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        // A null exception message reaches the caller as the text "null".
                        onApiResponseCallBack.onFailure(e.message.toString())
                        (Logger.e("on failure: " + e.message))
                        (Logger.e("============================================================================================="))
                    }

                    override fun onResponse(
                        call: Call,
                        response: Response
                    ) {
                        try {
                            (Logger.i("============================================================================================="))

                            // A 404 is handled before the body is read, so the response is closed
                            // here. Every other status, including other error codes, goes through
                            // parsing and is judged only by the success field.
                            if (response.code == 404) {
                                response.close()
                                onApiResponseCallBack.onFailure(KinderLinkParent.context.getString(R.string.str_something_wrong))
                            }
                            else{
                                val webResponseModel: WebResponseModel

                                // string() reads and closes the body. A missing body makes !!
                                // throw, and the catch below turns that into onFailure.
                                webResponseModel = parseResponse(response.body!!.string())
                                // Comparing with true sends both false and null to checkToken.
                                if (webResponseModel.success == true) {
                                    onApiResponseCallBack.onSuccess(webResponseModel)
                                } else {
                                    checkToken(webResponseModel, onApiResponseCallBack)
                                }
                            }
                        } catch (ex: Exception) {
                            // This also catches exceptions thrown inside the caller's onSuccess or
                            // inside checkToken, and reports them as onFailure.
                            ex.printStackTrace()
                            onApiResponseCallBack.onFailure(ex.message.toString())
                        }
                    }
                })
        }
        else {
            onApiResponseCallBack.onFailure(KinderLinkParent.context.getString(R.string.msg_no_internet))
            Logger.e("no internet")
        }
    }

    //Parse
    private fun parseResponse(webResponseString: String): WebResponseModel {
        // On any parse error the exception is printed and the model from WebResponseModel() is
        // returned.
        val gson = Gson()
        var webResponseModel =
            WebResponseModel()
        try {
            webResponseModel =
                gson.fromJson(webResponseString, WebResponseModel::class.java)
            // Data is read a second time with org.json, whose getString returns nested objects and
            // arrays as JSON text. For example, {"Data":{"id":5}} stores the text {"id":5} in
            // data.
            val jsonObjectData = JSONObject(webResponseString)
            if (jsonObjectData.has("Data")) {
                val data = jsonObjectData.getString("Data")
                if (data.isNotEmpty()) {
                    webResponseModel.data = data
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return webResponseModel
    }
    //endregion

    //region Printing Request Logs.
    private fun bodyToString(request: Request) {
        try {
            // newBuilder().build() makes a Request that shares the same body; writing that body
            // into a Buffer gives the byte count logged below.
            val copy = request.newBuilder().build()
            val buffer = Buffer()
            copy.body?.writeTo(buffer)
            Logger.i("Request : " + buffer.size + " bytes")
        } catch (e: IOException) {
            Logger.i("Request : \"did not work\"")
        }
    }
    //endregion

    fun checkToken(
        webResponseModel: WebResponseModel,
        onApiResponseCallBack: OnApiResponseCallBack
    ) {
        // Stays true only when onError was already delivered below
        var isCalled: Boolean = true
        // Only when remember_me is set can this method refresh the token or ask the caller to
        // retry.
        if (PrefsHelper.getValue("remember_me", false)!!) {
            if (KinderLinkParent.isToeknClled == false) {
                if (KinderLinkParent.isTokenUpdate != false &&
                    KinderLinkParent.tokenUpdateTime != 0L &&
                    ((System.currentTimeMillis() - KinderLinkParent.tokenUpdateTime) < 5 * 60 * 1000)
                ) {
                    isCalled = false
                    if (KinderLinkParent.isTokenUpdate != false) {
                        onApiResponseCallBack.onTokenUpdated()
                    }
                } else {
                    // A null errors or errorCollection gives null here and falls through to else.
                    // An empty list makes get(0) throw, and the catch in onResponse reports that
                    // as onFailure.
                    when (webResponseModel.errors?.get(0)?.errorCollection?.get(0)?.errorCode) {
                        2002 -> {
                            isCalled = false
                            // Set before the login starts, so other failing responses skip
                            // starting a second refresh. The refreshToken callbacks clear it
                            // again.
                            KinderLinkParent.isToeknClled = true
                            refreshToken(object : OnTokenUpdate {
                                override fun tokenUpdateSuccess(isSuccess: Boolean, data: String) {
                                    onApiResponseCallBack.onTokenUpdated()
                                }
                            })
                        }
                        2003 -> {
                            isCalled = false
                            KinderLinkParent.isToeknClled = true
                            refreshToken(object : OnTokenUpdate {
                                override fun tokenUpdateSuccess(isSuccess: Boolean, data: String) {
                                    onApiResponseCallBack.onTokenUpdated()
                                }
                            })
                        }
                        else -> onApiResponseCallBack.onError(webResponseModel)
                    }
                }
            } else {
                // A refresh is already running, so this response triggers neither a refresh nor
                // onTokenUpdated.
                isCalled = false
            }
        } else {
            isCalled = false
        }
        // Read again because it may have changed since the check above. Without it, every call on
        // this request's own client is cancelled, and a MainActivity context logs out.
        if (!PrefsHelper.getValue("remember_me", false)!!) {
            client.dispatcher.cancelAll()
            if(context is MainActivity) {
                (context as MainActivity).doLogout()
            }
        }
        // Because isCalled is false on every path above except the else -> onError branch, this
        // block also sends onError after a refresh or an onTokenUpdated, except in the 2082 dialog
        // case.
        when (webResponseModel.errors?.get(0)?.errorCollection?.get(0)?.errorCode) {
            2082 -> {
                val appCompatActivity = KinderLinkParent.currentActivity?.get()
                // isUpdateDialogShown is set only inside the posted UI block, so responses handled
                // before that block runs can still show the dialog.
                if (appCompatActivity != null && !KinderLinkParent.isUpdateDialogShown) {
                    val appUpdateMessage = webResponseModel.errors!![0]?.errorCollection?.get(0)?.userMessage
                    showCustomDialog(appCompatActivity, false)
                        appCompatActivity.runOnUiThread {
                            if (appUpdateMessage != null && appUpdateMessage.isNotEmpty() && appUpdateMessage.isNotBlank())
                                // Publishes the server's userMessage when it has text, otherwise
                                // an empty message.
                                Bus.publish(Event.ShowOldVersionDialog(appUpdateMessage))
                                else    Bus.publish(Event.ShowOldVersionDialog(""))
                            KinderLinkParent.isUpdateDialogShown = true
                        }
                    // The caller receives onFailure with an empty message instead of onError.
                    onApiResponseCallBack.onFailure("")
                }
                else if (!isCalled)
                    onApiResponseCallBack.onError(webResponseModel)
            }
            else -> if (!isCalled)
                onApiResponseCallBack.onError(webResponseModel)
        }


    }

    /**
     * Logs in again with the stored email and password after Utils.decryptIt, using a separate
     * helper so this instance's builders stay untouched. That helper has no context, so its own
     * checkToken never logs out a MainActivity.
     */
    private fun refreshToken(update: OnTokenUpdate) {
        val auth  = WebServicesHelper("https://www.app-host.example/api/user/login")
        val token = PrefsHelper.getValue("fcm_token", "noTokenGenerated")!!
        auth.addHeader("kinderlink-notificationtoken", token)
        auth.addHeader("kinderlink-apiversion", "v1.0")
        // Also sends the currently stored token, which this login is meant to replace.
        auth.generateHeaders()
        Log.d("HEADER_GCM_TOKEN::", " ")
        auth.addJSONParam("RoleGroupID", "1")
        auth.addJSONParam("EmailID",
                Utils.decryptIt(PrefsHelper.getValue("u_email", "")!!)
        )
        auth.addJSONParam("Password",
                Utils.decryptIt(PrefsHelper.getValue("u_pass", "")!!)
        )
        Logger.i("refresh token call running " + auth.url)



        auth.postJSON(object : OnApiResponseCallBack {
            override fun onSuccess(response: WebResponseModel) {
                // response.data holds the Data text that parseResponse kept.
                PrefsHelper.putValue("token", response.data)
                KinderLinkParent.isToeknClled = false
                KinderLinkParent.isTokenUpdate = true
                // Starts the five-minute window in which checkToken lets other failing calls retry
                // without logging in again.
                KinderLinkParent.tokenUpdateTime = System.currentTimeMillis()
                update.tokenUpdateSuccess()
            }

            // Clears the in-progress flag without calling update.
            override fun onTokenUpdated() {
                KinderLinkParent.isToeknClled = false
            }

            override fun onError(response: WebResponseModel) {
                // Clearing remember_me makes later checkToken calls skip refreshing and take the
                // logout branch.
                PrefsHelper.putValue("remember_me", false)
                KinderLinkParent.isToeknClled = false
            }

            override fun onFailure(message: String) {
                PrefsHelper.putValue("remember_me", false)
                KinderLinkParent.isToeknClled = false
            }
        })
    }
}
