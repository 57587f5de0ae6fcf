/*
 * Exposes the home screen's server calls as LiveData, passing each request through to one
 * HomeApiRepo instance. Each public method creates a fresh MutableLiveData, starts the repository
 * call with an anonymous ApiResponseListener, and returns the LiveData at once, before any answer
 * arrives. When the response comes back, the listener posts it into that LiveData. Only
 * getHomeData and logout also report progress through isCallRunning, and they replace that field
 * after every finished call. A screen that wants loader updates must therefore call getCallRunning
 * again before each new home-data or logout request.
 */
package com.syvobex.kinderparents.viewmodel

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.syvobex.kinderparents.helper.Logger
import com.syvobex.kinderparents.listener.ApiResponseListener
import com.syvobex.kinderparents.model.ApiCallUiModel
import com.syvobex.kinderparents.model.DialogModel
import com.syvobex.kinderparents.model.webserviceresponse.WebResponseModel
import com.syvobex.kinderparents.repository.HomeApiRepo

class HomeApisViewModel : ViewModel() {
    /**
     * One repository instance serves every call made through this ViewModel.
     */
    private val homeApiRepo = HomeApiRepo()

    /**
     * Holds the loader state for getHomeData and logout. It is a var because both methods swap in
     * a new, empty instance once a call finishes.
     */
    private var isCallRunning: MutableLiveData<ApiCallUiModel> = MutableLiveData()

    /**
     * Returns whichever instance the field holds right now. After a getHomeData or logout call
     * finishes, the field points elsewhere, so a LiveData obtained earlier receives no further
     * updates.
     */
    fun getCallRunning(): LiveData<ApiCallUiModel> {
        return isCallRunning
    }

    private val mDialog = MutableLiveData<DialogModel>()

    /**
     * The result LiveData starts empty and fills only when the repository calls back. Success and
     * error responses both arrive as WebResponseModel, so the observer must inspect the model to
     * tell them apart. A failure leaves the LiveData without a value.
     */
    fun getStates(mContext: Context): MutableLiveData<WebResponseModel> {
        val mData = MutableLiveData<WebResponseModel>()
        try {
            homeApiRepo.getStates(
                mContext,
                object : ApiResponseListener {
                    override fun onApiCallSuccess(data: WebResponseModel) {
                        data.let {
                            // postValue works from any thread, unlike setValue, so it holds
                            // whichever thread the repository calls back on.
                            mData.postValue(it)
                        }
                    }

                    override fun onApiCallError(data: WebResponseModel) {
                        data.let {
                            mData.postValue(it)
                        }

                    }

                    // Failure posts nothing and drops the message, so an observer of mData never
                    // hears about this outcome.
                    override fun onApiCallFailure(message: String) {

                    }

                    override fun onApiCallStarted() {

                    }
                })
        } catch (e: Exception) {
            e.printStackTrace()
            // The logged message is the string form of Unit, not the exception. The exception
            // detail appears only in the printed stack trace.
            Logger.e(Unit.toString())
        }
        // Callers must observe the returned object. Calling the method again creates a separate
        // LiveData and does not refresh this one.
        return mData
    }


    /**
     * Same pattern as getStates. The context is the only input forwarded to the repository.
     */
    fun profileImageRemove(mContext: Context): MutableLiveData<WebResponseModel> {
        val mData = MutableLiveData<WebResponseModel>()
        try {
            homeApiRepo.profileImageRemove(
                mContext,
                object : ApiResponseListener {
                    override fun onApiCallSuccess(data: WebResponseModel) {
                        data.let {
                            mData.postValue(it)
                        }
                    }

                    override fun onApiCallError(data: WebResponseModel) {
                        data.let {
                            mData.postValue(it)
                        }

                    }

                    override fun onApiCallFailure(message: String) {

                    }

                    override fun onApiCallStarted() {

                    }
                })
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.e(Unit.toString())
        }
        return mData
    }

    /**
     * Same pattern as getStates. Success and error responses both land in the returned LiveData,
     * and a failure leaves it empty.
     */
    fun getRelations(mContext: Context): MutableLiveData<WebResponseModel> {
        val mData = MutableLiveData<WebResponseModel>()
        try {
            homeApiRepo.getRelations(
                mContext,
                object : ApiResponseListener {
                    override fun onApiCallSuccess(data: WebResponseModel) {
                        data.let {
                            mData.postValue(it)
                        }
                    }

                    override fun onApiCallError(data: WebResponseModel) {
                        data.let {
                            mData.postValue(it)
                        }

                    }

                    override fun onApiCallFailure(message: String) {

                    }

                    override fun onApiCallStarted() {

                    }
                })
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.e(Unit.toString())
        }
        return mData
    }

    /**
     * Same pattern as getStates, forwarding only the context.
     */
    fun getFeedingType(mContext: Context): MutableLiveData<WebResponseModel> {
        val mData = MutableLiveData<WebResponseModel>()
        try {
            homeApiRepo.getFeedingType(
                mContext,
                object : ApiResponseListener {
                    override fun onApiCallSuccess(data: WebResponseModel) {
                        data.let {
                            mData.postValue(it)
                        }
                    }

                    override fun onApiCallError(data: WebResponseModel) {
                        data.let {
                            mData.postValue(it)
                        }

                    }

                    override fun onApiCallFailure(message: String) {

                    }

                    override fun onApiCallStarted() {

                    }
                })
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.e(Unit.toString())
        }
        return mData
    }


    /**
     * Unlike the plain wrappers, this drives isCallRunning. apiId tags each loader update, so a
     * screen running several home requests can tell which one changed. showLoader decides only the
     * start value; every finish posts false.
     */
    fun getHomeData(
        mContext: Context,
        apiId: Int,
        showLoader: Boolean
    ): MutableLiveData<WebResponseModel> {
        val mData: MutableLiveData<WebResponseModel> = MutableLiveData()
        try {
            homeApiRepo.getHomeData(
                mContext,
                object : ApiResponseListener {
                    override fun onApiCallStarted() {
                        // With showLoader=true and apiId=3, observers receive ApiCallUiModel(true,
                        // 3). When the call ends they then receive ApiCallUiModel(false, 3).
                        isCallRunning.postValue(ApiCallUiModel(showLoader, apiId))

                    }

                    override fun onApiCallSuccess(data: WebResponseModel) {
                        // The "done" value is posted to the current instance before it is
                        // replaced. Its observers therefore still get the loader turned off.
                        isCallRunning.postValue(ApiCallUiModel(false, apiId))
                        mData.postValue(data)
                        // Replacing the field means the next call's updates go to a fresh
                        // LiveData. New observers do not receive a stale false value. They only
                        // see the next call's updates if they fetch it again through
                        // getCallRunning.
                        isCallRunning = MutableLiveData()

                    }

                    override fun onApiCallError(data: WebResponseModel) {
                        isCallRunning.postValue(ApiCallUiModel(false, apiId))
                        mData.postValue(data)
                        isCallRunning = MutableLiveData()

                    }

                    // A failure clears the loader but posts nothing to mData. The caller's result
                    // LiveData stays empty.
                    override fun onApiCallFailure(message: String) {
                        isCallRunning.postValue(ApiCallUiModel(false, apiId))
                        isCallRunning = MutableLiveData()

                    }
                })
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.e(Unit.toString())
        }
        return mData
    }

    /**
     * Mirrors getHomeData's loader handling. It uses the one-argument ApiCallUiModel, which
     * carries no apiId, and always shows the loader at start.
     */
    fun logout(
        mContext: Context
    ): MutableLiveData<WebResponseModel> {
        val mData: MutableLiveData<WebResponseModel> = MutableLiveData()
        try {
            homeApiRepo.logout(
                mContext,
                object : ApiResponseListener {
                    override fun onApiCallStarted() {
                        isCallRunning.postValue(ApiCallUiModel(true))

                    }

                    // Success and error both post the response and then reset isCallRunning. The
                    // same post-then-replace order as getHomeData applies.
                    override fun onApiCallSuccess(data: WebResponseModel) {
                        isCallRunning.postValue(ApiCallUiModel(false))
                        mData.postValue(data)
                        isCallRunning = MutableLiveData()
                    }

                    override fun onApiCallError(data: WebResponseModel) {
                        isCallRunning.postValue(ApiCallUiModel(false))
                        mData.postValue(data)
                        isCallRunning = MutableLiveData()

                    }

                    // As in getHomeData, a failure only turns the loader off; mData receives no
                    // value.
                    override fun onApiCallFailure(message: String) {
                        isCallRunning.postValue(ApiCallUiModel(false))
                        isCallRunning = MutableLiveData()
                    }
                })
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.e(Unit.toString())
        }
        return mData
    }


    /**
     * Same pattern as getStates. Only the context reaches the repository.
     */
    fun getGetAllUnReadCount(
        mContext: Context,
        index: Int = 0
    ): MutableLiveData<WebResponseModel> {
        val mData = MutableLiveData<WebResponseModel>()
        try {
            homeApiRepo.getGetAllUnReadCount(
                mContext,
                object : ApiResponseListener {
                    override fun onApiCallSuccess(data: WebResponseModel) {
                        data.let {
                            mData.postValue(it)
                        }
                    }

                    override fun onApiCallError(data: WebResponseModel) {
                        data.let {
                            mData.postValue(it)
                        }

                    }

                    override fun onApiCallFailure(message: String) {

                    }

                    override fun onApiCallStarted() {

                    }
                })
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.e(Unit.toString())
        }
        return mData
    }
    /**
     * Same pattern as getStates. Only the context reaches the repository.
     */
    fun getSchool(
        mContext: Context,
        index: Int = 0
    ): MutableLiveData<WebResponseModel> {
        val mData = MutableLiveData<WebResponseModel>()
        try {
            homeApiRepo.getSchool(
                mContext,
                object : ApiResponseListener {
                    override fun onApiCallSuccess(data: WebResponseModel) {
                        data.let {
                            mData.postValue(it)
                        }
                    }

                    override fun onApiCallError(data: WebResponseModel) {
                        data.let {
                            mData.postValue(it)
                        }

                    }

                    override fun onApiCallFailure(message: String) {

                    }

                    override fun onApiCallStarted() {

                    }
                })
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.e(Unit.toString())
        }
        return mData
    }


    /**
     * schoolId and page are forwarded unchanged to listOfStudentToCheckIn. Each page request
     * returns its own LiveData, so the caller combines pages itself.
     */
    fun getListOfCheckInStudent(
        context: Context,
        schoolId: String,
        page: Int
    ): MutableLiveData<WebResponseModel> {
        val mData = MutableLiveData<WebResponseModel>()
        try {
            // Success and error responses are both posted. A failure leaves this page's LiveData
            // empty.
            homeApiRepo.listOfStudentToCheckIn(
                context,
                schoolId,
                page,
                object : ApiResponseListener {
                    override fun onApiCallSuccess(data: WebResponseModel) {
                        data.let {
                            mData.postValue(it)
                        }
                    }

                    override fun onApiCallError(data: WebResponseModel) {
                        data.let {
                            mData.postValue(it)
                        }

                    }

                    override fun onApiCallFailure(message: String) {

                    }

                    override fun onApiCallStarted() {

                    }
                })
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.e(Unit.toString())
        }
        return mData
    }

    /**
     * The parameters arrive as parentId, studentId, schoolId but are forwarded as schoolId,
     * parentId, studentId. Any change to either signature must keep this mapping aligned with the
     * repository's parameter order.
     */
    fun studentCheckIn(
        context: Context,
        parentId: String,
        studentId: String,
        schoolId: String,
    ): MutableLiveData<WebResponseModel> {
        val mData = MutableLiveData<WebResponseModel>()
        try {
            // Error responses are posted like successes, so the observer must check the model to
            // confirm the check-in took effect.
            homeApiRepo.studentCheckIn(
                context,
                schoolId,
                parentId,
                studentId,
                object : ApiResponseListener {
                    override fun onApiCallSuccess(data: WebResponseModel) {
                        data.let {
                            mData.postValue(it)
                        }
                    }

                    override fun onApiCallError(data: WebResponseModel) {
                        data.let {
                            mData.postValue(it)
                        }

                    }

                    override fun onApiCallFailure(message: String) {

                    }

                    override fun onApiCallStarted() {

                    }
                })
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.e(Unit.toString())
        }
        return mData
    }

    /**
     * Uses the same reordering as studentCheckIn: schoolId, then parentId, then studentId, when
     * calling the repository.
     */
    fun studentCheckOut(
        context: Context,
        parentId: String,
        studentId: String,
        schoolId: String,
    ): MutableLiveData<WebResponseModel> {
        val mData = MutableLiveData<WebResponseModel>()
        try {
            // Both success and error responses reach the returned LiveData; a failure leaves it
            // empty.
            homeApiRepo.studentCheckOut(
                context,
                schoolId,
                parentId,
                studentId,
                object : ApiResponseListener {
                    override fun onApiCallSuccess(data: WebResponseModel) {
                        data.let {
                            mData.postValue(it)
                        }
                    }

                    override fun onApiCallError(data: WebResponseModel) {
                        data.let {
                            mData.postValue(it)
                        }

                    }

                    override fun onApiCallFailure(message: String) {

                    }

                    override fun onApiCallStarted() {

                    }
                })
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.e(Unit.toString())
        }
        return mData
    }
    /**
     * Forwards the context and schoolId to the repository. Success and error responses are both
     * posted.
     */
    fun switchSchool(
        mContext: Context,
        schoolId: String,
        index: Int = 0
    ): MutableLiveData<WebResponseModel> {
        val mData = MutableLiveData<WebResponseModel>()
        try {
            homeApiRepo.switchSchool(
                mContext, schoolId,
                object : ApiResponseListener {
                    override fun onApiCallSuccess(data: WebResponseModel) {
                        data.let {
                            mData.postValue(it)
                        }
                    }

                    override fun onApiCallError(data: WebResponseModel) {
                        data.let {
                            mData.postValue(it)
                        }

                    }

                    override fun onApiCallFailure(message: String) {

                    }

                    override fun onApiCallStarted() {

                    }
                })
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.e(Unit.toString())
        }
        return mData
    }

    /**
     * Only studentId and the context are forwarded to the repository.
     */
    fun getLessonAndMediaData(
        mContext: Context,
        studentId: String,
        index: Int,
        refresh: Boolean
    ): MutableLiveData<WebResponseModel> {
        val mData = MutableLiveData<WebResponseModel>()
        try {
            homeApiRepo.getLessonAndMediaData(
                mContext,
                studentId,
                object : ApiResponseListener {
                    // This is the only outcome that posts a value here.
                    override fun onApiCallSuccess(data: WebResponseModel) {
                        data.let {
                            mData.postValue(it)
                        }
                    }

                    // Unlike the other wrappers, an error response is not posted. The returned
                    // LiveData stays empty on error as well as on failure, so observers must not
                    // wait for a value to end a refresh.
                    override fun onApiCallError(data: WebResponseModel) {

                    }

                    override fun onApiCallFailure(message: String) {

                    }

                    override fun onApiCallStarted() {

                    }
                })
        } catch (e: Exception) {
            // As elsewhere, this covers only exceptions thrown while the request is being started.
            e.printStackTrace()
            Logger.e(Unit.toString())
        }
        return mData
    }


}
