/*
 * Handles the photo requests of PhotosApiRepo: listing photos, fetching and updating per-photo
 * actions, loading photo notifications and marking media as seen. Each method returns a new
 * LiveData that is filled from the repository's listener. Every call reports progress on the
 * shared callRunning stream, tagged with a caller-supplied id, so a screen can run several
 * requests at once and still tell their loaders apart. Failures never open a dialog here; they
 * only clear the loader. Except for notifications, a failure leaves the returned LiveData without
 * a value.
 */
package com.syvobex.kinderparents.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.syvobex.kinderparents.eventbus.Bus
import com.syvobex.kinderparents.eventbus.Event
import com.syvobex.kinderparents.helper.Logger
import com.syvobex.kinderparents.listener.ApiResponseListener
import com.syvobex.kinderparents.model.ApiCallUiModel
import com.syvobex.kinderparents.model.DialogModel
import com.syvobex.kinderparents.model.webserviceresponse.WebResponseModel
import com.syvobex.kinderparents.repository.PhotosApiRepo

class PhotosApisViewModel : ViewModel() {

    private val photosApiRepo = PhotosApiRepo()

    private var isCallRunning = MutableLiveData<ApiCallUiModel>()
    val callRunning: LiveData<ApiCallUiModel> get() = isCallRunning
    private val mDialog = MutableLiveData<DialogModel>()


    /**
     * showLoader is the id posted with the loader state, not a flag, and defaults to 0. startDate
     * and endDate go to the repository as given, including null. When isForwardList is true, a
     * successful response is also published on Bus as RefreshPreviewPhotos, so subscribers to that
     * event get the same data as this LiveData's observer.
     */
    fun getPhotos(showLoader: Int = 0, startDate: String? = null, endDate: String? = null,isForwardList:Boolean = false): MutableLiveData<WebResponseModel> {

        val mData = MutableLiveData<WebResponseModel>()
        try {
            photosApiRepo.getPhotos(object : ApiResponseListener {
                override fun onApiCallStarted() {
                    isCallRunning.postValue(ApiCallUiModel(true, showLoader))
                }

                override fun onApiCallSuccess(data: WebResponseModel) {
                    isCallRunning.postValue(ApiCallUiModel(false, showLoader))
                    mData.postValue(data)
                    if (isForwardList) {
                        Bus.publish(Event.RefreshPreviewPhotos(data))
                    }
                }

                override fun onApiCallError(data: WebResponseModel) {
                    isCallRunning.postValue(ApiCallUiModel(false, showLoader))
                    mData.postValue(data)

                }

                override fun onApiCallFailure(message: String) {
                    isCallRunning.postValue(ApiCallUiModel(false, showLoader))

                }
            },startDate, endDate)

        } catch (e: Exception) {
            // Lands here only when an exception escapes while the repository call is made; the
            // LiveData is returned regardless.
            e.printStackTrace()
            Logger.e(Unit.toString())
        }
        return mData
    }

    /**
     * Follows the same loader pattern as getPhotos, but for a single studentMediaId. Here
     * showLoader has no default, and the id is passed to the repository after the listener.
     */
    fun getPhotoAction(showLoader: Int,studentMediaId: String): MutableLiveData<WebResponseModel> {
        val mData = MutableLiveData<WebResponseModel>()
        try {
            photosApiRepo.getPhotoAction(object : ApiResponseListener {
                override fun onApiCallStarted() {
                    isCallRunning.postValue(ApiCallUiModel(true, showLoader))
                }

                override fun onApiCallSuccess(data: WebResponseModel) {
                    isCallRunning.postValue(ApiCallUiModel(false,showLoader))
                    mData.postValue(data)
                }

                override fun onApiCallError(data: WebResponseModel) {
                    isCallRunning.postValue(ApiCallUiModel(false,showLoader))
                    mData.postValue(data)

                }

                override fun onApiCallFailure(message: String) {
                    isCallRunning.postValue(ApiCallUiModel(false, showLoader))

                }
            },studentMediaId)

        } catch (e: Exception) {
            e.printStackTrace()
            Logger.e(Unit.toString())
        }
        return mData
    }

    /**
     * Sends the flag for one media action. If apiId is omitted it defaults to 0, the same id
     * getPhotos uses by default, so observers cannot tell those two loaders apart.
     */
    fun updateMediaAction(studentMediaId: String,
    studentMediaActionID: String,
    flag: String,apiId:Int=0
    ): MutableLiveData<WebResponseModel> {

        val mData = MutableLiveData<WebResponseModel>()
        try {
            photosApiRepo.updateMediaAction(studentMediaId, studentMediaActionID,flag,object : ApiResponseListener {
                override fun onApiCallStarted() {
                    isCallRunning.postValue(ApiCallUiModel(true, apiId))
                }

                override fun onApiCallSuccess(data: WebResponseModel) {
                    isCallRunning.postValue(ApiCallUiModel(false,apiId))
                    mData.postValue(data)
                }

                override fun onApiCallError(data: WebResponseModel) {
                    isCallRunning.postValue(ApiCallUiModel(false,apiId))
                    mData.postValue(data)

                }

                override fun onApiCallFailure(message: String) {
                    isCallRunning.postValue(ApiCallUiModel(false, apiId))

                }
            })

        } catch (e: Exception) {
            e.printStackTrace()
            Logger.e(Unit.toString())
        }
        return mData
    }

    /**
     * Here showLoader decides the running flag posted at start, so passing false keeps the loader
     * hidden while the request runs; the id comes from apiId. On success the data is posted before
     * the loader is cleared, which is the reverse of the other methods' order.
     */
    fun getPhotosNotifications(apiId:Int ,showLoader: Boolean): MutableLiveData<WebResponseModel> {

        val mData = MutableLiveData<WebResponseModel>()
        try {
            photosApiRepo.getPhotosNotifications(object : ApiResponseListener {
                override fun onApiCallStarted() {
                    isCallRunning.postValue(ApiCallUiModel(showLoader, apiId))
                }

                override fun onApiCallSuccess(data: WebResponseModel) {
                    mData.postValue(data)
                    isCallRunning.postValue(ApiCallUiModel(false, apiId))
                }

                override fun onApiCallError(data: WebResponseModel) {
                    isCallRunning.postValue(ApiCallUiModel(false, apiId))
                    mData.postValue(data)
                }

                override fun onApiCallFailure(message: String) {
                    isCallRunning.postValue(ApiCallUiModel(false, apiId))
                    // Failure posts a response with success false, so unlike the other
                    // calls the returned LiveData always gets a value.
                    mData.postValue(WebResponseModel(success = false))
                }
            })

        } catch (e: Exception) {
            e.printStackTrace()
            Logger.e(Unit.toString())
        }
        return mData
    }

    /**
     * The start callback posts false, so callRunning never reports this request as running, and
     * marking media as seen shows no loader. The list of media ids is handed to the repository as
     * given, and the returned LiveData gets the response on success or error.
     */
    fun updateMediaSeen(mediaSeen:List<String>,apiId:Int): MutableLiveData<WebResponseModel> {

        val mData = MutableLiveData<WebResponseModel>()
        try {
            photosApiRepo.updateMediaSeen(mediaSeen, object : ApiResponseListener {
                override fun onApiCallStarted() {
                    isCallRunning.postValue(ApiCallUiModel(false, apiId))
                }

                override fun onApiCallSuccess(data: WebResponseModel) {
                    isCallRunning.postValue(ApiCallUiModel(false, apiId))
                    mData.postValue(data)
                }

                override fun onApiCallError(data: WebResponseModel) {
                    isCallRunning.postValue(ApiCallUiModel(false, apiId))
                    mData.postValue(data)
                }

                override fun onApiCallFailure(message: String) {
                    isCallRunning.postValue(ApiCallUiModel(false, apiId))
                }
            })

        } catch (e: Exception) {
            e.printStackTrace()
            Logger.e(Unit.toString())
        }
        return mData
    }



}
