/*
 * Callback contract for the stages of an API call, with empty default bodies so implementers
 * override only the stages they handle.
 */
package com.syvobex.kinderparents.listener

import com.syvobex.kinderparents.model.webserviceresponse.WebResponseModel

interface ApiResponseListener {
    fun onApiCallStarted(){}
    fun onApiCallError(data: WebResponseModel){}
    fun onApiCallSuccess(data: WebResponseModel){}
    fun onApiCallFailure(message:String){}
}
