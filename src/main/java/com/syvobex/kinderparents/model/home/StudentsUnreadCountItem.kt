package com.syvobex.kinderparents.model.home

import com.google.gson.annotations.SerializedName

/**
 * One entry of NotificationCountsResponse.StudentsUnreadCount. The no-arg form stands for "no
 * counts", which MainActivity returns when no entry matches the selected student.
 */
data class StudentsUnreadCountItem(
    @SerializedName("StudentId")
    val studentId: String? = null,
    /** All unread items of this student, shown on the student's badge in the drawer. */
    @SerializedName("StudentItemsTotal")
    val studentItemsTotal: Int = 0,
    /** Unread permission forms of this student, shown on the parent profile's badge. */
    @SerializedName("Permission")
    val permission: Int? = null
)
