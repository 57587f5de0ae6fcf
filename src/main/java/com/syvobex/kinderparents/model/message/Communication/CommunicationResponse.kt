/*
 * Holds one message category's JSON reply as Gson maps it: the category's name, colour and counts,
 * wrapping one page of its messages.
 */
package com.syvobex.kinderparents.model.message.Communication

import com.google.gson.annotations.SerializedName

data class CommunicationResponse(

	@field:SerializedName("Messages")
	val messages: Messages? = null,

	@field:SerializedName("PostCount")
	val postCount: Int? = null,

	@field:SerializedName("MessageCategoryId")
	val messageCategoryId: String? = null,

	@field:SerializedName("Name")
	val name: String? = null,

	@field:SerializedName("ColorCode")
	val colorCode: String? = null,

	@field:SerializedName("UnreadCount")
	val unreadCount: String? = null
)
