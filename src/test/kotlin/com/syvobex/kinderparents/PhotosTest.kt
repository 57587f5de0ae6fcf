/*
 * Tests the photo gallery, the photo preview, the home photo strip and the screen that a photos
 * notification opens, all under Robolectric against the TestBackend rule. The helpers sign in,
 * open the gallery from the second bottom-navigation tab, pick a year with the toolbar's year
 * dialog and pick a month tab. Tapping a grid photo asks for a ContainerActivity, which the test
 * builds itself from the captured intent, and the helpers check that it hosts a
 * MediaPreviewFragment. Assertions read the backend's Media records (SeenBy, Actions), the JSON
 * row the app keeps in Room, the shadowed notification and download managers, and the toasts.
 * Nearly every step polls with TestBackend.waitUntil because the app loads its data and reports
 * its actions asynchronously.
 */
package com.syvobex.kinderparents

import android.Manifest
import android.app.AlertDialog
import android.app.DownloadManager
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.NumberPicker
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.facebook.FacebookActivity
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.karumi.dexter.DexterActivity
import com.syvobex.kinderparents.TestBackend.Companion.field
import com.syvobex.kinderparents.TestBackend.Companion.rows
import com.syvobex.kinderparents.activity.ContainerActivity
import com.syvobex.kinderparents.activity.MainActivity
import com.syvobex.kinderparents.fragment.AllMediaFragment
import com.syvobex.kinderparents.fragment.GridPhotosFragment
import com.syvobex.kinderparents.fragment.MediaPreviewFragment
import com.syvobex.kinderparents.fragment.PhotosFragment
import com.syvobex.kinderparents.helper.PrefsHelper
import com.syvobex.kinderparents.model.photos.SourceDataItem
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.Calendar

/** The photos tab, the photo preview and the photos notification screen. */
@RunWith(RobolectricTestRunner::class)
class PhotosTest {
    /**
     * JUnit applies the rule around each test; through it the tests reach the API store, the
     * served state and the list of opened activities.
     */
    @get:Rule
    val backend = TestBackend()

    /**
     * The month tab titles in calendar order; for the current year the tabs stop at the current
     * month.
     */
    private val months = listOf("January", "February", "March", "April", "May", "June", "July", "August",
        "September", "October", "November", "December")

    // ---- helpers ----

    /** TestBackend.signIn, keeping the controller so the activity can be closed as a notification's new task does. */
    private fun signIn(): ActivityController<MainActivity> {
        // setup() takes the activity through create, start and resume, and the controller is added
        // to backend.opened just as TestBackend.signIn adds its own.
        val main = Robolectric.buildActivity(MainActivity::class.java, backend.mainIntent()).setup().also { backend.opened.add(it) }
        // Sign-in counts as done once the app has stored the first student's id.
        TestBackend.waitUntil { PrefsHelper.getValue("studentId", "") == "stu-1" }
        return main
    }

    /**
     * Reads the store directly, so callers wrap it in backend.state.
     */
    private fun media(id: String): JsonObject = backend.api.store().find("Media", "StudentMediaId", id)

    /**
     * True once the parent's id is a key of the photo's SeenBy object.
     */
    private fun seenBy(id: String, parent: String) = backend.state { media(id)["SeenBy"].asJsonObject.has(parent) }

    /**
     * A like is action 1 in the parent's array under Actions; a parent with no array counts as not
     * liked.
     */
    private fun liked(id: String, parent: String) = backend.state {
        media(id)["Actions"].asJsonObject[parent]?.asJsonArray?.contains(JsonPrimitive(1)) == true
    }

    private fun row(list: RecyclerView, position: Int): View {
        // Scrolling first lays the position out, so that its view holder exists.
        list.scrollToPosition(position)
        TestBackend.waitUntil { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * The bottom navigation is itself a RecyclerView, so its tabs are rows.
     */
    private fun bottomTab(main: MainActivity, position: Int): View = row(main.findViewById(R.id.rvBottomNav), position)

    private fun badge(main: MainActivity): String {
        val b = bottomTab(main, 1).findViewById<TextView>(R.id.tvBadge)
        // A hidden badge reads as an empty string; a visible badge shows a two-digit count such as
        // 03.
        return if (b.visibility == View.VISIBLE) b.text.toString() else ""
    }

    private fun openGallery(main: MainActivity): AllMediaFragment {
        // The gallery is opened by the second tab, at position 1.
        bottomTab(main, 1).findViewById<View>(R.id.clBottomNav).performClick()
        lateinit var gallery: AllMediaFragment
        TestBackend.waitUntil {
            (main.supportFragmentManager.findFragmentById(R.id.mainContainer) as? AllMediaFragment)?.also { gallery = it }?.isResumed == true
        }
        return gallery
    }

    private fun tabTitles(gallery: AllMediaFragment): List<String> {
        val tabs = gallery.requireView().findViewById<TabLayout>(R.id.tabLayout)
        return (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() }
    }

    /** The toolbar's year item, as the user taps it, then the year dialog's picker and save button. */
    private fun chooseYear(main: MainActivity, gallery: AllMediaFragment, year: Int) {
        val toolbar = main.findViewById<Toolbar>(R.id.toolbar)
        // The year item's action view may appear after the fragment does, so it is awaited before
        // it is clicked.
        TestBackend.waitUntil { toolbar.menu.findItem(R.id.menuYear)?.actionView != null }
        toolbar.menu.findItem(R.id.menuYear).actionView!!.performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        // Setting the picker's value directly picks the year without scrolling.
        dialog.findViewById<NumberPicker>(R.id.yearPicker).value = year
        dialog.findViewById<View>(R.id.btnok).performClick()
        // After saving, the dialog closes and the first tab's title changes to the chosen year.
        TestBackend.waitUntil { !dialog.isShowing && tabTitles(gallery).firstOrNull() == "All - $year" }
        // The year label in the toolbar updates separately, so it gets its own wait.
        TestBackend.waitUntil {
            toolbar.menu.findItem(R.id.menuYear)?.actionView?.findViewById<TextView>(R.id.btn_title)?.text == "$year"
        }
    }

    /** Shows a month's tab and waits for its grid to answer (photos or the empty text). */
    private fun monthGrid(gallery: AllMediaFragment, month: Int): View {
        val tabs = gallery.requireView().findViewById<TabLayout>(R.id.tabLayout)
        // Tab positions are one higher than the month because the All tab comes first: month 0,
        // January, is tab 1.
        tabs.getTabAt(month + 1)!!.select()
        lateinit var grid: View
        TestBackend.waitUntil {
            // The adapter keeps one page fragment per tab, with the same offset of one.
            val page = gallery.monthTabAdapter.getItem(month + 1) as GridPhotosFragment
            // A month counts as answered once it shows the empty text or holds at least one photo.
            page.isResumed && page.view != null && (page.requireView().findViewById<View>(R.id.tvNoPhotos).isShown ||
                (page.requireView().findViewById<RecyclerView>(R.id.rvMedia).adapter?.itemCount ?: 0) > 0).also { grid = page.requireView() }
        }
        return grid
    }

    /** The gallery's December grid of the seeded year, 2026. */
    private fun decemberGrid(main: MainActivity): RecyclerView {
        val gallery = openGallery(main)
        TestBackend.waitUntil { tabTitles(gallery).size > 1 }
        // The gallery opens on the current year, so the seeded year is chosen only when the first
        // tab is not already that year.
        if (tabTitles(gallery)[0] != "All - 2026") chooseYear(main, gallery, 2026)
        val list = monthGrid(gallery, 11).findViewById<RecyclerView>(R.id.rvMedia)
        // Five items are the seeded month's approved photos.
        TestBackend.waitUntil { list.isShown && list.adapter!!.itemCount == 5 }
        return list
    }

    /** The photos the grid's adapter holds, as the app refills them in place on each reload. */
    @Suppress("UNCHECKED_CAST")
    private fun gridItems(grid: RecyclerView) = field(grid.adapter!!, "dataList") as List<SourceDataItem>

    /** Taps a grid photo and starts the ContainerActivity it asks for. */
    private fun openPreview(main: MainActivity, grid: RecyclerView, position: Int): Pair<ContainerActivity, View> {
        // The tap goes to the image view inside the row, not to the row itself.
        row(grid, position).findViewById<View>(R.id.ivMedia).performClick()
        return startPreview(main)
    }

    /** Starts the ContainerActivity that a tapped photo asked for, and waits for its preview. */
    private fun startPreview(main: MainActivity): Pair<ContainerActivity, View> {
        // Robolectric records the start without running it, so the container is built here from
        // the intent taken off the queue.
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(ContainerActivity::class.java.name, intent.component!!.className)
        val container = Robolectric.buildActivity(ContainerActivity::class.java, intent).setup().get()
        lateinit var preview: Fragment
        TestBackend.waitUntil {
            container.supportFragmentManager.findFragmentById(R.id.fl_main_content)?.also { preview = it }?.isResumed == true
        }
        // The container has to host a MediaPreviewFragment in its main content.
        assertTrue(preview is MediaPreviewFragment)
        return container to preview.requireView()
    }

    /** A photos notification (type 36) as FCM delivers it, tapped after sign-in: the notification's MainActivity. */
    private fun openPhotoNotification(studentId: String, mediaId: String): MainActivity {
        val first = signIn()
        // The payload needs the school id, so the test waits until the app has stored it.
        TestBackend.waitUntil { !PrefsHelper.getValue("prefSchoolId", "").isNullOrEmpty() }
        // The notification's intent starts a new task, which closes the running MainActivity.
        first.pause().stop().destroy()
        // The payload carries the notification type, the school, the title and message, and the
        // student and media ids under data.
        val payload = JSONObject().put("notification", 36).put("SchoolId", PrefsHelper.getValue("prefSchoolId", ""))
            .put("titlemessage", "New photos").put("message", "New photos were added.")
            .put("data", JSONObject().put("StudentId", studentId).put("StudentMediaId", mediaId))
        // TestBackend.push hands the payload to the app as a received message, and the app answers
        // it with a notification.
        TestBackend.push(payload.toString())
        val manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)
        // The latest notification's content PendingIntent is unwrapped into the Intent it would
        // launch.
        val tapped = shadowOf(shadowOf(manager).allNotifications.last().contentIntent).savedIntent
        // That Intent opens a new MainActivity, as tapping the notification would.
        return Robolectric.buildActivity(MainActivity::class.java, tapped).setup().get()
    }

    private fun photosScreen(main: MainActivity, count: Int): View {
        lateinit var screen: View
        TestBackend.waitUntil {
            val f = main.supportFragmentManager.findFragmentById(R.id.mainContainer)
            // Waits for a resumed PhotosFragment whose media list holds exactly count items.
            f is PhotosFragment && f.isResumed && (f.requireView().findViewById<RecyclerView>(R.id.rvMedia).adapter?.itemCount == count)
                .also { screen = f.requireView() }
        }
        return screen
    }

    /** The photos kept in Room (PhotosDao's one row), as the JSON text the app stored. */
    private fun storedPhotos(): String? = rows("select sourceData from photos_data_model").firstOrNull()?.get(0)

    private fun started(main: android.app.Activity): Intent {
        lateinit var intent: Intent
        // Polls until the activity has started something and takes that start off the queue.
        TestBackend.waitUntil { shadowOf(main).nextStartedActivity?.also { intent = it } != null }
        return intent
    }

    // ---- tests ----

    @Test
    fun galleryShowsMonthsOfTheChosenYearAndAPhotoOpensInThePreview() {
        // signIn returns the controller, and get() gives the activity.
        val main = signIn().get()
        val gallery = openGallery(main)
        // The expected tabs depend on today's date.
        val now = Calendar.getInstance()
        TestBackend.waitUntil { tabTitles(gallery).size > 1 }
        // The current year: "All", then January up to this month.
        assertEquals(listOf("All - ${now[Calendar.YEAR]}") + months.take(now[Calendar.MONTH] + 1), tabTitles(gallery))

        // A past year lists all twelve months.
        chooseYear(main, gallery, 2025)
        assertEquals(listOf("All - 2025") + months, tabTitles(gallery))
        // A past year opens on January; Mia has no photos then.
        assertEquals(1, gallery.requireView().findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition)
        // Month 0 is January.
        assertTrue(monthGrid(gallery, 0).findViewById<View>(R.id.tvNoPhotos).isShown)

        // December 2026: Mia's five approved photos (the one awaiting review is left out), newest first.
        val grid = decemberGrid(main)
        // Position 1 is the second-newest photo, sm-2.
        val (container, preview) = openPreview(main, grid, 1)
        // The caption appears once the preview has bound the photo.
        TestBackend.waitUntil { preview.findViewById<TextView>(R.id.txtCaption).text == "Morning circle: counting snowflakes" }
        // The container's title joins "Photos" with the student's name.
        assertEquals("Photos - Mia Rivera", container.supportActionBar!!.title.toString())
        // Showing a photo reports it seen.
        TestBackend.waitUntil { seenBy("sm-2", "par-1") }
        // Only the photo that was shown is marked; the newest photo, sm-1, stays unseen.
        assertFalse(seenBy("sm-1", "par-1"))
    }

    @Test
    fun homePhotoStripOpensThePreviewOfTheStoredPhotos() {
        val main = signIn().get()
        // At start MainActivity stores the student's photos in Room; the preview reads them from there.
        TestBackend.waitUntil { storedPhotos()?.contains("\"sm-9\"") == true }
        // The home fragment in the main container holds the strip of the latest photos.
        val strip = main.supportFragmentManager.findFragmentById(R.id.mainContainer)!!.requireView()
            .findViewById<RecyclerView>(R.id.rvLatestPhotosVideos)
        // The strip lists the same nine photos that Room keeps.
        TestBackend.waitUntil { strip.adapter?.itemCount == 9 }
        row(strip, 1).findViewById<View>(R.id.clMain).performClick()
        // startPreview takes the ContainerActivity start that the strip tap asked for.
        val (_, preview) = startPreview(main)
        TestBackend.waitUntil { preview.findViewById<TextView>(R.id.txtCaption).text == "Morning circle: counting snowflakes" }
        // The preview lists all nine stored photos, not only the tapped one.
        assertEquals(9, preview.findViewById<RecyclerView>(R.id.rvMedia).adapter!!.itemCount)
    }

    @Test
    fun likeIsStoredShownAndListedInTheWhoActedDialog() {
        val main = signIn().get()
        val grid = decemberGrid(main)
        // Position 0 is the newest photo, sm-1.
        val (_, preview) = openPreview(main, grid, 0)
        TestBackend.waitUntil { preview.findViewById<TextView>(R.id.txtCaption).text == "Finger painting in the art corner" }
        val like = preview.findViewById<View>(R.id.ivFavo)
        // The signed-in parent has not liked it yet.
        assertFalse(like.isSelected)

        // The like is awaited first in the backend and then in the button's selected state.
        like.performClick()
        TestBackend.waitUntil { liked("sm-1", "par-1") }
        TestBackend.waitUntil { like.isSelected }
        // The gallery reloads after the action, so the photo opened again shows the stored like.
        TestBackend.waitUntil { gridItems(grid)[0].actionTaken.orEmpty().any { it.studentMediaActionId == 1 } }
        // The preview reopened from the refreshed grid has to show the stored like.
        val (_, again) = openPreview(main, grid, 0)
        TestBackend.waitUntil { again.findViewById<View>(R.id.ivFavo).isSelected }

        preview.findViewById<View>(R.id.ivInfo).performClick()
        lateinit var dialog: AlertDialog
        // The wait insists on the dialog that holds rvParentAction, because another alert could be
        // the latest one.
        TestBackend.waitUntil { (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog?)?.also { dialog = it }?.findViewById<View>(R.id.rvParentAction) != null }
        val parents = dialog.findViewById<RecyclerView>(R.id.rvParentAction)
        // One row for each of the two parents.
        TestBackend.waitUntil { parents.adapter?.itemCount == 2 }
        val mine = row(parents, 0).findViewById<TextView>(R.id.tvParentAction).text.toString()
        // The row text is passed as the failure message so that a mismatch shows what was read.
        assertTrue(mine, mine.contains("Liked by Jordan Rivera (Mother)"))
        assertFalse(row(parents, 1).findViewById<TextView>(R.id.tvParentAction).text.contains("Liked"))
        dialog.findViewById<View>(R.id.btnCancel).performClick()
        TestBackend.waitUntil { !dialog.isShowing }

        // A second tap removes the like in the backend and in the view.
        like.performClick()
        TestBackend.waitUntil { !liked("sm-1", "par-1") }
        TestBackend.waitUntil { !like.isSelected }
    }

    @Test
    fun previewSharesTheLoadedImageAndDownloadsThePhoto() {
        val main = signIn().get()
        val (container, preview) = openPreview(main, decemberGrid(main), 0)
        // Glide's bitmap of the photo is written to the share file.
        val shareFile = File(container.externalCacheDir, "myCache.jpg")
        // Sharing needs the cache file to have content.
        TestBackend.waitUntil { shareFile.length() > 0 }
        lateinit var chooser: Intent
        // Each pass taps share and takes the start, and the loop repeats until the chooser's SEND
        // intent carries a stream.
        TestBackend.waitUntil {
            preview.findViewById<View>(R.id.ivShare).performClick()
            chooser = started(container)
            chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM) != null
        }
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("image/jpeg", send.type)
        val stream = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The stream URI comes from the app's FileProvider authority and points at the cache file.
        assertEquals("com.syvobex.kinderparents.provider", stream.authority)
        assertTrue(stream.path!!.endsWith("/myCache.jpg"))

        // From API 30 the preview downloads without a storage permission.
        preview.findViewById<View>(R.id.ivDownload).performClick()
        // Success is reported only by a toast.
        TestBackend.waitUntil { ShadowToast.getTextOfLatestToast() == "Download Success" }
        // The file is named after the media file and saved under Pictures/KinderParent.
        val saved = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "KinderParent/img-sm-1")
        assertTrue(saved.length() > 0)
    }

    @Test
    fun newPhotosDialogListsUnseenPhotosAndOpeningOneMarksItSeen() {
        val main = signIn().get()
        // The three unseen photos show as 03 on the gallery tab's badge.
        TestBackend.waitUntil { badge(main) == "03" }
        // Opening the gallery with unseen photos raises the Notifications dialog.
        openGallery(main)
        lateinit var dialog: AlertDialog
        TestBackend.waitUntil {
            (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog?)?.also { dialog = it }
                ?.findViewById<TextView>(R.id.tvTitle)?.text == "Notifications"
        }
        val list = dialog.findViewById<RecyclerView>(R.id.rvParentAction)
        // One entry for each unseen photo, across both students.
        TestBackend.waitUntil { list.adapter?.itemCount == 3 }
        assertEquals(listOf("New Photos for Mia Rivera", "New Photos for Mia Rivera", "New Photos for Leo Rivera"),
            (0..2).map { row(list, it).findViewById<TextView>(R.id.tvParentAction).text.toString() })

        // The first entry is sm-1; tapping it closes the dialog and marks the photo seen.
        row(list, 0).findViewById<View>(R.id.clItem).performClick()
        TestBackend.waitUntil { !dialog.isShowing && seenBy("sm-1", "par-1") }
        // The badge drops by one, to 02, and the other photos stay unseen.
        TestBackend.waitUntil { badge(main) == "02" }
        assertFalse(seenBy("sm-2", "par-1"))
    }

    @Test
    fun photoFromNotificationDownloadsWithPermissionAndSharesToFacebook() {
        val main = openPhotoNotification("stu-1", "sm-1")
        // Mia's nine approved photos, fetched for the notification and kept in Room.
        val screen = photosScreen(main, 9)
        TestBackend.waitUntil { storedPhotos()?.contains("\"sm-9\"") == true }
        val cached = storedPhotos()!!
        // The quotes keep "sm-1" from matching inside sm-10; sm-10 is absent because only the
        // approved photos are stored.
        assertTrue(cached.contains("\"sm-1\"") && !cached.contains("\"sm-10\""))

        // Denied for good: the settings dialog.
        screen.findViewById<View>(R.id.ivDownload).performClick()
        // Dexter asks for the permission through its own activity, which is then built here.
        val ask = started(main)
        assertEquals(DexterActivity::class.java.name, ask.component!!.className)
        val dexter = Robolectric.buildActivity(DexterActivity::class.java, ask).setup().get()
        val request = shadowOf(dexter).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), request.requestedPermissions.toList())
        // The permission result is given to DexterActivity directly, as denied.
        dexter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        lateinit var settings: android.app.Dialog
        // Dexter's settings prompt is a plain Dialog whose message begins with the permission
        // rationale.
        TestBackend.waitUntil { ShadowDialog.getLatestDialog()?.also { settings = it }?.isShowing == true &&
            settings.findViewById<TextView>(android.R.id.message)?.text.toString().startsWith("This app needs permission") }
        settings.dismiss()
        val downloads = shadowOf(main.getSystemService(DownloadManager::class.java))
        // While the permission was denied, nothing was queued with the download manager.
        assertEquals(0, downloads.requestCount)

        // Granted: the photo is queued with the download manager.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The second tap happens after the permission has been granted.
        screen.findViewById<View>(R.id.ivDownload).performClick()
        TestBackend.waitUntil { downloads.requestCount == 1 }
        val queued = shadowOf(downloads.getRequest(0))
        // The download URL is the backend's media path for the photo.
        assertEquals("${backend.api.baseUrl()}/media/img-sm-1", queued.uri.toString())
        // The destination is Downloads/KinderLink with a .jpg name, unlike the preview's Pictures
        // path.
        assertTrue(queued.destination.toString().endsWith("/${Environment.DIRECTORY_DOWNLOADS}/KinderLink/img-sm-1.jpg"))
        // While the download is queued, a "Please wait" alert shows.
        assertEquals("Please wait", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title.toString())

        // Facebook share goes through SocialHelper: with no Facebook app it says so.
        val shareFile = File(main.externalCacheDir, "myCache.jpg")
        // The share to Facebook needs the cache file too.
        TestBackend.waitUntil { shareFile.length() > 0 }
        val fb = screen.findViewById<View>(R.id.ivFb)
        // The tap is repeated inside the wait until the not-installed toast appears.
        TestBackend.waitUntil {
            fb.performClick()
            ShadowToast.getTextOfLatestToast() == main.getString(R.string.msg_app_not_installed)
        }
        // With the app present, ShareDialog takes the photo; the SDK's answer (here it cannot show photo
        // content) comes back through MainActivity's CallbackManager to SocialHelper's callback.
        shadowOf(main.packageManager).installPackage(PackageInfo().apply {
            // Installing the Facebook package with an ApplicationInfo lets the share go on past
            // the installed-app check.
            packageName = "com.facebook.katana"; applicationInfo = ApplicationInfo().apply { packageName = "com.facebook.katana" }
        })
        fb.performClick()
        // Other starts queued for a result are skipped until the FacebookActivity one appears.
        val share = generateSequence { shadowOf(main).nextStartedActivityForResult }
            .first { it.intent.component?.className == FacebookActivity::class.java.name }
        val facebook = Robolectric.buildActivity(FacebookActivity::class.java, share.intent).setup().get()
        // The activity is run and its result is handed back to MainActivity, as if
        // FacebookActivity had returned.
        shadowOf(main).receiveResult(share.intent, shadowOf(facebook).resultCode, shadowOf(facebook).resultIntent)
        TestBackend.waitUntil { ShadowToast.getTextOfLatestToast().startsWith("Unable to show the provided content") }
    }

    @Test
    fun videoOpensWithActionView() {
        // The notification names one of the second student's items, sm-13, a video.
        val main = openPhotoNotification("stu-2", "sm-13")
        // Leo's three photos and videos; the notification's video is shown.
        val screen = photosScreen(main, 3)
        // The test waits for the app to switch to the second student and to show the video marker.
        TestBackend.waitUntil { PrefsHelper.getValue("studentId", "") == "stu-2" && screen.findViewById<View>(R.id.ivThumbVideo).isShown }
        // Tapping the media opens it outside the app through a chooser.
        screen.findViewById<View>(R.id.ivPreviewMedia).performClick()
        val chooser = started(main)
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val view = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("video/*", view.type)
        assertEquals("${backend.api.baseUrl()}/media/img-sm-13", view.data.toString())
    }
}
