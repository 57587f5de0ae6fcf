/*
 * Carries unread counts for reports, media, messages and permissions, plus a per-student list, as
 * Gson reads them from a JSON response.
 */
package com.syvobex.kinderparents.model.home

import com.google.gson.annotations.SerializedName

/**
 * The totals default to 0 when a key is absent, while studentsUnreadCount stays null rather than
 * empty.
 */
data class NotificationCountsResponse(
    @SerializedName("ReportUnreadCount")
    val reportUnreadCount: Int = 0,
    @SerializedName("MediaUnreadCount")
    val mediaUnreadCount: Int = 0,
    @SerializedName("StudentsUnreadCount")
    val studentsUnreadCount: List<StudentsUnreadCountItem>? = null,
    @SerializedName("MessageUnreadCount")
    val messageUnreadCount: Int = 0,
    @SerializedName("PermissionsUnreadCount")
    val permissionsUnreadCount: Int = 0
)
