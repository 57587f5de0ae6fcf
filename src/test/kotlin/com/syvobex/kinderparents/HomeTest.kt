/*
 * Drives the signed-in main screen under Robolectric against the TestBackend rule, then checks
 * what lands in Room, in shared preferences and on screen. Each test starts with backend.signIn
 * and usually calls homeShowsStudent. That helper reads the expected activities and photo count
 * from the backend's HTTP API with the app's current token, then polls until the home fragment
 * matches. Backend data is changed through backend.state before an action, and results are read
 * back through rows, prefs and further backend.state calls. Most checks go through
 * TestBackend.waitUntil because the app loads and stores data asynchronously.
 */
package com.syvobex.kinderparents

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.syvobex.kinderparents.TestBackend.Companion.latestDialog
import com.syvobex.kinderparents.TestBackend.Companion.prefs
import com.syvobex.kinderparents.TestBackend.Companion.row
import com.syvobex.kinderparents.TestBackend.Companion.rows
import com.syvobex.kinderparents.activity.MainActivity
import com.syvobex.kinderparents.fcm.NotificationActivityReceiver
import com.theartofdev.edmodo.cropper.CropImageActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.awt.image.BufferedImage
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import javax.imageio.ImageIO

/** What MainActivity does after sign-in (start-up sync, students, schools, parent photo, badges). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class HomeTest {
    /**
     * JUnit 4 needs the rule on the getter. A new test instance is built for each test, so each
     * test gets its own backend, and the helpers below use its state, api and signIn.
     */
    @get:Rule
    val backend = TestBackend()

    @Test
    fun startUpSyncStoresDataShowsTodayAndSyncIconRunsItAgain() {
        val main = backend.signIn()
        val home = homeShowsStudent(main, "stu-1")

        // single() fails if the start-up sync stored no home row or more than one.
        assertEquals("par-1", rows("select parentId from home_data_model").single()[0])
        // Only states whose CountryId is 1 are expected in StateModel, so the expected count comes
        // from the backend's States list filtered the same way.
        val states = backend.state { s -> s.list("States").count { it.asJsonObject["CountryId"].asInt == 1 } }
        assertEquals(states, count("StateModel"))
        assertEquals(storeSize("Relationships"), count("RelationsModel"))
        assertEquals(storeSize("FeedingTypes"), count("FeedingTypeModel"))
        // These two tables are polled rather than asserted directly, since they may fill after the
        // home screen first shows.
        TestBackend.waitUntil { count("photos_data_model") > 0 && count("activity_media_data_model") > 0 }
        // The photo rows hold raw source data, so the check only looks for the backend media id
        // sm-1 inside it.
        assertTrue(rows("select sourceData from photos_data_model").any { it[0]!!.contains("sm-1") })
        assertEquals("stu-1", rows("select studentId from activity_media_data_model").single()[0])
        // Each pair maps a preference key to its expected value. The key is passed as the
        // assertion message, so a failure names the key that differs.
        listOf("studentId" to "stu-1", "familyId" to "fam-1", "parentID" to "par-1", "userID" to "usr-1",
            "prefSchoolId" to "sch-1", "kidName" to "Mia Rivera", "studentProfileId" to "pro-stu-1").forEach { (key, value) ->
            assertEquals(key, value, prefs().getString(key, null))
        }
        assertEquals("Jordan Rivera", main.findViewById<TextView>(R.id.tvParentName).text.toString())
        assertTrue(home.findViewById<TextView>(R.id.tvTodayActivities).text.contains("Mia Rivera"))

        // The sync icon fetches everything again: a new state and a new name reach Room and the drawer.
        backend.state { store ->
            store.list("States").add(JsonParser.parseString("""{"CountryId":1,"StateId":77,"StateCode":"WI","Name":"Wisconsin"}"""))
            // Renaming the parent here shows up later only if the sync icon fetches the parent
            // profile again, not just the lists.
            store.find("Parents", "ParentId", "par-1").getAsJsonObject("Profile").addProperty("FullName", "Jordan Lee")
        }
        // Clicking the toolbar action icon runs the full sync again without a new sign-in. Both
        // changes made above must then reach the drawer and Room.
        main.findViewById<View>(R.id.ivActionIcon).performClick()
        TestBackend.waitUntil { main.findViewById<TextView>(R.id.tvParentName).text.toString() == "Jordan Lee" }
        TestBackend.waitUntil { rows("select name from StateModel where stateId = 77").size == 1 }
        // A full resync must leave stu-1 as the student on the home tab.
        homeShowsStudent(main, "stu-1")
    }

    @Test
    fun drawerListsStudentsAndPickingOneRescopesHome() {
        val main = backend.signIn()
        homeShowsStudent(main, "stu-1")
        val students = main.findViewById<RecyclerView>(R.id.rvStudents)
        // The drawer lists both students in the backend's order, so position 0 is stu-1 and
        // position 1 is stu-2.
        assertEquals(listOf("Mia Rivera", "Leo Rivera"), (0 until 2).map { text(students, it, R.id.tvName) })

        // Back and forth: each pick is stored as the one current student and the home screen follows it.
        for ((position, studentId) in listOf(1 to "stu-2", 0 to "stu-1", 1 to "stu-2")) {
            // The sequence 1, 0, 1 checks switching back as well as forward, so a pick that only
            // works from the first student would fail.
            pickStudent(main, position)
            // The preference and the Room row read by currentStudentRow may update at different
            // moments, so both must agree before the screen is checked.
            TestBackend.waitUntil { prefs().getString("studentId", null) == studentId && currentStudentRow() == studentId }
            homeShowsStudent(main, studentId)
            assertEquals(if (studentId == "stu-2") "Leo Rivera" else "Mia Rivera", prefs().getString("kidName", null))
            // studentPos stores the adapter position that was tapped, and -1 is the value when the
            // key is missing.
            assertEquals(position, prefs().getInt("studentPos", -1))
        }
    }

    @Test
    fun switchSchoolListsSchoolsStoresNewTokenAndSyncsAgain() {
        val main = backend.signIn()
        homeShowsStudent(main, "stu-1")
        val switch = main.findViewById<View>(R.id.tvSwitch)
        // The schools preference is written some time after sign-in, so the switch label's
        // visibility is checked only once it exists.
        TestBackend.waitUntil { prefs().getString("schools", null) != null }
        assertEquals(View.VISIBLE, switch.visibility)
        // The old token is kept so the test can tell when the school switch has produced a new
        // session.
        val oldToken = prefs().getString("token", null)

        switch.performClick()
        val dialog = latestDialog()
        val schools = dialog.findViewById<RecyclerView>(R.id.rvSchools)
        // The dialog's list binds asynchronously, so the test waits until the second row has a
        // view holder.
        TestBackend.waitUntil { schools.findViewHolderForAdapterPosition(1) != null }
        val names = (0 until 2).map { text(schools, it, R.id.tvParentAction) }
        // The first row shows more than the bare school name, while the second row must equal its
        // name exactly.
        assertTrue(names[0], names[0].contains("Maple Grove Early Learning") && names[0] != "Maple Grove Early Learning")
        assertEquals("Cedar Park Kids Academy", names[1])
        schools.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.clItem).performClick()

        // Both conditions must hold: a new token has been stored and sch-2 has become the
        // preferred school.
        TestBackend.waitUntil { prefs().getString("token", null) != oldToken && prefs().getString("prefSchoolId", null) == "sch-2" }
        val token = prefs().getString("token", null)
        // Looking up the new token in the backend's sessions proves it was issued for sch-2, not
        // just stored locally.
        assertEquals("sch-2", backend.state { s -> s.sessions()[token]!!.schoolId })
        // rows returns strings, so the first student being current again after the switch reads as
        // "0".
        assertEquals("0", currentStudentPos())
        homeShowsStudent(main, "stu-1")
        // The drawer must be rebuilt with both students after the resync.
        TestBackend.waitUntil { main.findViewById<RecyclerView>(R.id.rvStudents).adapter!!.itemCount == 2 }
    }

    @Test
    fun switchSchoolIsHiddenWithOneSchool() {
        // Dropping the second school id before sign-in means the app sees a single school from the
        // start.
        backend.state { s ->
            s.find("Users", "UserId", "usr-1").getAsJsonArray("SchoolIds").remove(1)
        }
        val main = backend.signIn()
        TestBackend.waitUntil { prefs().getString("schools", null) != null }
        assertEquals(View.GONE, main.findViewById<View>(R.id.tvSwitch).visibility)
    }

    /**
     * Native graphics make bitmaps hold real pixels, which the JPEG compression and the isRed
     * colour check rely on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun parentPhotoIsPickedCroppedCompressedSentShownAndRemoved() {
        val main = backend.signIn()
        homeShowsStudent(main, "stu-1")
        val avatar = main.findViewById<ImageView>(R.id.ivProfile)

        avatar.performClick()
        // With no photo set yet, the sheet offers only the two ways to add one.
        assertEquals(listOf("Take Photo", "Choose from Gallery"), sheetItems(latestDialog()))
        // Item 1 is Choose from Gallery, so the app should start an ACTION_PICK intent for a
        // result.
        latestDialog().listView.performItemClick(null, 1, 0)
        val gallery = shadowOf(main).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, gallery.intent.action)

        // A solid red 1200×900 JPEG serves as the picked image. Its colour lets isRed spot it
        // later, and its size leaves room for compression to shrink it.
        val picked = File(RuntimeEnvironment.getApplication().filesDir, "picked.jpg")
        val image = BufferedImage(1200, 900, BufferedImage.TYPE_INT_RGB)
        image.createGraphics().apply { color = java.awt.Color.RED; fillRect(0, 0, 1200, 900); dispose() }
        ImageIO.write(image, "jpg", picked)
        // The pick result is delivered as RESULT_OK with a file URI, the way a gallery returns it.
        shadowOf(main).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))

        // The crop step is answered through TestBackend before any upload is expected.
        TestBackend.answerCrop(main)

        val upload = backend.upload()
        // single() requires exactly one compressed file in cacheDir/images.
        val compressed = File(RuntimeEnvironment.getApplication().cacheDir, "images").listFiles()!!.single()
        assertTrue(compressed.length() < picked.length())
        // The uploaded bytes must equal the compressed file, so the app sends the compressed copy
        // rather than the original.
        assertArrayEquals(compressed.readBytes(), upload.bytes)
        // The backend now points the parent's ProfileMediaId at the uploaded media.
        assertEquals(upload.mediaId, parentProfile()["ProfileMediaId"].asString)
        TestBackend.waitUntil { prefs().getBoolean("profile_pic_available", false) }
        TestBackend.waitUntil { isRed(avatar) }

        avatar.performClick()
        val sheet = latestDialog()
        // Once a photo exists, a third item appears to remove it.
        assertEquals(listOf("Take Photo", "Choose from Gallery", "Remove Photo"), sheetItems(sheet))
        sheet.listView.performItemClick(null, 2, 0)
        // A default of true means a missing preference key cannot pass as removed. Only an
        // explicit false, together with a null ProfileMediaId on the backend, ends the wait.
        TestBackend.waitUntil { parentProfile()["ProfileMediaId"].isJsonNull && !prefs().getBoolean("profile_pic_available", true) }
        TestBackend.waitUntil { !isRed(avatar) }
    }

    @Test
    fun cancelledPickSendsNothing() {
        val main = backend.signIn()
        homeShowsStudent(main, "stu-1")
        main.findViewById<View>(R.id.ivProfile).performClick()
        latestDialog().listView.performItemClick(null, 1, 0)
        val gallery = shadowOf(main).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, gallery.intent.action)
        shadowOf(main).receiveResult(gallery.intent, Activity.RESULT_CANCELED, null)
        // Collects every activity still started for a result; generateSequence stops at the first
        // null.
        val started = generateSequence { shadowOf(main).nextStartedActivityForResult }.map { it.intent.component?.className }.toList()
        // A cancelled pick must not lead to the cropper being started.
        assertTrue(started.toString(), CropImageActivity::class.java.name !in started)
        assertTrue(backend.state { s -> s.uploads().isEmpty() })
    }

    @Test
    fun badgesShowStandInCountsAndBroadcastRefreshesThem() {
        val main = backend.signIn()
        homeShowsStudent(main, "stu-1")
        val tabs = main.findViewById<RecyclerView>(R.id.rvBottomNav)
        val students = main.findViewById<RecyclerView>(R.id.rvStudents)
        // The counts are fetched the way the app fetches them, with its own token, so the expected
        // numbers always match the backend's current data.
        var counts = standIn("/api/communication/message/parentunreadcount")
        TestBackend.waitUntil { badge(tabs, 1) == counts["MediaUnreadCount"].asInt }
        // A non-zero media count keeps the later drop by one meaningful.
        assertTrue(counts["MediaUnreadCount"].asInt > 0)
        assertEquals(counts["ReportUnreadCount"].asInt, badge(tabs, 4))
        assertEquals(counts["MessageUnreadCount"].asInt, badge(tabs, 3))
        assertEquals(counts["PermissionsUnreadCount"].asInt, badge(tabs, 2))
        // badge() returns 0 for a hidden badge, so tabs 0, 5 and 6 must show none.
        listOf(0, 5, 6).forEach { assertEquals(0, badge(tabs, it)) }

        // The FCM broadcast refreshes the counts: after the parent opens Mia's newest photo elsewhere,
        // the photos tab and Mia's row drop by one (student rows take counts once the list is built).
        val perStudent = counts.getAsJsonArray("StudentsUnreadCount").map { it.asJsonObject["StudentItemsTotal"].asInt }
        // Every student needs a non-zero total so that a drop in Mia's row can be seen.
        assertTrue(perStudent.all { it > 0 })
        // Marking sm-1 as seen by par-1 lowers the unread count for Mia only.
        backend.state { s ->
            s.find("Media", "StudentMediaId", "sm-1").getAsJsonObject("SeenBy").addProperty("par-1", "2026-12-18T08:00:00")
        }
        // The broadcast alone must trigger the refresh; nothing is clicked.
        LocalBroadcastManager.getInstance(main).sendBroadcast(Intent(NotificationActivityReceiver.CURRENT_ACTIVITY_ACTION))
        // The expected counts are fetched again after the change.
        counts = standIn("/api/communication/message/parentunreadcount")
        TestBackend.waitUntil { badge(tabs, 1) == counts["MediaUnreadCount"].asInt }
        // If the totals were 3 and 2 before, the student rows must now read 2 and 2.
        assertEquals(listOf(perStudent[0] - 1, perStudent[1]), (0 until 2).map { badge(students, it) })
    }

    // ---- helpers ----

    private fun count(table: String): Int = rows("select count(*) from $table").single()[0]!!.toInt()

    /** The row StudentDao.getAll hands the app: the current student. */
    private fun currentStudentRow(): String? = rows("select studentId from StudentModel where status_id_fk = 2").firstOrNull()?.get(0)

    /**
     * Uses the same filter as currentStudentRow and returns null when no row matches. The value is
     * a string because rows returns strings.
     */
    private fun currentStudentPos(): String? = rows("select studentPos from StudentModel where status_id_fk = 2").firstOrNull()?.get(0)

    /**
     * Counts the entries of the named list in the backend state.
     */
    private fun storeSize(list: String): Int = backend.state { s -> s.list(list).size() }

    /**
     * deepCopy detaches the returned profile, so it can be read outside the state block without
     * touching the backend's live state.
     */
    private fun parentProfile(): JsonObject = backend.state { s ->
        s.find("Parents", "ParentId", "par-1").getAsJsonObject("Profile").deepCopy()
    }

    /** A GET on the stand-in with the app's current token: what the app was told. */
    private fun standIn(pathAndQuery: String): JsonObject {
        // The request goes to the same base URL the app uses.
        val conn = URL(backend.api.baseUrl() + pathAndQuery).openConnection() as HttpURLConnection
        // The app's token goes in the kinderlink-token header. An empty string is sent if no token
        // is stored.
        conn.setRequestProperty("kinderlink-token", prefs().getString("token", ""))
        val body = conn.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
        // Only the Data object of the response is returned. A missing or non-object Data field
        // throws.
        return JsonParser.parseString(body).asJsonObject["Data"].asJsonObject
    }

    /** Waits until the home tab shows [studentId]'s day and latest photos as the stand-in gives them. */
    private fun homeShowsStudent(main: MainActivity, studentId: String): View {
        // The query asks for today's lesson plan and media, so the expected lists match what the
        // home tab shows.
        val expected = standIn("/api/parent/getactivityandphotosstudent?StudentId=$studentId&IsNeedTodayLessonPlan=true&IsNeedMedia=true")
        // Activity names are kept in response order, and the adapter titles must match them in
        // that same order.
        val activities = expected.getAsJsonArray("Activities").map { it.asJsonObject["ActivityDetail"].asJsonObject["Name"].asString }
        val photos = expected.getAsJsonArray("MediaDetail").size()
        // The student's full name comes from the backend and must appear in the home tab's
        // heading.
        val name = backend.state { s -> s.find("Students", "StudentId", studentId)["StudentDetail"].asJsonObject["FullName"].asString }
        var view: View? = null
        TestBackend.waitUntil {
            // The home fragment is found by its class's simple name. The lookup repeats on every
            // poll because the fragment may be replaced.
            view = main.supportFragmentManager.fragments.firstOrNull { it.javaClass.simpleName == "HomeFragment" }?.view
            // Until the fragment has a view, the check returns false and polling goes on.
            val v = view ?: return@waitUntil false
            val rv = v.findViewById<RecyclerView>(R.id.rvActivities)
            // The heading, the ordered activity titles and the photo count must all match in the
            // same poll.
            v.findViewById<TextView>(R.id.tvTodayActivities).text.contains(name) &&
                (0 until rv.adapter!!.itemCount).map { text(rv, it, R.id.tvTitle) } == activities &&
                v.findViewById<RecyclerView>(R.id.rvLatestPhotosVideos).adapter!!.itemCount == photos
        }
        return view!!
    }

    /**
     * Reads a TextView in a bound row, using TestBackend.row to get that row.
     */
    private fun text(rv: RecyclerView, position: Int, id: Int): String = row(rv, position).findViewById<TextView>(id).text.toString()

    private fun badge(rv: RecyclerView, position: Int): Int {
        val badge = row(rv, position).findViewById<TextView>(R.id.tvBadge)
        // A hidden badge counts as 0, and a visible one is parsed from its text. A non-numeric
        // badge text throws.
        return if (badge.visibility == View.VISIBLE) badge.text.toString().toInt() else 0
    }

    private fun pickStudent(main: MainActivity, position: Int) {
        val students = main.findViewById<RecyclerView>(R.id.rvStudents)
        // The drawer is opened first so its rows are laid out and can be bound.
        main.findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.START)
        TestBackend.waitUntil { students.findViewHolderForAdapterPosition(position) != null }
        // The click goes to clStudent inside the row, not to the row's root view.
        students.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.clStudent).performClick()
    }

    @Suppress("UNCHECKED_CAST")
    private fun sheetItems(dialog: AlertDialog): List<String> =
        (0 until dialog.listView.adapter.count).map { dialog.listView.adapter.getItem(it).toString() }

    private fun isRed(view: ImageView): Boolean {
        // Returns false when the drawable is not a bitmap, for example while a vector placeholder
        // is shown.
        val bitmap = (view.drawable as? BitmapDrawable)?.bitmap ?: return false
        val pixel = bitmap.getPixel(bitmap.width / 2, bitmap.height / 2)
        // Only the centre pixel is checked. Pure red (255, 0, 0) passes, while any grey or white
        // placeholder fails on the green or blue limit.
        return Color.red(pixel) > 200 && Color.green(pixel) < 60 && Color.blue(pixel) < 60
    }
}
