/*
 * Holds one message of a communication thread as Gson fills it from JSON. Each
 * @field:SerializedName ties a PascalCase JSON key to its backing field. Every property is
 * nullable with a null default, so a key absent from the payload stays null. Only seven properties
 * are public; the rest are private and reach outside code only through the data class's generated
 * equals, hashCode and toString.
 */
package com.syvobex.kinderparents.model.message.CommunicationThread

import com.google.gson.annotations.SerializedName

/**
 * Properties typed Any? hold whatever Gson's default object handling builds, such as a map for a
 * JSON object, a list for an array or a Double for a number, so callers must cast them. Dates stay
 * raw strings and are not parsed here. isFavorite is the only var, so it can be flipped after
 * parsing. Because data-class equality includes it, flipping it changes the item's equals and
 * hashCode.
 */
data class MessageDetailsItem(

    @field:SerializedName("MessageMaintenance")
    private val messageMaintenance: Any? = null,

    @field:SerializedName("MessageOriginId")
    private val messageOriginId: String? = null,

    @field:SerializedName("PostedById")
    private val postedById: String? = null,

    @field:SerializedName("UserMessage")
    private val userMessage: Any? = null,

    @field:SerializedName("SendToId")
    private val sendToId: Any? = null,

    @field:SerializedName("Attachments")
    private val attachments: List<Any?>? = null,

    @field:SerializedName("IsSpecialStickyNote")
    private val isSpecialStickyNote: Boolean? = null,

    @field:SerializedName("PostedBy")
    val postedBy: String? = null,

    @field:SerializedName("MessageRunningLate")
    private val messageRunningLate: Any? = null,

    @field:SerializedName("LastPostedDate")
    private val lastPostedDate: String? = null,

    @field:SerializedName("MessageStatusName")
    private val messageStatusName: String? = null,

    @field:SerializedName("MessageStatusId")
    private val messageStatusId: Int? = null,

    @field:SerializedName("IsMessageReceived")
    val isMessageReceived: Boolean? = null,

    @field:SerializedName("UnReadCount")
    private val unReadCount: Int? = null,

    @field:SerializedName("IsCompleted")
    private val isCompleted: Boolean? = null,

    @field:SerializedName("IsMaintenanceMessage")
    private val isMaintenanceMessage: Boolean? = null,

    @field:SerializedName("LastPostedBy")
    private val lastPostedBy: String? = null,

    @field:SerializedName("MessageText")
    val messageText: String? = null,

    @field:SerializedName("IsFavorite")
    var isFavorite: Boolean? = null,

    @field:SerializedName("Subject")
    private val subject: String? = null,

    @field:SerializedName("LastPostedById")
    private val lastPostedById: String? = null,

    @field:SerializedName("PostedDate")
    val postedDate: String? = null,

    @field:SerializedName("SendUsers")
    private val sendUsers: Any? = null,

    @field:SerializedName("LastSendDate")
    private val lastSendDate: String? = null,

    @field:SerializedName("MessageId")
    val messageId: String? = null,

    @field:SerializedName("MessageDropOffNote")
    private val messageDropOffNote: Any? = null,

    @field:SerializedName("ReadBy")
    val readBy: String? = null
)
