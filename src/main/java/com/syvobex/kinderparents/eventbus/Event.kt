package com.syvobex.kinderparents.eventbus

import com.syvobex.kinderparents.model.photos.PhotosNotificationDialogResponse
import com.syvobex.kinderparents.model.webserviceresponse.WebResponseModel

/**
 * The event types sent through [Bus]. Listeners select one with Bus.listen(Event.X::class.java),
 * so each event is its own class. Most carry a single String in data; callers that only signal
 * pass " " or "".
 */
object Event {

    /** Published on API error 2082. data is the server's message, or "" for the default text. */
    class ShowOldVersionDialog(val data: String)

    /** Tells HomeFragment to clear what it shows before the home data is fetched again. */
    class ClearHomeData(val data: String)

    /**
     * data is the student id to switch to. photosNotificationDialogResponse is set only by the
     * photos notification dialog, and then also opens that photo.
     */
    class OnStudentNotificationClick(
        val data: String,
        val photosNotificationDialogResponse: PhotosNotificationDialogResponse?
    )

    /** data is the notification type of the tapped report ("8", "9", "10" or "57"). */
    class OnReportsNotificationClick(val data: String)

    /** data is the studentMediaId to show; date is its capture time, yyyy-MM-dd'T'HH:mm:ss. */
    class OnPhotoNotificationClick(val data: String, val date: String?)

    class UpdateNotificationCounts(val data: String)

    class RefreshMessageCount(val data: String)

    class RefreshProfileBottomUnreadCount(val data: String)

    /**
     * type is the reports tab to show ("1" observation, "2" boo-boo gram, "3" accident) and
     * reportEntityId the report to open in it.
     */
    class ChangeReportsTab(val type: String, val reportEntityId: String)

    /** Sent when an already selected tab is tapped again, to ask for its notifications again. */
    class ShowPhotosNotificationAgain(val data: String)

    class ShowReportsNotificationAgain(val data: String)

    class ShowProfileNotificationAgain(val data: String)

    /** data is the JSON array of the per-student unread counts. */
    class UpdateReportsNotificationCount(val data: String)

    class RefreshPermissionCount(val data: String)

    class RefreshProfileCount(val data: String)

    class RefreshCommunicationMsgList(val data: String)

    class RefreshCommunicationCount(val data: String)

    class RefreshPhotoCount(val data: String)

    /** selectedDate is the day picked in CalendarActivity, as yyyy-MM-dd. */
    class EventOnDateSelect(val selectedDate: String)

    /** Sent after the parent approved a report, so the report lists reload. */
    class EventOnParentApproval(val data: String)

    class PermissionSuccess(val data: String)

    /** data true makes the medication history reload. */
    class RefreshHistoryData(val data: Boolean)

    /** data is the whole photos response, forwarded to the preview screen. */
    class RefreshPreviewPhotos(val data: WebResponseModel)

    class RefreshPhoto(val data: String)
}
