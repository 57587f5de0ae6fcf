/*
 * Holds one message thread as parsed from JSON by Gson, keeping the thread's subject, text, sender
 * and last-post details, status, flags, unread count, recipient list and per-user message items.
 * Each property is tied to its PascalCase JSON key through @field:SerializedName, so renaming a
 * Kotlin property does not change the key it reads.
 */
package com.syvobex.kinderparents.model.message.CommunicationThread

import com.google.gson.annotations.SerializedName

/**
 * Every parameter defaults to null, so Kotlin also emits a no-argument constructor, and any key
 * absent from the JSON stays null. Callers must null-check every field. Properties typed Any?
 * receive whatever Gson builds for that JSON value, such as a map for an object or a double for a
 * number.
 */
data class CommunicationThreadResponse(

	@field:SerializedName("MessageMaintenance")
	val messageMaintenance: Any? = null,

	@field:SerializedName("MessageOriginId")
	val messageOriginId: Any? = null,

	@field:SerializedName("PostedById")
	val postedById: String? = null,

	@field:SerializedName("UserMessage")
	val userMessage: List<UserMessageItem>? = null,

	@field:SerializedName("SendToId")
	val sendToId: Any? = null,

	@field:SerializedName("Attachments")
	val attachments: List<Any>? = null,

	@field:SerializedName("IsSpecialStickyNote")
	val isSpecialStickyNote: Boolean? = null,

	@field:SerializedName("PostedBy")
	val postedBy: String? = null,

	@field:SerializedName("MessageRunningLate")
	val messageRunningLate: Any? = null,

	@field:SerializedName("LastPostedDate")
	val lastPostedDate: String? = null,

	@field:SerializedName("MessageStatusName")
	val messageStatusName: String? = null,

	@field:SerializedName("MessageStatusId")
	val messageStatusId: Int? = null,

	@field:SerializedName("IsMessageReceived")
	val isMessageReceived: Boolean? = null,

	@field:SerializedName("UnReadCount")
	val unReadCount: Int? = null,

	@field:SerializedName("IsCompleted")
	val isCompleted: Boolean? = null,

	@field:SerializedName("IsMaintenanceMessage")
	val isMaintenanceMessage: Boolean? = null,

	@field:SerializedName("LastPostedBy")
	val lastPostedBy: String? = null,

	@field:SerializedName("MessageText")
	val messageText: String? = null,

	@field:SerializedName("IsFavorite")
	val isFavorite: Boolean? = null,

	@field:SerializedName("Subject")
	val subject: String? = null,

	@field:SerializedName("LastPostedById")
	val lastPostedById: String? = null,

	@field:SerializedName("PostedDate")
	val postedDate: String? = null,

	@field:SerializedName("SendUsers")
	val sendUsers: List<SendUsersItem>? = null,

	@field:SerializedName("LastSendDate")
	val lastSendDate: String? = null,

	@field:SerializedName("MessageId")
	val messageId: String? = null,

	@field:SerializedName("MessageDropOffNote")
	val messageDropOffNote: Any? = null,

	@field:SerializedName("ReadBy")
	val readBy: String? = null
)
