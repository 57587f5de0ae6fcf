/*
 * Reports whether a token update succeeded, with an error type; implementations may throw
 * JSONException.
 */
package com.syvobex.kinderparents.listener

import org.json.JSONException

interface OnTokenUpdate {
    @Throws(JSONException::class)
    fun tokenUpdateSuccess(status:Boolean=false,errorType:String="")
}
