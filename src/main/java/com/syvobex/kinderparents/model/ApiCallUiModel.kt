/*
 * Immutable state of one API call, identified by apiId; isRunning defaults to true.
 */
package com.syvobex.kinderparents.model

data class ApiCallUiModel (
    val isRunning:Boolean = true,
    val apiId:Int = 0,
)
