/*
 * Describes one user a message is sent to, as Gson parses it from the PascalCase JSON keys named
 * in each annotation.
 */
package com.syvobex.kinderparents.model.message.CommunicationThread

import com.google.gson.annotations.SerializedName

/**
 * Only userId is public; the name parts, role group and read flag are private and show only
 * through the generated toString, equals and hashCode.
 */
data class SendUsersItem(

	@field:SerializedName("RoleGroupId")
	private val roleGroupId: Int? = null,

	@field:SerializedName("UserId")
	val userId: String? = null,

	@field:SerializedName("FirstName")
	private val firstName: String? = null,

	@field:SerializedName("FullName")
	private val fullName: String? = null,

	@field:SerializedName("LastName")
	private val lastName: String? = null,

	@field:SerializedName("MiddleName")
	private val middleName: String? = null,

	@field:SerializedName("IsRead")
	private val isRead: Boolean? = null
)
