/*
 * Describes one error from a web service reply, pairing a user-facing message with a numeric code
 * and a developer message.
 */
package com.syvobex.kinderparents.model.webserviceresponse

import com.google.gson.annotations.SerializedName

data class ErrorCollectionItem(

	@field:SerializedName("UserMessage")
	val userMessage: String? = null,

	@field:SerializedName("ErrorCode")
	val errorCode: Int? = null,

	@field:SerializedName("DeveloperMessage")
	val developerMessage: String? = null
)
