/*
 * Carries the data payload of a push notification as Gson parses it. Every field is nullable with
 * a null default, so a key missing from the JSON leaves that field null. Only the report, student
 * and student media IDs are public. The message details, sender, recipients and attachments are
 * private and show only through toString and equality.
 */
package com.syvobex.kinderparents.model.fcm

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Data(
    @Expose
    @SerializedName("ReportId")
    val reportId: String? = null,

    @Expose
    @SerializedName("StudentId")
    val studentId: String? = null,

    @Expose
    @SerializedName("StudentMediaId")
    val studentMediaId: String? = null,

    @Expose
    @SerializedName("MessageOriginId")
    private val messageOriginId: String? = null,

    @Expose
    @SerializedName("MessageCategoryName")
    private val messageCategoryName: String? = null,

    @Expose
    @SerializedName("MessageTypeId")
    private val messageTypeId: Int? = null,

    @Expose
    @SerializedName("SendTo")
    private val sendTo: MutableList<Any?>? = null,

    @Expose
    @SerializedName("MessageTypeName")
    private val messageTypeName: String? = null,

    @Expose
    @SerializedName("MessageCategoryId")
    private val messageCategoryId: String? = null,

    @Expose
    @SerializedName("SendBy")
    private val sendBy: SendBy? = null,

    @Expose
    @SerializedName("MessageText")
    private val messageText: String? = null,

    @Expose
    @SerializedName("Attachments")
    private val attachments: List<Any?>? = null,

    @Expose
    @SerializedName("Subject")
    private val subject: String? = null,

    @Expose
    @SerializedName("MessageId")
    private val messageId: String? = null
)
