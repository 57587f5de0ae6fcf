/*
 * Result callback for an API request, covering success, an error response, a failure message and a
 * token refresh. The success and token handlers may throw JSONException.
 */
package com.syvobex.kinderparents.listener

import com.syvobex.kinderparents.model.webserviceresponse.WebResponseModel
import org.json.JSONException

interface OnApiResponseCallBack {
    @Throws(JSONException::class)
    fun onSuccess(data: WebResponseModel)
    fun onError(data: WebResponseModel)
    fun onFailure(message: String)
    @Throws(JSONException::class)
    fun onTokenUpdated()
}
