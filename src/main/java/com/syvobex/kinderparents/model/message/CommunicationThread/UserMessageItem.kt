/*
 * Pairs a user's id, name and role group with a nested list of message details, as Gson parses
 * them from JSON.
 */
package com.syvobex.kinderparents.model.message.CommunicationThread

import com.google.gson.annotations.SerializedName

/**
 * messageDetails is declared as List<MessageDetailsItem>, so Gson reads the field's generic type
 * and builds each element as a MessageDetailsItem. A missing key leaves the list null rather than
 * empty.
 */
data class UserMessageItem(

	@field:SerializedName("RoleGroupId")
	val roleGroupId: Int? = null,

	@field:SerializedName("UnreadCount")
	private val unreadCount: Int? = null,

	@field:SerializedName("IsHide")
	private val isHide: Boolean? = null,

	@field:SerializedName("UserId")
	val userId: String? = null,

	@field:SerializedName("IsCompleted")
	private val isCompleted: Boolean? = null,

	@field:SerializedName("FullName")
	val fullName: String? = null,

	@field:SerializedName("IsUnread")
	private val isUnread: Boolean? = null,

	@field:SerializedName("MessageDetails")
	val messageDetails: List<MessageDetailsItem>? = null
)
