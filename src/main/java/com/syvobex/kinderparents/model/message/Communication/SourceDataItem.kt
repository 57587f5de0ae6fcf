/*
 * Describes one message in a page: its subject and text, who posted it and when, its status, and
 * flags for read, favourite, completed, sticky-note and maintenance kinds.
 */
package com.syvobex.kinderparents.model.message.Communication

import com.google.gson.annotations.SerializedName

/**
 * Every field except subject is nullable and defaults to null when its key is absent; subject
 * defaults to an empty string instead. postedDate is kept as the raw string from the reply.
 */
data class SourceDataItem(

	@field:SerializedName("MessageStatusName")
	val messageStatusName: String? = null,

	@field:SerializedName("MessageStatusId")
	val messageStatusId: Int? = null,

	@field:SerializedName("IsSpecialStickyNote")
	val isSpecialStickyNote: Boolean? = null,

	@field:SerializedName("IsCompleted")
	val isCompleted: Boolean? = null,

	@field:SerializedName("PostedBy")
	val postedBy: String? = null,

	@field:SerializedName("PostedDate")
	val postedDate: String? = null,

	@field:SerializedName("IsMaintenanceMessage")
	val isMaintenanceMessage: Boolean? = null,

	@field:SerializedName("MessageText")
	val messageText: String? = null,

	@field:SerializedName("IsRead")
	val isRead: Boolean? = null,

	@field:SerializedName("IsFavorite")
	val isFavorite: Boolean? = null,

	@field:SerializedName("Subject")
	val subject: String = "",

	@field:SerializedName("MessageId")
	val messageId: String? = null
)
