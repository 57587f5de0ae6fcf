/*
 * Wraps the login and forgot-password requests of LoginApiRepo in LiveData for a screen. Each
 * method creates a new LiveData, gives the repository a listener and returns the LiveData at once,
 * so the result arrives later through that listener. Both methods share two streams. callRunning
 * carries a running flag plus an id that names which loader to toggle. dialog carries the message
 * to show on error or failure, and for forgot password also on success. Because the loader stream
 * is shared, observers must check the id to tell concurrent requests apart.
 */
package com.syvobex.kinderparents.viewmodel

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.syvobex.kinderparents.R
import com.syvobex.kinderparents.application.KinderLinkParent
import com.syvobex.kinderparents.helper.Logger
import com.syvobex.kinderparents.listener.ApiResponseListener
import com.syvobex.kinderparents.model.ApiCallUiModel
import com.syvobex.kinderparents.model.DialogModel
import com.syvobex.kinderparents.model.webserviceresponse.WebResponseModel
import com.syvobex.kinderparents.repository.LoginApiRepo

class LoginApisViewModel : ViewModel() {

    /**
     * A single repository instance is created with the ViewModel and serves both requests for as
     * long as the ViewModel lives.
     */
    private val loginApiRepo = LoginApiRepo()

    /**
     * A start posts true and each end callback (success, error or failure) posts false with the
     * same id, so a loader is cleared only by its own request.
     */
    private var isCallRunning = MutableLiveData<ApiCallUiModel>()
    val callRunning: LiveData<ApiCallUiModel> get() = isCallRunning

    /**
     * Read by the screen through dialog; login posts here only on error or a non-empty failure,
     * while forgotPassword also posts on success.
     */
    private val mDialog = MutableLiveData<DialogModel>()
    val dialog: LiveData<DialogModel> get() = mDialog


    /**
     * apiId is echoed back in every ApiCallUiModel so the caller can match loader updates to this
     * request. The returned LiveData receives the response on success or error. On failure it
     * receives nothing, and only the loader and dialog change.
     */
    fun login(emailId: String, password: String, mContext: Context, apiId: Int): MutableLiveData<WebResponseModel> {

        val mData = MutableLiveData<WebResponseModel>()
        try {
            loginApiRepo.login(emailId, password, mContext, object : ApiResponseListener {
                override fun onApiCallStarted() {
                    isCallRunning.postValue(ApiCallUiModel(true, apiId))
                }

                override fun onApiCallSuccess(data: WebResponseModel) {
                    isCallRunning.postValue(ApiCallUiModel(false, apiId))
                    mData.postValue(data)
                }

                override fun onApiCallError(data: WebResponseModel) {
                    isCallRunning.postValue(ApiCallUiModel(false, apiId))
                    mData.postValue(data)

                    // The message is taken from the first entry of errors and then the first entry
                    // of its errorCollection. If a list, the entry or userMessage is null,
                    // errorMsg stays null and the generic str_something_wrong text is shown. For
                    // example, errors = [{errorCollection: [{userMessage: "Bad password"}]}] shows
                    // "Bad password".
                    var errorMsg: String? = null
                    data.errors?.let {
                        it[0]?.let {
                            it.errorCollection?.let {
                                it[0]?.let {
                                    errorMsg = it.userMessage
                                }
                            }
                        }
                    }

                    // Errors get a red title color, while failures below get an orange one; both
                    // use the green button color.
                    mDialog.postValue(
                        DialogModel(
                            true,
                            errorMsg ?: KinderLinkParent.context.getString(R.string.str_something_wrong),
                            btnTxt = null,
                            titleColor = R.color.title_red,
                            R.color.btn_green
                        )
                    )
                }

                override fun onApiCallFailure(message: String) {
                    isCallRunning.postValue(ApiCallUiModel(false, apiId))
                    // An empty failure message posts no dialog, so the loader simply stops with
                    // nothing shown.
                    if (message.isNotEmpty()) {
                        mDialog.postValue(
                            DialogModel(
                                true,
                                message,
                                btnTxt = null,
                                titleColor = R.color.title_orange,
                                R.color.btn_green
                            )
                        )
                    }
                }
            })

        } catch (e: Exception) {
            // Lands here only when an exception escapes while the repository call is made; mData
            // is still returned, possibly without ever getting a value.
            e.printStackTrace()
            Logger.e(Unit.toString())
        }
        return mData
    }


    /**
     * Unlike login, the loader id is fixed to R.id.pbLoadingForgot, so the caller cannot choose
     * it. Success also posts a dialog with a green title.
     */
    fun forgotPassword(emailId: String, mContext: Context): MutableLiveData<WebResponseModel> {

        val mData = MutableLiveData<WebResponseModel>()
        try {
            loginApiRepo.forgotPassword(emailId, mContext, object : ApiResponseListener {
                override fun onApiCallStarted() {
                    isCallRunning.postValue(ApiCallUiModel(true, R.id.pbLoadingForgot))
                }

                override fun onApiCallSuccess(data: WebResponseModel) {
                    isCallRunning.postValue(ApiCallUiModel(false, R.id.pbLoadingForgot))
                    mData.postValue(data)

                    // The text is read through KinderLinkParent.context rather than the mContext
                    // argument, which is only passed on to the repository.
                    val msg = KinderLinkParent.context.getString(R.string.msg_forgot_password)
                    mDialog.postValue(
                        DialogModel(
                            true,
                            msg,
                            btnTxt = null,
                            titleColor = R.color.title_green,
                            R.color.btn_green
                        )
                    )
                }

                override fun onApiCallError(data: WebResponseModel) {
                    isCallRunning.postValue(ApiCallUiModel(false, R.id.pbLoadingForgot))
                    mData.postValue(data)

                    var errorMsg: String? = null
                    data.errors?.let {
                        it[0]?.let {
                            it.errorCollection?.let {
                                it[0]?.let {
                                    errorMsg = it.userMessage
                                }
                            }
                        }
                    }

                    mDialog.postValue(
                        DialogModel(
                            true,
                            errorMsg ?: KinderLinkParent.context.getString(R.string.str_something_wrong),
                            btnTxt = null,
                            titleColor = R.color.title_red,
                            R.color.btn_green
                        )
                    )
                }

                override fun onApiCallFailure(message: String) {
                    isCallRunning.postValue(ApiCallUiModel(false, R.id.pbLoadingForgot))
                    if (message.isNotEmpty()) {
                        mDialog.postValue(
                            DialogModel(
                                true,
                                message,
                                btnTxt = null,
                                titleColor = R.color.title_orange,
                                R.color.btn_green
                            )
                        )
                    }
                }
            })

        } catch (e: Exception) {
            e.printStackTrace()
            Logger.e(Unit.toString())
        }
        return mData
    }


}
