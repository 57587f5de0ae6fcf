/*
 * Hosts the parent app's main screen: a drawer with the parent's profile and students, a toolbar
 * action icon, a horizontal bottom-tab row and a fragment container. onCreate registers event-bus
 * listeners, view models and adapters, requests home data, and opens either a fragment chosen from
 * a notification intent or the home fragment. Server responses flow through LiveData observers
 * into prefs, local view-model storage and the adapters, and each home-data response starts
 * follow-up calls for schools, states, relations, feeding types and unread counts. Tab taps, back
 * presses and back-stack changes all end in updateBottomNav and the toolbar helpers, keyed by
 * fragment class name.
 */
package com.syvobex.kinderparents.activity

import android.Manifest
import android.animation.ObjectAnimator
import android.app.AlertDialog
import android.app.Dialog
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.CallbackManager
import com.facebook.FacebookSdk
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.kennyc.bottomsheet.BottomSheetListener
import com.kennyc.bottomsheet.BottomSheetMenuDialogFragment
import com.syvobex.kinderparents.R
import com.syvobex.kinderparents.adapter.BottomNavigationAdapter
import com.syvobex.kinderparents.adapter.NfcCheckInCheckOutAdapter
import com.syvobex.kinderparents.adapter.StudentsListAdapter
import com.syvobex.kinderparents.application.KinderLinkParent
import com.syvobex.kinderparents.eventbus.Bus
import com.syvobex.kinderparents.eventbus.Event
import com.syvobex.kinderparents.extension.addFragment
import com.syvobex.kinderparents.extension.clearBackStack
import com.syvobex.kinderparents.extension.clearPref
import com.syvobex.kinderparents.extension.currentFragment
import com.syvobex.kinderparents.extension.currentFragmentInstance
import com.syvobex.kinderparents.extension.getPref
import com.syvobex.kinderparents.extension.launchActivity
import com.syvobex.kinderparents.extension.loadImageFromURL
import com.syvobex.kinderparents.extension.loadSelectedImageFromCameraGalleryCircle
import com.syvobex.kinderparents.extension.replaceFragment
import com.syvobex.kinderparents.extension.savePref
import com.syvobex.kinderparents.extension.showCustomDialog
import com.syvobex.kinderparents.fcm.NotificationActivityReceiver
import com.syvobex.kinderparents.fragment.AllMediaFragment
import com.syvobex.kinderparents.fragment.CommunicationFragment
import com.syvobex.kinderparents.fragment.HomeFragment
import com.syvobex.kinderparents.fragment.MessagesFragment
import com.syvobex.kinderparents.fragment.NewCommunicationFragment
import com.syvobex.kinderparents.fragment.PhotosFragment
import com.syvobex.kinderparents.fragment.ProfileFragment
import com.syvobex.kinderparents.fragment.lessonplan.LessonPlanFragment
import com.syvobex.kinderparents.fragment.lunchmenu.LunchMenuFragment
import com.syvobex.kinderparents.fragment.report.AccidentDetailsFragment
import com.syvobex.kinderparents.fragment.report.BooBooGramDetailsFragment
import com.syvobex.kinderparents.fragment.report.DailyFragment
import com.syvobex.kinderparents.fragment.report.IncidentDetailsFragment
import com.syvobex.kinderparents.fragment.report.ObservationDetailsFragment
import com.syvobex.kinderparents.fragment.report.ReportFragment
import com.syvobex.kinderparents.helper.DialogBuilder
import com.syvobex.kinderparents.helper.Logger
import com.syvobex.kinderparents.helper.PrefsHelper
import com.syvobex.kinderparents.listener.DialogBntClickListener
import com.syvobex.kinderparents.listener.OnRecyclerItemClick
import com.syvobex.kinderparents.localstorage.viewmodel.HomeViewModel
import com.syvobex.kinderparents.localstorage.viewmodel.PhotoViewModel
import com.syvobex.kinderparents.model.BottomNavModel
import com.syvobex.kinderparents.model.StudentModel
import com.syvobex.kinderparents.model.fcm.NotificationModel
import com.syvobex.kinderparents.model.home.FamilyWiseDetail
import com.syvobex.kinderparents.model.home.HomeDataModel
import com.syvobex.kinderparents.model.home.NotificationCountsResponse
import com.syvobex.kinderparents.model.home.Parent
import com.syvobex.kinderparents.model.home.Profile
import com.syvobex.kinderparents.model.home.ProfileMedia
import com.syvobex.kinderparents.model.home.StudentsItem
import com.syvobex.kinderparents.model.home.StudentsUnreadCountItem
import com.syvobex.kinderparents.model.main.FeedingTypeModel
import com.syvobex.kinderparents.model.main.RelationsModel
import com.syvobex.kinderparents.model.main.StateModel
import com.syvobex.kinderparents.model.message.MediaModel
import com.syvobex.kinderparents.model.nfcDialog.Data
import com.syvobex.kinderparents.model.nfcDialog.Student
import com.syvobex.kinderparents.model.photos.PhotosDataModel
import com.syvobex.kinderparents.model.switchschool.SwitchSchoolResponse
import com.syvobex.kinderparents.utils.Utils
import com.syvobex.kinderparents.viewmodel.HomeApisViewModel
import com.syvobex.kinderparents.viewmodel.PhotosApisViewModel
import com.syvobex.kinderparents.viewmodel.ProfileApisViewModel
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.io.File
import java.lang.ref.WeakReference
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.joda.time.LocalDateTime
import org.json.JSONObject
import pl.aprilapps.easyphotopicker.EasyImage

/**
 * Acts as the click target for both recyclers (OnRecyclerItemClick), for the drawer and toolbar
 * views (View.OnClickListener), for back-stack changes of the support fragment manager and for the
 * profile-photo bottom sheet menu, so all of these callbacks meet in this one instance.
 */
class MainActivity : AppCompatActivity(), OnRecyclerItemClick, View.OnClickListener,
    FragmentManager.OnBackStackChangedListener, BottomSheetListener {

    /**
     * Drawable resource id last set on the action icon by setActionIconImage. onClick switches on
     * it to decide what a tap does, so the icon and this value must stay in step; it is zero until
     * the first setActionIconImage call, which matches no branch.
     */
    private var actionImage = 0
    /**
     * Arrow drawable that setBackButton animates between the hamburger state (progress 0) and the
     * back-arrow state (progress 1); init colours it white.
     */
    private lateinit var drawerArrow: DrawerArrowDrawable
    /**
     * Assigned in init; setBackButton and setToolbarTitle dereference it, so both may only run
     * after init.
     */
    lateinit var toolbar: Toolbar

    /**
     * The view models live in the companion so other classes can reach them through MainActivity.
     * Each onCreate reassigns them from this instance's ViewModelProvider, so they belong to the
     * most recently created MainActivity and must not be read before its init runs.
     */
    companion object {
        private const val TAG = "MainActivity"
        lateinit var homeApiViewModel: HomeApisViewModel
        lateinit var homeViewModel: HomeViewModel
        lateinit var photosApisViewModel: PhotosApisViewModel
        lateinit var photoViewModel: PhotoViewModel
        lateinit var profileApisViewModel: ProfileApisViewModel
        private var mDialog: Dialog? = null
        /**
         * Created in init and fed every activity result in onActivityResult; the setter is private
         * so only this class replaces it.
         */
        var callbackManager: CallbackManager? = null
            private set
        /**
         * Cleared to false by the photos and reports notification listeners when their events
         * arrive; no code in this class sets it to true.
         */
        var isNotificationCallRunning = false
    }

    private var imageFile: File? = null
    /**
     * Mirrors the home view model's running flag, set by the observers in apiCallGetHomeData and
     * apiCallLogout; while true, onItemClick ignores bottom-tab taps. The old-version dialog
     * listener also clears it.
     */
    private var isCallRunning = false
    private val disposables = CompositeDisposable()
    /**
     * Each listen method assigns its subscription here, and the setter also adds it to
     * disposables. Earlier subscriptions therefore stay tracked after the field is overwritten,
     * and onDestroy's clear disposes all of them, while the field itself only keeps the latest
     * one.
     */
    private var disposableData: Disposable? = null
        set(value) {
            field = value
            value?.let { disposables.add(it) }
        }
    /**
     * Makes setFamilyDetails build the student list only once; apiSwitchSchool resets it so the
     * next home data rebuilds the list for the new school.
     */
    private var hasStudentDataSet = false

    /**
     * Tab models in the fixed order built by initBottomNavData: home 0, photos 1, profile 2,
     * messages 3, reports 4, lunch menu 5, lesson plan 6. The index constants below and the
     * literal 5 and 6 in loadFragment and onBackStackChanged rely on this order.
     */
    private val listBottomNav = ArrayList<BottomNavModel>()
    /**
     * Students of every family flattened into one list; an index here is both the drawer recycler
     * position and the studentPos saved to prefs and to homeViewModel.
     */
    private val listStudents = ArrayList<StudentsItem?>()
    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var bottomNavAdapter: BottomNavigationAdapter
    private lateinit var studentListAdapter: StudentsListAdapter
    private val positions = ArrayList<Int>()

    val mGson = Gson()
    /**
     * Receives the media id returned after a successful profile image upload in
     * apiCallSubmitEditImage.
     */
    private var mediaIDProfileUpdate: String? = ""
    /**
     * Student id taken from a notification intent in isFragmentLoadedFromNotification. setData
     * selects that student once home data arrives and clears it, and updateStudent clears it after
     * a match.
     */
    private var notificationStudentId: String? = null
    /**
     * Last unread-count response from apiGetUnReadCount. getMsgCount, getCurrentStudentCount and
     * setStudentsCounts read it, so they return the default object's values until the first
     * successful response.
     */
    private var mUnreadData = NotificationCountsResponse()
    /**
     * Raw JSON text of the school list saved by apiGetSchool; the switch-school dialog only opens
     * while it is non-empty.
     */
    private var schools = ""
    /**
     * Bottom-tab indices into listBottomNav; each must equal the position at which
     * initBottomNavData inserts that tab.
     */
    private val photos = 1
    private val reports = 4
    private val messages = 3
    private val profile = 2

    /**
     * Routes taps from the views wired in setOnClick. The action icon has no fixed meaning: its
     * behaviour follows actionImage, the drawable last set by setActionIconImage, and any other
     * drawable does nothing.
     */
    override fun onClick(v: View?) {
        val id = v?.id
        when {
            id == R.id.ivActionIcon -> {
                when (actionImage) {
                    R.drawable.new_message -> {
                        setNewMessageScreen()
                        Logger.e("new message")
                    }
                    R.drawable.calendar_white -> {
                        showCustomDatePicker()
                        Logger.e("calendar_white")
                    }
                    // Sync: publishes ClearHomeData so listeners drop their data, forces a server
                    // sync of home data, then reloads media and unread counts. apiSwitchSchool
                    // reaches this branch by setting ic_sync and clicking the icon.
                    R.drawable.ic_sync -> {
                        Bus.publish(Event.ClearHomeData(" "))
                        apiCallGetHomeData(true)
                        apiCallGetMedia()
                        apiGetUnReadCount()
                        Logger.e("synce")

                    }
                }
            }
            // Both the edit icon and the drawer avatar open the same photo menu.
            id == R.id.ivEdit || id == R.id.ivProfile -> {
                imgEditClick()
            }
            id == R.id.tvLogout -> {
                apiCallLogout()
            }
            id == R.id.tvNotifySetting -> {
                closeDrawer()
                launchActivity(this, NotificationSettingActivity::class.java, null, false)
            }
            // Hides the list icon and then runs the same back handling as the system back button.
            id == R.id.ivListIcon -> {
                showListIcon(View.GONE)
                onBackPressed()
            }
            id == R.id.tvPayment -> {
                closeDrawer()
                launchActivity(this, PaymentActivity::class.java, null, false)
            }
            // schools is filled by apiGetSchool; before that response, or after one with empty
            // data, tapping does nothing. The dialog receives the raw JSON text and cannot be
            // cancelled.
            id == R.id.tvSwitch -> {
                if (schools.isNotEmpty()) {
                    DialogBuilder(this).setData(schools)
                        .setCustomPositiveBtn(R.string.btn_ok, DismissOnCancelDialogListener())
                        .setCancellable(false)
                        .createSwitchSchoolDialog().show()
                }
            }
        }
    }

    /**
     * Must run after setContentView, because every view is looked up in activity_main; each listed
     * view sends its taps to onClick.
     */
    private fun setOnClick() {
        findViewById<AppCompatTextView>(R.id.tvNotifySetting).setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.tvPayment).setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.tvLogout).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.ivActionIcon).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.ivEdit).setOnClickListener(this)
        findViewById<ShapeableImageView>(R.id.ivProfile).setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.tvSwitch).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.ivListIcon).setOnClickListener(this)
    }

    /**
     * Runs after every change of the support fragment back stack and restyles the toolbar and
     * bottom tabs for the fragment now on top, matched by fully qualified class name. Fragments
     * not listed leave the toolbar and tabs unchanged.
     */
    override fun onBackStackChanged() {

        val appBar = findViewById<AppBarLayout>(R.id.appBar)
        when (currentFragment(this)) {
            "com.syvobex.kinderparents.fragment.HomeFragment" -> {

                // Home gets a raised app bar (18 dp converted to pixels), the home title, no back
                // arrow and the sync action icon.
                appBar.elevation = Utils.convertDpToPixel(18f)
                updateBottomNav(0)
                supportActionBar?.setTitle(R.string.title_home)
                setBackButton(false)
                showActionIcon(View.VISIBLE)
                setActionIconImage(R.drawable.ic_sync)
            }

            "com.syvobex.kinderparents.fragment.MessagesFragment" -> {
                appBar.elevation = Utils.convertDpToPixel(18f)
                updateBottomNav(messages)
                // title_messages is formatted with the parentFullName pref, saved by
                // setProfileData and apiCallGetHomeData; a single space is used until it exists.
                val str = getString(
                    R.string.title_messages,
                    getPref(this, "parentFullName", " ")
                )
                supportActionBar?.title = str
                showActionIcon(View.GONE)
                setBackButton(false)
            }
            "com.syvobex.kinderparents.fragment.lunchmenu.LunchMenuFragment" -> {
                appBar.elevation = Utils.convertDpToPixel(0f)
                updateBottomNav(5)
                supportActionBar?.setTitle(R.string.title_lunch_menu)
                showActionIcon(View.GONE)
                setBackButton(false)
            }
            "com.syvobex.kinderparents.fragment.lessonplan.LessonPlanFragment" -> {
                appBar.elevation = Utils.convertDpToPixel(0f)
                updateBottomNav(6)
                val str = getString(
                    R.string.title_lesson_plan,
                    getPref(this, "kidName", " ")
                )
                supportActionBar?.title = str
                showActionIcon(View.GONE)
                setBackButton(false)
            }
            "com.syvobex.kinderparents.fragment.CommunicationFragment" -> {
                // Only the action icon is hidden, so the title and selected tab stay as set by
                // whatever opened this fragment, such as the notification branch for value 38.
                showActionIcon(View.GONE)
            }
            "com.syvobex.kinderparents.fragment.CommunicationDetailFragment" -> {
                appBar.elevation = Utils.convertDpToPixel(0f)
            }
            "com.syvobex.kinderparents.fragment.report.ReportFragment" -> {
                appBar.elevation = Utils.convertDpToPixel(0f)
                updateBottomNav(reports)
                // Reports, photos and lesson plan titles use kidName, which
                // updateStudentInRecyclerView saves when a student is selected.
                val str = getString(
                    R.string.title_reports,
                    getPref(this, "kidName", " ")
                )
                supportActionBar?.title = str
                setBackButton(false)
            }
            "com.syvobex.kinderparents.fragment.AllMediaFragment" -> {
                appBar.elevation = Utils.convertDpToPixel(0f)
                updateBottomNav(photos)
                val str = getString(
                    R.string.title_photos,
                    getPref(this, "kidName", " ")
                )
                supportActionBar?.title = str
                showActionIcon(View.GONE)
                setBackButton(false)
            }
            "com.syvobex.kinderparents.fragment.ProfileFragment" -> {
                appBar.elevation = Utils.convertDpToPixel(18f)
                updateBottomNav(profile)
                supportActionBar?.title = getString(R.string.title_profile)
                showActionIcon(View.GONE)
                setBackButton(false)
            }
            "com.syvobex.kinderparents.fragment.report.BooBooGramDetailsFragment",
            "com.syvobex.kinderparents.fragment.report.ObservationDetailsFragment",
            "com.syvobex.kinderparents.fragment.report.IncidentDetailsFragment",
            "com.syvobex.kinderparents.fragment.report.AccidentDetailsFragment",
            "com.syvobex.kinderparents.fragment.lunchmenu.LunchMenuFragmentDetail" -> {
                // Detail screens only restore the raised app bar and keep the title and tab of the
                // screen that opened them.
                appBar.elevation = Utils.convertDpToPixel(18f)
            }
        }
    }

    fun setToolBarTitle(title: String) {
        // Writes through the support action bar; setToolbarTitle below writes to the toolbar view
        // instead.
        supportActionBar?.title = title
    }

    /**
     * Disposes the bus subscriptions, drops the global current-activity reference if it still
     * points here, and stops the check-in sheet's timer and the sheet so neither acts on this
     * destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        // disposableData holds only the latest subscription; disposing it and then clearing
        // disposables covers all of them, since CompositeDisposable.clear disposes every tracked
        // item.
        if (disposableData != null && !disposableData?.isDisposed!!) {
            disposableData?.dispose()
        }
        disposables.clear()

        clearReferences()

        countDownTimer?.cancel()
        checkInSheet?.dismiss()
    }

    override fun onResume() {
        super.onResume()

        // A new receiver is created and registered on every resume and unregistered in onPause,
        // keeping registrations balanced across pause and resume cycles.
        notificationActivityReceiver = NotificationActivityReceiver(this)
        LocalBroadcastManager.getInstance(this).registerReceiver(
            notificationActivityReceiver, NotificationActivityReceiver.CURRENT_ACTIVITY_RECEIVER_FILTER
        )

        // Cancels every notification this app has posted whenever the screen comes to the front;
        // the service is looked up through the Facebook SDK's application context.
        val manager =
            FacebookSdk.getApplicationContext().getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        manager.cancelAll()
        // Publishes this instance as the app's current activity; clearReferences removes it again
        // in onPause and onDestroy.
        KinderLinkParent.currentActivity = (WeakReference(this))

        // An NFC tag that launched or re-delivered this activity arrives as
        // ACTION_NDEF_DISCOVERED; copying the action into the NFC_ACTION extra lets the check
        // below handle this case and intents that already carry that extra in one place.
        if (intent?.action == NfcAdapter.ACTION_NDEF_DISCOVERED) {
            Log.d(TAG, "onResume1: ${intent.action}")
            intent.putExtra("NFC_ACTION", intent.action)
        }
        // NFC action forwarded through the intent extras
        if (this.intent != null) {
            when (this.intent?.extras?.getString("NFC_ACTION")) {
                NfcAdapter.ACTION_NDEF_DISCOVERED -> {
                    openDialog()
                    // Setting intent to null after opening the sheet stops the next onResume from
                    // opening it again for the same tag; onNewIntent installs the next tag's
                    // intent.
                    this.intent = null
                }
            }
        }
    }

    /**
     * Timer of the most recently shown check-in sheet; onDestroy cancels it.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * Last sheet shown by openDialog, dismissed in onDestroy.
     */
    private var checkInSheet: BottomSheetDialog? = null
    /**
     * Toggle registered by the last setBackButton(false) call; kept so the next call can remove it
     * before adding its replacement, leaving one toggle listener on the drawer.
     */
    private var backDrawerToggle: ActionBarDrawerToggle? = null

    // Shows the NFC check-in/check-out sheet for the parent's students
    private fun openDialog() {
        // officeId comes from the AccessCode pref that setData saves from the parent's access
        // code, 0 when never saved; schoolId is the prefSchoolId saved by apiCallGetHomeData and
        // is asserted non-null below.
        val officeId = getPref(this, "AccessCode", 0)
        val schoolId = getPref(this, "prefSchoolId", "")
        val parentId = getPref(this, "parentID", "")
        getPref(this, "studentId", "")

        // The adapter is built with a click listener that needs the adapter itself, so a mutable
        // holder is handed to the listener first and its element is filled right after the adapter
        // is constructed.
        val adapter = Ref.ObjectRef<NfcCheckInCheckOutAdapter>()
        val observer = homeApiViewModel.getListOfCheckInStudent(
            this, schoolId!!, officeId)
        // Every emission of the check-in LiveData builds a new sheet and a new two-minute timer;
        // checkInSheet and countDownTimer then point at the newest ones.
        observer.observe(this) {
            val mBottomSheetDialog = BottomSheetDialog(this)
            checkInSheet = mBottomSheetDialog
            val sheetView = this.layoutInflater.inflate(R.layout.layout_checkin_dialog, null)

            val tvCountDown: TextView = sheetView.findViewById(R.id.tvCountDown)
            val progressBar: ProgressBar = sheetView.findViewById(R.id.progressBar)

            // Only a successful response fills the two-column grid; otherwise the sheet still
            // opens with its timer and an empty list.
            if (it.success == true) {
                val students = mGson.fromJson(it.data, Data::class.java).parent?.students as ArrayList<Student>
                sheetView.findViewById<RecyclerView>(R.id.rv_checkInItems).apply {
                    this.layoutManager = GridLayoutManager(this@MainActivity, 2)
                    adapter.element = NfcCheckInCheckOutAdapter(this@MainActivity, CheckInOutClickListener(progressBar, this@MainActivity, parentId, schoolId, students, adapter))
                    this.adapter = adapter.element
                }
                adapter.element?.setData(students)
            }

            // 2 * 60 * 1000 gives 120000 ms, ticking every 1000 ms. Example tick:
            // millisUntilFinished 95400 gives seconds 95, remaining 35 and minutes 1, shown as
            // Time Remaining: 01:35.
            val startTime: Long = 2 * 60 * 1000
            countDownTimer = object : CountDownTimer(startTime, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    val seconds = millisUntilFinished / 1000
                    val remainingSeconds = seconds % 60
                    val minutes = seconds / 60
                    val timeFormatted = String.format("%02d:%02d", minutes, remainingSeconds)
                    tvCountDown.text = "Time Remaining: $timeFormatted"
                }

                override fun onFinish() {
                    // Timer finished, dismiss the dialog
                    mBottomSheetDialog.dismiss()
                }
            }

            // Start the countdown timer
            countDownTimer?.start()
            // The timer is cancelled before dismissing, so its onFinish cannot run later on the
            // closed sheet.
            sheetView.findViewById<Button>(R.id.btn_timerCancel).setOnClickListener {
                countDownTimer?.cancel()
                mBottomSheetDialog.dismiss()
            }

            // Not cancellable, so the sheet closes only when the timer ends or through the cancel
            // button.
            mBottomSheetDialog.setCancelable(false)
            mBottomSheetDialog.setContentView(sheetView)
            mBottomSheetDialog.show()
        }

    }
    /**
     * Assigned in onResume; onPause unregisters it, which depends on onResume having run first, as
     * the activity lifecycle ensures.
     */
    private lateinit var notificationActivityReceiver: BroadcastReceiver
    override fun onPause() {
        super.onPause()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationActivityReceiver)
        clearReferences()
    }

    /**
     * Clears the global current-activity reference only while it still points to this instance, so
     * an activity that registered itself later keeps its entry.
     */
    private fun clearReferences() {
        val currActivity = KinderLinkParent.currentActivity
        if (currActivity != null && this == currActivity.get()) KinderLinkParent.currentActivity =
            null
    }

    private val notificationManager: NotificationManager by lazy {
        getSystemService(NOTIFICATION_SERVICE) as NotificationManager
    }

    /**
     * Stores the new intent as the activity's intent so the onResume that follows sees it; this is
     * how an NFC tag delivered to the running activity opens the check-in sheet.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        this.intent = intent
        Log.d(TAG, "onNewIntent onCreate check intent: $intent")
    }

    private lateinit var requestPermissionLauncher: ActivityResultLauncher<String>
    /**
     * setContentView must come before init, because init looks up views. The permission launcher
     * is registered here, during onCreate, since registerForActivityResult must be called before
     * the activity starts; the permission check that uses it runs afterwards.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        init()

        // If Android Version is 13 and above then ask for push notification permission
        requestPermissionLauncher =
            registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
                if (granted) {
                    // Do Nothing
                } else {
                    Snackbar.make(
                        findViewById<View>(android.R.id.content).rootView,
                        "Please grant Notification permission from App Settings",
                        Snackbar.LENGTH_LONG
                    ).show()
                }
            }
        checkForAndroid13PostNotificationPermission()
    }

    /**
     * On Android 13 and above, requests POST_NOTIFICATIONS when it is not yet granted; on older
     * versions nothing happens. A denial shows a long snackbar from the launcher callback.
     */
    private fun checkForAndroid13PostNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            when {
                ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.POST_NOTIFICATIONS
                ) == PackageManager.PERMISSION_GRANTED -> {
                    // Do Nothing
                }
                else -> requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }
    }

    /**
     * Decides back navigation by the class name of the fragment in the container. Home finishes
     * the activity; top-level tabs pop a report tab's child stack or go home; some report details
     * rebuild the report screen when it is not on the stack; the remaining listed fragments only
     * set a title. isHandled blocks the default back-stack pop.
     */
    override fun onBackPressed() {
        showListIcon(View.GONE)

        var isHandled = false
        var fragment = currentFragmentInstance(this)
        when (fragment?.javaClass?.name) {
            "com.syvobex.kinderparents.fragment.HomeFragment" -> {
                finish()
                isHandled = true
            }

            "com.syvobex.kinderparents.fragment.ProfileFragment",
            "com.syvobex.kinderparents.fragment.AllMediaFragment",
            "com.syvobex.kinderparents.fragment.lessonplan.LessonPlanFragment",
            "com.syvobex.kinderparents.fragment.lunchmenu.LunchMenuFragment",
            "com.syvobex.kinderparents.fragment.MessagesFragment",
            "com.syvobex.kinderparents.fragment.report.ReportFragment",
            "com.syvobex.kinderparents.fragment.report.DailyFragment"
                -> {
                // When a report tab has a child entry, popping it is the whole action; otherwise
                // the app returns to the home tab instead of popping, so back from any top-level
                // tab lands on home.
                if (!backFromChildFragment(fragment!!)) {
                    navigateHome()
                    setBackButton(false)
                } else {
                    setBackButton(false)
                }
                isHandled = true
            }

            "com.syvobex.kinderparents.fragment.report.ObservationDetailsFragment" -> {
                // If no ReportFragment is on the stack (as when the detail was opened from a
                // notification), the detail entry is popped and a ReportFragment is added at tab
                // 1. When one exists, isHandled stays false and the default pop returns to it.
                // BooBooGram and accident details below do the same with tabs 2 and 3.
                println("BBAC before going back to reports : " + supportFragmentManager.backStackEntryCount)
                if (supportFragmentManager.findFragmentByTag("com.syvobex.kinderparents.fragment.report.ReportFragment") == null) {
                    supportFragmentManager.popBackStackImmediate(null, 0)
                    addFragment(
                        this,
                        ReportFragment.newInstance(1),
                        R.id.mainContainer,
                        true,
                        false,
                        null
                    )
                    isHandled = true
                }
            }
            "com.syvobex.kinderparents.fragment.report.BooBooGramDetailsFragment" -> {
                println("BBAC before going back to reports : " + supportFragmentManager.backStackEntryCount)
                if (supportFragmentManager.findFragmentByTag("com.syvobex.kinderparents.fragment.report.ReportFragment") == null) {
                    supportFragmentManager.popBackStackImmediate(null, 0)
                    addFragment(
                        this,
                        ReportFragment.newInstance(2),
                        R.id.mainContainer,
                        true,
                        false,
                        null
                    )
                    isHandled = true
                }
            }
            "com.syvobex.kinderparents.fragment.report.AccidentDetailsFragment" -> {
                println("BBAC before going back to reports : " + supportFragmentManager.backStackEntryCount)
                if (supportFragmentManager.findFragmentByTag("com.syvobex.kinderparents.fragment.report.ReportFragment") == null) {
                    supportFragmentManager.popBackStackImmediate(null, 0)
                    addFragment(
                        this,
                        ReportFragment.newInstance(3),
                        R.id.mainContainer,
                        true,
                        false,
                        null
                    )
                    isHandled = true
                }
            }
            "com.syvobex.kinderparents.fragment.CommunicationFragment" -> {
                // Same pattern as the report details: without a MessagesFragment on the stack, the
                // top entry is popped and a MessagesFragment added in its place.
                println("BBAC before going back to reports : " + supportFragmentManager.backStackEntryCount)
                if (supportFragmentManager.findFragmentByTag("com.syvobex.kinderparents.fragment.MessagesFragment") == null) {
                    supportFragmentManager.popBackStackImmediate(null, 0)
                    addFragment(
                        this,
                        MessagesFragment(),
                        R.id.mainContainer,
                        true,
                        false,
                        null
                    )
                    isHandled = true
                }
            }
//          Medication Module
            "com.syvobex.kinderparents.fragment.MedicationDetail" -> {
                // These branches only set the title of the screen being returned to; isHandled
                // stays false, so the default back handling pops the stack afterwards.
                supportActionBar?.title = getString(R.string.str_lbl_history)
            }

            "com.syvobex.kinderparents.fragment.PickupDropOffPersonListing",
            "com.syvobex.kinderparents.fragment.Message.PickupDropoffPerson" -> {
                supportActionBar?.title = getString(R.string.lbl_pick_authorization)
            }
            "com.syvobex.kinderparents.fragment.Message.MedicationFragment" -> {
                supportActionBar?.title = getString(R.string.lbl_medication_info)
            }
            "com.syvobex.kinderparents.fragment.MedicationContact" -> {
                supportActionBar?.title = getString(R.string.lbl_doctor_profile)
            }
            "com.syvobex.kinderparents.fragment.MedicationHistory" -> {
                supportActionBar?.title = getString(R.string.lbl_medication_info)
            }

            "com.syvobex.kinderparents.fragment.CommunicationDetailFragment" -> {
                supportActionBar?.title = getString(R.string.str_communication)
            }
//          PermissionModule
            "com.syvobex.kinderparents.fragment.PermissionFragmentDetail" -> {
                supportActionBar?.title = getString(R.string.str_permission)
            }
//          Student Profile Module
            "com.syvobex.kinderparents.fragment.PersonalFragment",
            "com.syvobex.kinderparents.fragment.ProgramFragment",
            "com.syvobex.kinderparents.fragment.AllertFragment" -> {
                supportActionBar?.title = getString(R.string.lbl_student_profile)
            }
//          Parent Profile module
            "com.syvobex.kinderparents.fragment.PermissionsFragment",
            "com.syvobex.kinderparents.fragment.EditProfileFragment" -> {
                supportActionBar?.title = getString(R.string.lbl_parent_profile)
            }

        }
        // The drawer check comes after the fragment branches: an open drawer is closed instead of
        // the default pop, but any branch that already acted (finish, navigateHome, re-adding a
        // fragment) has run by then.
        val drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START)
        } else if (!isHandled) {
            super.onBackPressed()
        }
    }

    /**
     * Pops the child back stack of the visible report tab, if it has one
     */
    private fun backFromChildFragment(fragment: Fragment): Boolean {
        // Only ReportFragment is handled: when it and its current tab fragment are visible and
        // that tab's child manager has entries, one entry is popped and true is returned. Any
        // other fragment, a hidden one or an empty child stack returns false, and onBackPressed
        // then navigates home.
        var isHandled = false
        if (fragment.isVisible) {
            when (fragment) {
                is ReportFragment -> {
                    val currentFragment = fragment.currentTabFragment
                    if (currentFragment.isVisible) {
                        val childFragmentManager = currentFragment.childFragmentManager
                        if (childFragmentManager.backStackEntryCount > 0) {
                            childFragmentManager.popBackStackImmediate(null, 0)
                            isHandled = true
                        }
                    }
                }
            }
        }

        return isHandled
    }

    /**
     * Results go to the Facebook callback manager (skipped while it is null) and then to
     * Utils.handleOnActivityResult.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        callbackManager?.onActivityResult(requestCode, resultCode, data)
        Utils.handleOnActivityResult(this, requestCode, resultCode, data)
    }

    /**
     * Without a HomeFragment tagged in the manager, pops the top entry, restores the home toolbar
     * and tab state directly and adds a new HomeFragment. With one, clears the back stack so
     * HomeFragment is on top again and scrolls the tab row back to its first item, leaving the
     * toolbar to onBackStackChanged.
     */
    private fun navigateHome() {

        println("BBAC before going back to home : " + supportFragmentManager.backStackEntryCount)
        if (supportFragmentManager.findFragmentByTag("com.syvobex.kinderparents.fragment.HomeFragment") == null) {
            supportFragmentManager.popBackStackImmediate(null, 0)
            findViewById<AppBarLayout>(R.id.appBar).elevation = Utils.convertDpToPixel(18f)
            updateBottomNav(0)
            supportActionBar?.setTitle(R.string.title_home)
            setBackButton(false)
            showActionIcon(View.VISIBLE)
            setActionIconImage(R.drawable.ic_sync)
            addFragment(this, HomeFragment(), R.id.mainContainer, false, false, null)

        } else {
            clearBackStack(this)
            findViewById<RecyclerView>(R.id.rvBottomNav).scrollToPosition(0)
        }
    }

    // This method is used to listen callback for open photos tab
    private fun listenPhotosNotificationClick() {
        // The event's data is a student id, which becomes the selected student. When the event
        // also carries a photo dialog response with a media id, that id is republished as
        // OnPhotoNotificationClick with its date, or an empty string when the date is null.
        disposableData = Bus.listen(Event.OnStudentNotificationClick::class.java).subscribe {

            isNotificationCallRunning = false
            // Change Student
            val studentId = it.data
            Logger.e("on photos notification click==>$studentId")
            updateStudent(studentId)

            if (it.photosNotificationDialogResponse != null) {
                it.photosNotificationDialogResponse?.studentMediaId?.let { it1 ->
                    Bus.publish(
                        Event.OnPhotoNotificationClick(
                            it1,
                            it.photosNotificationDialogResponse?.date ?: ""
                        )
                    )
                }
            }
        }
    }

    private fun listenUpdateNotificationCount() {
        // Any UpdateNotificationCounts event triggers a server refresh of unread counts; its data
        // is only logged. The message and profile listeners below do the same for their events.
        disposableData = Bus.listen(Event.UpdateNotificationCounts::class.java).subscribe {
            val countsString = it.data
            Logger.e("Refreshing Unread Count ==>$countsString")
            apiGetUnReadCount()
        }
    }

    private fun listenMessageUnreadCount() {
        disposableData = Bus.listen(Event.RefreshMessageCount::class.java).subscribe {
            val countsString = it.data
            Logger.e("Refreshing Message Unread Count ==>$countsString")
            apiGetUnReadCount()
        }
    }

    private fun listenProfileUnreadCount() {
        disposableData =
            com.syvobex.kinderparents.eventbus.Bus.listen(Event.RefreshProfileBottomUnreadCount::class.java)
                .subscribe {
                    val countsString = it.data
                    Logger.e("Refreshing Profile Unread Count ==>$countsString")
                    apiGetUnReadCount()
                }
    }

    private fun listenEvents() {
        // Shows a non-cancellable dialog when ShowOldVersionDialog arrives, using the event's text
        // or a default message when it is blank; OK closes this activity. isCallRunning is cleared
        // so tab taps are not left blocked.
        disposableData = Bus.listen(Event.ShowOldVersionDialog::class.java).subscribe {
            val oldapiVersion = it.data
            Logger.e("old api version==>$oldapiVersion")
            val updateMessage = if (oldapiVersion.isBlank()) {"Please update app to new version"} else {oldapiVersion}
            DialogBuilder(this)
                .setTitle(0, " ")
                .setMessage(0, updateMessage)
                .setCustomPositiveBtn(
                    R.string.btn_ok,
                    object : DialogBntClickListener {
                        override fun onSubmitClicked(data: String, dialog: AlertDialog) {
                            dialog?.dismiss()
                            finish()
                        }
                    }
                )
                .setTitleColor(R.color.title_blue)
                .setPosBtnColor(R.color.title_green)
                .setCancellable(false)
                .createCustomOkAlert()
                .show()

            isCallRunning = false
        }
    }

    // This method is used to listen callback for open reports tab
    private fun listenReportsNotificationClick() {

        // Selects the student named by the event data, then parses the same string as an integer
        // to pick a report tab: 10 gives tab "1", 57 gives "2", 8 gives "3", and any other value
        // stops there. With a tab and a saved prefReportsEntityId, it marks the reports tab
        // without scrolling, sets the title and publishes ChangeReportsTab.
        disposableData =
            com.syvobex.kinderparents.eventbus.Bus.listen(Event.OnReportsNotificationClick::class.java)
                .subscribe {

                    isNotificationCallRunning = false

                    // Change Student
                    val studentId = it.data
                    updateStudent(studentId)
                    try {
                        val notType = when (studentId.toInt()) {
                            10 -> "1"
                            57 -> "2"
                            8 -> "3"
                            else -> null
                        }
                        if (notType != null) {
                            val reportEntityId =
                                getPref(this, "prefReportsEntityId", "")
                            println("BBAC reportid $reportEntityId")
                            // Without a saved report entity id nothing is published;
                            // return@subscribe leaves only this event's handler, and the
                            // subscription stays active.
                            if (reportEntityId.isNullOrEmpty()) return@subscribe
                            println("BBAC reportid creating fragment")
                            savePref(
                                this,
                                "showReportsNotifications",
                                false
                            )
                            updateBottomNav(reports, false)
                            val str = getString(
                                R.string.title_reports,
                                getPref(this, "kidName", " ")
                            )
                            supportActionBar?.title = str
                            showActionIcon(View.GONE)
                            Bus.publish(Event.ChangeReportsTab(notType, reportEntityId))
                        }

                    } catch (ignore: IllegalStateException) {
                    }
                }
    }

    /**
     * Order matters: bus listeners attach first, the toolbar and view models are set before any
     * API call, adapters exist before setRecycler configures the recyclers, and the first tab is
     * selected only after initBottomNavData fills the list. The home fragment is added last, and
     * only when no notification already chose a fragment.
     */
    private fun init() {
        listenPhotosNotificationClick()
        listenReportsNotificationClick()
        listenMessageUnreadCount()
        listenProfileUnreadCount()
        listenEvents()
        listenUpdateCountEvents()

        toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setTitle(R.string.str_title_home)
        findViewById<AppBarLayout>(R.id.appBar).elevation = Utils.convertDpToPixel(18f)

        drawerArrow = DrawerArrowDrawable(this)
        drawerArrow.color = ContextCompat.getColor(this, android.R.color.white)

        setOnClick()

        homeApiViewModel = ViewModelProvider(this).get(HomeApisViewModel::class.java)
        homeViewModel = ViewModelProvider(this).get(HomeViewModel::class.java)
        photosApisViewModel = ViewModelProvider(this).get(PhotosApisViewModel::class.java)
        photoViewModel = ViewModelProvider(this).get(PhotoViewModel::class.java)
        profileApisViewModel = ViewModelProvider(this).get(ProfileApisViewModel::class.java)

        val drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)
        val toggle = ActionBarDrawerToggle(
            this, drawerLayout, toolbar,
            R.string.navigation_drawer_open, R.string.navigation_drawer_close
        )
        drawerLayout.addDrawerListener(toggle)
        toggle.syncState()

        bottomNavAdapter = BottomNavigationAdapter(listBottomNav, this, this)
        initBottomNavData()

        studentListAdapter = StudentsListAdapter(listStudents, this, this)
        setRecycler()

        // set initial selected item
        listBottomNav[0].isSelected = true
        supportFragmentManager.addOnBackStackChangedListener(this)
        callbackManager = CallbackManager.Factory.create()

        // With no saved userID, as on a first run or after logout cleared the prefs, home data is
        // requested with sync enabled; otherwise it is requested without sync and unread counts
        // are fetched right away.
        if (getPref(this, "userID", "").isNullOrEmpty()) {
            apiCallGetHomeData(true)
        } else {
            apiCallGetHomeData(false)
            apiGetUnReadCount()
        }
        showActionIcon(View.VISIBLE)
        setActionIconImage(R.drawable.ic_sync)
        observeStudentChange()
        listenUpdateNotificationCount()
        if (!isFragmentLoadedFromNotification(intent)) {
            addFragment(this, HomeFragment(), R.id.mainContainer, false, false, null)
        }
    }

    /**
     * Returns true only after it has put a fragment in the container for a notification intent,
     * meaning the from extra equals notification and the data extra parses as NotificationModel;
     * init then skips the home fragment. The notification's student id is stored in
     * notificationStudentId whenever the model parses, even when false is returned.
     */
    private fun isFragmentLoadedFromNotification(intent: Intent?): Boolean {

        intent?.let {
            val from = it.getStringExtra("from")
            if (from != null) {
                if (from.equals("notification")) {
                    val data = it.getStringExtra("data")
                    if (data != null) {
                        val notificationModel = Gson().fromJson(data, NotificationModel::class.java)
                        if (notificationModel != null) {
                            val reportId = notificationModel.data?.reportId
                            notificationStudentId = notificationModel.data?.studentId
                            val schoolId = PrefsHelper.getValue(
                                "prefSchoolId",
                                ""
                            )
                            // Fragments open only when the notification's school matches the saved
                            // prefSchoolId; otherwise a switch-school dialog naming that school is
                            // shown and false is returned, so the home fragment loads.
                            if (schoolId == notificationModel.schoolId) {
                                when (notificationModel.notification) {
                                    // Values 57, 8, 9 and 10 each open a report detail fragment
                                    // for reportId with the reports tab marked unscrolled and a
                                    // back arrow; an empty reportId returns false so home loads
                                    // instead. The reports-notifications pref is set to false in
                                    // both cases.
                                    57 -> {
                                        println("BBAC reportid $reportId")
                                        savePref(
                                            this,
                                            "showReportsNotifications",
                                            false
                                        )
                                        if (reportId.isNullOrEmpty()) return false
                                        println("BBAC reportid creating fragment")
                                        addFragment(
                                            this,
                                            BooBooGramDetailsFragment.newInstance(reportId),
                                            R.id.mainContainer,
                                            true,
                                            false,
                                            null
                                        )
                                        updateBottomNav(reports, false)
                                        setBackButton(true)
                                        showActionIcon(View.GONE)
                                        return true
                                    }
                                    8 -> {
                                        println("BBAC reportid $reportId")
                                        savePref(
                                            this,
                                            "showReportsNotifications",
                                            false
                                        )
                                        if (reportId.isNullOrEmpty()) return false
                                        println("BBAC reportid creating fragment")
                                        addFragment(
                                            this,
                                            AccidentDetailsFragment.newInstance(reportId),
                                            R.id.mainContainer,
                                            true,
                                            false,
                                            null
                                        )
                                        updateBottomNav(reports, false)
                                        setBackButton(true)
                                        showActionIcon(View.GONE)
                                        return true
                                    }
                                    9 -> {
                                        println("BBAC reportid $reportId")
                                        savePref(
                                            this,
                                            "showReportsNotifications",
                                            false
                                        )
                                        if (reportId.isNullOrEmpty()) return false
                                        println("BBAC reportid creating fragment")
                                        addFragment(
                                            this,
                                            IncidentDetailsFragment.newInstance(reportId),
                                            R.id.mainContainer,
                                            true,
                                            false,
                                            null
                                        )
                                        updateBottomNav(reports, false)
                                        setBackButton(true)
                                        showActionIcon(View.GONE)
                                        return true
                                    }
                                    10 -> {
                                        println("BBAC reportid $reportId")
                                        savePref(
                                            this,
                                            "showReportsNotifications",
                                            false
                                        )
                                        if (reportId.isNullOrEmpty()) return false
                                        println("BBAC reportid creating fragment")
                                        addFragment(
                                            this,
                                            ObservationDetailsFragment.newInstance(reportId),
                                            R.id.mainContainer,
                                            true,
                                            false,
                                            null
                                        )
                                        updateBottomNav(reports, false)
                                        setBackButton(true)
                                        showActionIcon(View.GONE)
                                        return true
                                    }

                                    // Saves the notification's studentMediaId, which updateStudent
                                    // later passes on as the selected student's media, then opens
                                    // PhotosFragment with the photos tab marked.
                                    36 -> {
                                        savePref(
                                            this,
                                            "studentMediaID",
                                            notificationModel.data?.studentMediaId
                                        )
                                        findViewById<AppBarLayout>(R.id.appBar).elevation = Utils.convertDpToPixel(18f)
                                        savePref(
                                            this,
                                            "showPhotosNotifications",
                                            false
                                        )
                                        addFragment(
                                            this, PhotosFragment(), R.id.mainContainer,
                                            true, false, null
                                        )
                                        updateBottomNav(photos, false)
                                        showActionIcon(View.GONE)
                                        setBackButton(false)
                                        return true
                                    }
                                    // Opens CommunicationFragment with the messages tab marked and
                                    // the messages title built from parentFullName.
                                    38 -> {
                                        findViewById<AppBarLayout>(R.id.appBar).elevation = Utils.convertDpToPixel(18f)
                                        addFragment(
                                            this,
                                            CommunicationFragment(),
                                            R.id.mainContainer,
                                            true,
                                            false,
                                            null
                                        )
                                        updateBottomNav(messages, false)
                                        val str = getString(
                                            R.string.title_messages,
                                            getPref(
                                                this,
                                                "parentFullName",
                                                " "
                                            )
                                        )
                                        supportActionBar?.title = str
                                        showActionIcon(View.GONE)
                                        setBackButton(true)
                                        return true
                                    }
                                    // 34 and 35 show the notification message, when present, in an
                                    // info dialog and add HomeFragment here, returning true so
                                    // init does not add a second one.
                                    35,
                                    34 -> {
                                        val message = notificationModel.message
                                        message?.let {
                                            DialogBuilder(this)
                                                .setTitle(R.string.dialog_title_info, null)
                                                .setMessage(0, it)
                                                .setCustomPositiveBtn(
                                                    R.string.btn_ok,
                                                    NotificationDialogDismissListener()
                                                )
                                                .setTitleColor(R.color.title_blue)
                                                .setPosBtnColor(R.color.btn_green)
                                                .setCancellable(false)
                                                .createCustomOkAlert()
                                                .show()
                                        }
                                        addFragment(
                                            this,
                                            HomeFragment(),
                                            R.id.mainContainer,
                                            false,
                                            false,
                                            null
                                        )
                                        return true

                                    }
                                    // Opens DailyFragment without needing a reportId and switches
                                    // the action icon to the calendar, whose tap onClick turns
                                    // into the date picker.
                                    7 -> {
                                        println("BBAC reportid $reportId")
                                        savePref(
                                            this,
                                            "showReportsNotifications",
                                            false
                                        )
                                        println("BBAC reportid creating fragment")
                                        addFragment(
                                            this,
                                            DailyFragment(),
                                            R.id.mainContainer,
                                            true,
                                            false,
                                            null
                                        )
                                        updateBottomNav(reports, false)
                                        setBackButton(false)
                                        showActionIcon(View.VISIBLE)
                                        setActionIconImage(R.drawable.calendar_white)
                                        return true
                                    }
                                }
                            } else {
                                // getSchoolFromId returns a single space when the school is not in
                                // the saved list, so the message is then built with blank names.
                                val schoolTitleName = getSchoolFromId(notificationModel.schoolId)
                                DialogBuilder(this)
                                    .setTitle(R.string.ttl_switch_school, null)
                                    .setMessage(
                                        0, getString(
                                            R.string.lbl_switch_school,
                                            schoolTitleName, schoolTitleName
                                        )
                                    )
                                    .setCustomPositiveBtn(
                                        R.string.btn_ok,
                                        FragmentNotificationDialogDismissListener()
                                    )
                                    .setTitleColor(R.color.title_blue)
                                    .setPosBtnColor(R.color.title_green)
                                    .setCancellable(true)
                                    .createCustomOkAlert()
                                    .show()
                            }
                            // Reached for any notification value not listed above and after the
                            // other-school dialog.
                            return false
                        }
                    }
                }
            }
        }
        return false
    }

    /**
     * Shared by apiGetSchool, which fills it from the server, and getSchoolFromId, which refills
     * it from the schools pref.
     */
    private var schoolsList: Array<SwitchSchoolResponse>? = null

    /**
     * Reparses the saved schools JSON into schoolsList and returns the name of the school with the
     * given id. The pref default is a single space, which is blank and leaves schoolsList as it
     * was. With no match, a null id or no list, a single space is returned; with duplicate ids,
     * the last match wins.
     */
    private fun getSchoolFromId(schoolId: String?): String {

        var schoolName = " "
        val schoolList = getPref(this, "schools", " ")
        if (!schoolList.isNullOrBlank())
            schoolsList = mGson.fromJson(
                schoolList,
                Array<SwitchSchoolResponse>::class.java
            )

        if (schoolId != null && schoolsList != null && schoolsList?.isNotEmpty()!!) {
            for (school in schoolsList!!) {
                if (schoolId == school.schoolId && school.name != null) schoolName = school.name
            }
        }

        return schoolName
    }

    /**
     * A stored student whose position is not -1 selects that position and may load photos; a null
     * value or -1 falls back to position 0.
     */
    private fun observeStudentChange() {
        homeViewModel.checkStudentChange().observe(this, {
            if (it != null && it.studentPos != -1) {
                setData(it.studentPos)
                getStudentsPhotos()
            } else {
                setData(0)
            }
        })
    }

    /**
     * Loads media only while HomeFragment is on top, and records in the hasPhotos pref whether
     * that happened.
     */
    private fun getStudentsPhotos() {
        if (currentFragment(this) == "com.syvobex.kinderparents.fragment.HomeFragment") {
            apiCallGetMedia()
            savePref(this, "hasPhotos", true)
        } else savePref(this, "hasPhotos", false)
    }

    /**
     * Refreshes the version label, then observes stored home data: the profile fills the drawer
     * header, family details build the student list at currentStudentPos, and the parent's access
     * code is saved as AccessCode for openDialog. Each emission also selects and clears a pending
     * notificationStudentId.
     */
    private fun setData(currentStudentPos: Int) {
        setVersionNumber()
        homeViewModel.getHomeData().observe(this) {
            Logger.d("data updated****")
            it?.profile?.let { it1 -> setProfileData(it1) }
            it?.familyWiseDetail?.let { it1 -> setFamilyDetails(it1, currentStudentPos) }
            it?.parent?.let { parentData ->
                val mParentData = mGson.fromJson(parentData, Parent::class.java)
                parentdata = mParentData
                // parentdata is assigned here; apiCallSubmitEditImage reads its profileId, so a
                // profile upload needs home data with a Parent section to have been observed
                // first.
                mParentData.accessCode?.toInt()?.let { code ->

                    Log.d(TAG, "setData: ${parentdata.accessCode}")
                    savePref(this, "AccessCode", code)

                }
            }

            if (!notificationStudentId.isNullOrEmpty()) {
                updateStudent(notificationStudentId!!)
                notificationStudentId = null
            }
        }
    }
    private lateinit var parentdata: Parent

    /**
     * Fills the drawer header from the profile JSON and mirrors the names, profile id and picture
     * availability into prefs; missing names or id are saved as empty strings, overwriting any
     * earlier value.
     */
    private fun setProfileData(data: String) {

        val profile = mGson.fromJson(data, Profile::class.java)
        findViewById<AppCompatTextView>(R.id.tvParentName).text = profile.fullName
        if (profile.fullName != null) {
            savePref(this, "parentFullName", profile.fullName)
            savePref(
                this,
                "parentFirstLastName",
                profile.firstName + " " + profile.lastName
            )
        } else {
            savePref(this, "parentFullName", "")
            savePref(this, "parentFirstLastName", "")
        }

        if (profile.profileId != null) {
            savePref(this, "parentProfileId", profile.profileId)
        } else {
            savePref(this, "parentProfileId", "")
        }

        // Without a media URL, a constant address is loaded with user_no_image as both placeholder
        // and error image, and profile_pic_available is saved false; imgEditClick reads that flag
        // to decide whether the remove option is offered.
        val ivProfile = findViewById<ShapeableImageView>(R.id.ivProfile)
        val media: ProfileMedia? = profile.profileMedia
        if (media?.url != null) {
            ivProfile.loadImageFromURL(
                this,
                media.url,
                R.drawable.user_no_image,
                R.drawable.user_no_image
            )
            savePref(this, "profile_pic_available", true)
        } else {
            ivProfile.loadImageFromURL(
                this,
                "https://www.service-host.example/api",
                R.drawable.user_no_image,
                R.drawable.user_no_image
            )
            savePref(this, "profile_pic_available", false)
        }
    }

    /**
     * The first family supplies the ledger id and account number. On the first call, or the first
     * after a school switch, students from every family are flattened into listStudents, each
     * tagged with its family's id. Example: family A with two students and B with one give
     * positions 0 and 1 for A and 2 for B; currentStudentPos 2 selects B's student.
     */
    private fun setFamilyDetails(data: String, currentStudentPos: Int) {

        val familyDetails =
            ArrayList(mGson.fromJson(data, Array<FamilyWiseDetail>::class.java).toList())
        if (familyDetails.size > 0) {
            val familyWiseDetail = familyDetails[0]
            if (familyWiseDetail.ledgerId != null) {
                savePref(this, "LedgerID", familyWiseDetail.ledgerId)
            }
            findViewById<AppCompatTextView>(R.id.tvAccountNumber).text = getString(
                R.string.lbl_account_number,
                familyWiseDetail.accountNumber.toString()
            )

            if (!hasStudentDataSet) {
                // The list is built only when the first family has students; otherwise the other
                // families are not looked at, yet hasStudentDataSet is still set below.
                if (familyWiseDetail.students != null) {

                    listStudents.clear()
                    for (m in familyDetails) {
                        if (m.students != null) {
                            for (studentsItem in m.students!!) {
                                studentsItem?.familyId = m.familyId
                            }
                            listStudents.addAll(m.students!!)
                        }
                    }
                    // A position beyond the list selects no student and saves no ids, but
                    // hasStudentDataSet is still set, so later calls do not retry.
                    if (listStudents.isNotEmpty() && currentStudentPos < listStudents.size) {
                        listStudents[currentStudentPos]?.isCurrentStudent = true
                        findViewById<RecyclerView>(R.id.rvStudents).scrollToPosition(currentStudentPos)
                        val studentId = listStudents[currentStudentPos]?.studentDetail?.studentId
                        val studentProfileID =
                            listStudents[currentStudentPos]?.studentDetail?.profileId
                        val familyID = listStudents[currentStudentPos]?.familyId
                        if (studentId != null) {
                            savePref(this, "studentId", studentId)
                        }

                        if (familyID != null) {
                            savePref(this, "familyId", familyID)
                        }
                        if (studentProfileID != null) {
                            savePref(
                                this,
                                "studentProfileId",
                                studentProfileID
                            )
                        }
                        getStudentsPhotos()
                    }
                }
                hasStudentDataSet = true
            }
        }
    }

    /**
     * Shows and saves the package version name; if the package lookup fails, an empty version is
     * shown and saved.
     */
    private fun setVersionNumber() {
        var version: String? = ""
        try {
            val pInfo: PackageInfo = packageManager.getPackageInfo(packageName, 0)
            version = pInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        findViewById<AppCompatTextView>(R.id.tvVersionName).text = getString(R.string.lbl_version, version)
        savePref(this, "appVersion", version)
    }

    /**
     * Maps a tab index to its fragment. Home clears the back stack and replaces without adding to
     * it; the other tabs replace onto the back stack. Opening photos or reports sets the matching
     * show-notifications pref to true, and the tab row is updated last with scrolling.
     */
    private fun loadFragment(position: Int) {
        when (position) {
            0 -> {
                clearBackStack(this)
                replaceFragment(this, HomeFragment(), R.id.mainContainer, false, false, null)
            }
            photos -> {
                savePref(this, "showPhotosNotifications", true)
                replaceFragment(this, AllMediaFragment(), R.id.mainContainer, true, false, null)
            }
            profile -> replaceFragment(this, ProfileFragment(), R.id.mainContainer, true, false, null)
            messages -> replaceFragment(this, MessagesFragment(), R.id.mainContainer, true, false, null)
            reports -> {
                savePref(this, "showReportsNotifications", true)
                replaceFragment(this, ReportFragment.newInstance(0), R.id.mainContainer, true, false, null)
            }
            5 -> replaceFragment(this, LunchMenuFragment(), R.id.mainContainer, true, false, null)
            6 -> replaceFragment(this, LessonPlanFragment(), R.id.mainContainer, true, false, null)
        }
        updateBottomNav(position)
    }

    /**
     * Shared by both recyclers: clBottomNav items are tabs and clStudent items are drawer
     * students; type is not used here.
     */
    override fun onItemClick(v: View, position: Int, type: String) {
        when (v.id) {
            R.id.clBottomNav -> {
                // Tab taps are ignored while a home-data or logout call is running.
                if (isCallRunning) return

                // A tap on an unselected tab loads that tab. A tap on the already selected tab
                // only republishes an "again" event for positions 1, 2 and 4, and is otherwise
                // ignored.
                if (listBottomNav.isNotEmpty() && position >= 0 && position < listBottomNav.size && !listBottomNav[position].isSelected) {
                    showListIcon(View.GONE)
                    loadFragment(position)
                } else if (listBottomNav.isNotEmpty()
                    && position >= 0 && position < listBottomNav.size && listBottomNav[position].isSelected && position == photos
                ) {
                    Utils.avoidDoubleClicks(v)
                    Bus.publish(Event.ShowPhotosNotificationAgain(" "))
                } else if (listBottomNav.isNotEmpty()
                    && position >= 0 && position < listBottomNav.size && listBottomNav[position].isSelected && position == profile
                ) {
                    Utils.avoidDoubleClicks(v)
                    Bus.publish(Event.ShowProfileNotificationAgain(" "))
                } else if (listBottomNav.isNotEmpty()
                    && position >= 0 && position < listBottomNav.size && listBottomNav[position].isSelected && position == reports
                ) {
                    Utils.avoidDoubleClicks(v)
                    Bus.publish(Event.ShowReportsNotificationAgain(" "))
                }
            }
            R.id.clStudent -> {
                // Picking a student selects it, returns to the home tab and closes the drawer.
                updateStudentInRecyclerView(position)
                navigateHome()
                closeDrawer()
            }
        }
    }

    /**
     * Marks one student current, saves its profile id, kidName, student id, family id and position
     * to prefs, and stores a StudentModel in homeViewModel with mediaIdNotification as its media.
     * position must be a valid index whenever the list is non-empty; the scroll is posted 100 ms
     * later, after the change notification.
     */
    private fun updateStudentInRecyclerView(position: Int, mediaIdNotification: String = " ") {

        (0 until listStudents.size).forEach { listStudents[it]?.isCurrentStudent = false }
        if (listStudents.isNotEmpty()) {
            listStudents[position]?.isCurrentStudent = true
            val studentProfileId = listStudents[position]?.studentDetail?.profileId
            if (studentProfileId != null) {
                savePref(this, "studentProfileId", studentProfileId)
            }
            val studentId = listStudents[position]?.studentDetail?.studentId
            val familyId = listStudents[position]?.familyId

            val student = StudentModel()
            val firstName = listStudents[position]?.studentDetail?.firstName
            val lastName = listStudents[position]?.studentDetail?.lastName
            // kidName is the first and last name joined through concatenate_strings; the reports,
            // photos and lesson plan titles read it.
            val studentName = getString(R.string.concatenate_strings, firstName, lastName)
            student.studentName = studentName

            savePref(this, "kidName", studentName)
            savePref(this, "kidName", studentName)
            student.studentPos = position
            if (studentId != null) {
                student.studentId = studentId
                savePref(this, "studentId", studentId)
            }
            if (familyId != null) {
                savePref(this, "familyId", familyId)
            }
            student.studentMedia = mediaIdNotification
            savePref(this, "studentPos", position)

            homeViewModel.insertStudentData(student)
            // hasPhotos goes back to false for the newly selected student until getStudentsPhotos
            // loads media for it.
            savePref(this, "hasPhotos", false)

        }
        studentListAdapter.notifyDataSetChanged()
        Handler().postDelayed({
            findViewById<RecyclerView>(R.id.rvStudents).smoothScrollToPosition(position)
        }, 100)
    }

    /**
     * Finds the first student with the given id and selects it, passing the saved studentMediaID
     * as its media; while AllMediaFragment is shown the toolbar title is refreshed with the new
     * kidName. When nothing matches, nothing changes and notificationStudentId is left as it was.
     */
    private fun updateStudent(studentId: String) {
        if (listStudents.isNotEmpty()) {
            listStudents.forEachIndexed { index, studentsItem ->
                val studentIdStudentItem = studentsItem?.studentDetail?.studentId
                if (studentId == studentIdStudentItem) {
                    val studentMediaID =
                        getPref(this, "studentMediaID", "")
                    updateStudentInRecyclerView(index, studentMediaID!!)
                    if (currentFragment(this) == "com.syvobex.kinderparents.fragment.AllMediaFragment") {
                        val str = getString(
                            R.string.title_photos,
                            getPref(this, "kidName", " ")
                        )
                        setToolbarTitle(str)
                    }
                    notificationStudentId = null
                    return
                }
            }
        }
    }

    /**
     * The tab row is horizontal and its layout manager is kept in a field because updateBottomNav
     * queries its visible range; the drawer student list is vertical with a fixed size.
     */
    private fun setRecycler() {
        val rvBottomNav = findViewById<RecyclerView>(R.id.rvBottomNav)
        layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        rvBottomNav.layoutManager = layoutManager
        rvBottomNav.adapter = bottomNavAdapter

        val rvStudents = findViewById<RecyclerView>(R.id.rvStudents)
        val horizontalLayoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rvStudents.layoutManager = horizontalLayoutManager
        rvStudents.adapter = studentListAdapter
        rvStudents.setHasFixedSize(true)
    }

    // This function is used for show active bottom nav tab
    private fun updateBottomNav(position: Int, fromTab: Boolean = true) {

        // Selects exactly one tab, redraws the row and, when fromTab is true, nudges it by 220 px
        // so the neighbours of the selected tab come into view. Example: with items 1 to 4 fully
        // visible, position 1 gives 0 < 1 and scrolls left, position 4 gives 5 > 4 and scrolls
        // right, position 2 scrolls neither way.
        for (item in listBottomNav) {
            item.isSelected = false
        }
        listBottomNav[position].isSelected = true

        bottomNavAdapter.notifyDataSetChanged()
        positions.add(position)

        if (fromTab) {
            if (position - 1 < layoutManager.findFirstCompletelyVisibleItemPosition()) {
                // scroll left
                findViewById<RecyclerView>(R.id.rvBottomNav).smoothScrollBy(-220, 10)
            }
            if (position + 1 > layoutManager.findLastCompletelyVisibleItemPosition()) {
                // scroll right
                findViewById<RecyclerView>(R.id.rvBottomNav).smoothScrollBy(220, 10)
            }
        }
        Logger.e(
            "pos:$position,first:${layoutManager.findFirstCompletelyVisibleItemPosition()}," +
                    "last:${layoutManager.findLastCompletelyVisibleItemPosition()}"
        )
    }

    private fun closeDrawer() {
        val drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START)
        }
    }

    /**
     * The insertion order fixes every tab index used elsewhere; each tab starts unselected with a
     * zero count.
     */
    private fun initBottomNavData() {
        listBottomNav.clear()
        listBottomNav.add(
            BottomNavModel(
                false,
                getString(R.string.str_home),
                R.drawable.tab_select_home,
                R.drawable.tab_select_home_bg, 0
            )
        )

        listBottomNav.add(
            BottomNavModel(
                false,
                getString(R.string.str_photos),
                R.drawable.tab_select_photos,
                R.drawable.tab_select_photos_bg, 0
            )
        )
        listBottomNav.add(
            BottomNavModel(
                false,
                getString(R.string.str_profile),
                R.drawable.tab_select_profile,
                R.drawable.tab_select_profile_bg, 0
            )
        )
        listBottomNav.add(
            BottomNavModel(
                false,
                getString(R.string.str_messages),
                R.drawable.tab_select_msgs,
                R.drawable.tab_select_msgs_bg, 0
            )
        )
        listBottomNav.add(
            BottomNavModel(
                false,
                getString(R.string.str_report),
                R.drawable.tab_select_reports,
                R.drawable.tab_select_reports_bg, 0
            )
        )
        listBottomNav.add(
            BottomNavModel(
                false,
                getString(R.string.str_lunch_menu),
                R.drawable.tab_select_lunch,
                R.drawable.tab_select_lunch_bg, 0
            )
        )
        listBottomNav.add(
            BottomNavModel(
                false,
                getString(R.string.str_lesson_plan),
                R.drawable.tab_select_lesson,
                R.drawable.tab_select_lesson_bg, 0
            )
        )
    }

    /**
     * Cancels notifications, then on an IO coroutine deletes stored home and student data and
     * clears every pref while keeping fcm_token, which is read before clearPref and written back
     * after. LoginActivity is launched at once, without waiting for the coroutine, unless it is
     * already the current activity.
     */
    fun doLogout() {
        val manager =
            applicationContext.getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        manager.cancelAll()
        GlobalScope.launch(Dispatchers.IO) { // in background thread
            homeViewModel.deleteHomeData()
            homeViewModel.deleteStudentData()
            val fcmToken = PrefsHelper.getValue(
                "fcm_token",
                "noTokenGenerated"
            )!!
            clearPref(this@MainActivity)
            PrefsHelper.putValue("fcm_token", fcmToken)
        }
        val activity = KinderLinkParent.currentActivity
        if (activity?.get() !is LoginActivity) {
            launchActivity(this, LoginActivity::class.java, null, true)
        }
    }

    /**
     * The action icon and the list icon are shown exclusively: making the action icon visible
     * hides the list icon.
     */
    fun showActionIcon(visibility: Int) {
        val ivActionIcon = findViewById<AppCompatImageView>(R.id.ivActionIcon)
        ivActionIcon.visibility = visibility
        if (ivActionIcon.visibility == View.VISIBLE) {
            showListIcon(View.GONE)
        }
    }

    /**
     * Keeps actionImage in step with the shown drawable, so onClick acts on the icon the user
     * actually sees.
     */
    fun setActionIconImage(drawable: Int) {
        findViewById<AppCompatImageView>(R.id.ivActionIcon).setImageResource(drawable)
        actionImage = drawable
    }

    fun showListIcon(visibility: Int) {
        findViewById<AppCompatImageView>(R.id.ivListIcon).visibility = visibility
    }

    private fun showCustomDatePicker() {
        launchActivity(this, CalendarActivity::class.java, null, false)
    }

    private fun setToolbarTitle(title: String) {
        toolbar.title = title
    }

    /**
     * With true, shows the drawer arrow animated to its back-arrow state, locks the drawer closed
     * and sends navigation taps to onBackPressed. With false, registers a fresh drawer toggle in
     * place of the one from the previous call, unlocks the drawer and animates the arrow back. A
     * toggle is built on every call but registered only in the false branch.
     */
    fun setBackButton(isShow: Boolean) {
        val drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)
        val toggle = ActionBarDrawerToggle(
            this, drawerLayout, toolbar,
            R.string.navigation_drawer_open, R.string.navigation_drawer_close
        )

        if (isShow) {
            toolbar.setNavigationIcon(drawerArrow)
            ObjectAnimator.ofFloat(drawerArrow, "progress", 1.0f).start()
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            toolbar.setNavigationOnClickListener {
                onBackPressed()
            }

        } else {
            supportActionBar?.setDisplayHomeAsUpEnabled(isShow)
            toggle.isDrawerIndicatorEnabled = !isShow
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
            toggle.syncState()
            backDrawerToggle?.let { drawerLayout.removeDrawerListener(it) }
            drawerLayout.addDrawerListener(toggle)
            backDrawerToggle = toggle
            ObjectAnimator.ofFloat(drawerArrow, "progress", 0.0f).start()
        }

    }

    private fun setNewMessageScreen() {
        addFragment(
            this,
            NewCommunicationFragment(),
            R.id.mainContainer,
            true,
            false,
            null
        )
    }

    /**
     * Reads the message count from the last loaded unread response.
     */
    fun getMsgCount(): Int = mUnreadData.messageUnreadCount

    /**
     * Returns the unread entry whose student id equals the saved studentId, or a new empty item
     * when there is none or no counts have loaded; with duplicate ids the last one wins.
     */
    fun getCurrentStudentCount(): StudentsUnreadCountItem {
        val studentsUnreadCountList = mUnreadData.studentsUnreadCount
        var studentsUnreadCount = StudentsUnreadCountItem()
        if (!studentsUnreadCountList.isNullOrEmpty()) {
            studentsUnreadCountList.forEach {
                val selectedStudentId =
                    getPref(this, "studentId", " ")
                if (selectedStudentId == it.studentId)
                    studentsUnreadCount = it
            }
        }
        return studentsUnreadCount
    }

    /**
     * For each drawer student, copies studentItemsTotal from the unread entry with the same id,
     * then redraws the list; students without an entry keep their previous count.
     */
    private fun setStudentsCounts() {
        listStudents.forEach { studentsItem ->
            val studentsUnreadCountList = mUnreadData.studentsUnreadCount
            if (!studentsUnreadCountList.isNullOrEmpty()) studentsUnreadCountList.forEach {
                val studentIdStudentItem = studentsItem?.studentDetail?.studentId
                if (studentIdStudentItem == it.studentId && studentsItem != null) {
                    studentsItem.notificationCount = it.studentItemsTotal
                }
            }
        }
        studentListAdapter.notifyDataSetChanged()
    }

    /**
     * Lowers the badge by one locally, ahead of the server refresh that listenUpdateCountEvents
     * requests right after calling this.
     */
    fun updatePhotosCount() {
        listBottomNav[photos].notificationCount -= 1
        bottomNavAdapter.notifyDataSetChanged()
    }

    fun updateReportsCount() {
        listBottomNav[reports].notificationCount -= 1
        bottomNavAdapter.notifyDataSetChanged()
    }

    /**
     * First link of a chain: states, then relations, then feeding types. Each next call starts
     * once the previous response arrives, whether or not it succeeded; successful non-empty lists
     * are stored through homeViewModel.
     */
    private fun apiCallGetStates() {

        val observer = homeApiViewModel.getStates(this)
        observer.observe(this) {
            if (it.success == true) {
                val mData = it.data
                if (mData != null && mData.isNotEmpty()) {
                    val list = mGson.fromJson(mData, Array<StateModel>::class.java)
                    if (list != null) homeViewModel.insertStates(list.toList())
                }
            }

            apiCallGetRelations()
        }
    }

    /**
     * On success clears the picture flag and reloads home data, which redraws the drawer avatar
     * through setProfileData.
     */
    private fun removeProfilePhoto() {
        val observer = homeApiViewModel.profileImageRemove(this)
        observer.observe(this) {
            if (it.success == true) {
                savePref(this, "profile_pic_available", false)
                apiCallGetHomeData()
            }
        }
    }

    private fun apiCallGetRelations() {

        val observer = homeApiViewModel.getRelations(this)
        observer.observe(this) {
            if (it.success == true) {
                val mData = it.data
                if (mData != null && mData.isNotEmpty()) {
                    val list = mGson.fromJson(mData, Array<RelationsModel>::class.java)
                    if (list != null) homeViewModel.insertRelations(list.toList())
                }
            }
            apiCallGetFeedingType()
        }
    }

    private fun apiCallGetFeedingType() {

        val observer = homeApiViewModel.getFeedingType(this)
        observer.observe(this) {
            if (it.success == true) {
                val mData = it.data
                if (mData != null && mData.isNotEmpty()) {
                    val list = mGson.fromJson(mData, Array<FeedingTypeModel>::class.java)
                    if (list != null) homeViewModel.insertFeedingType(list.toList())
                }
            }
        }
    }

    /**
     * Shows the progress dialog while the home view model reports a running call and mirrors that
     * into isCallRunning. A successful response saves the parent, user and school ids and stores
     * the home model, which setData's observer then shows. Schools and unread counts are requested
     * after every response, successful or not.
     */
    fun apiCallGetHomeData(canSyncData: Boolean = false) {
        // Show API CAll Running
        homeApiViewModel.getCallRunning().observe(this) { running ->
            running?.let {
                try {
                    isCallRunning = it.isRunning
                    showCustomDialog(this, it.isRunning)
                } catch (ignore: Exception) {
                }
            }
        }
        val observer = homeApiViewModel.getHomeData(
            this, 11,
            canSyncData
        )
        observer.observe(this) {
            if (it.success == true) {
                val mData = it.data
                if (mData != null && mData.isNotEmpty()) {

                    val homeDataModel = mGson.fromJson(mData, HomeDataModel::class.java)
                    savePref(this, "parentID", homeDataModel.parentId)
                    savePref(this, "userID", homeDataModel.userId)
                    savePref(
                        this,
                        "prefSchoolId",
                        homeDataModel.schoolId
                    )

                    // The nested sections are read from a JSONObject as strings, so each is kept
                    // on the model as its raw JSON text and parsed later by setData's helpers;
                    // parentFullName is also saved from Profile.FullName.
                    val jsonObject = JSONObject(mData)
                    if (jsonObject.has("Profile")) {
                        jsonObject.getString("Profile")?.let { profile ->
                            homeDataModel.profile = profile
                            PrefsHelper.putValue(
                                "parentFullName",
                                jsonObject.getJSONObject("Profile").getString("FullName")
                            )
                        }
                    }
                    if (jsonObject.has("FamilyWiseDetail")) {
                        jsonObject.getString("FamilyWiseDetail")?.let { familyWiseDetail ->
                            homeDataModel.familyWiseDetail = familyWiseDetail
                        }
                    }
                    if (jsonObject.has("Parent")) {
                        jsonObject.getString("Parent")?.let { parent ->
                            homeDataModel.parent = parent
                        }
                    }
                    if (jsonObject.has("ContactDetails")) {
                        jsonObject.getString("ContactDetails")?.let { contactDetails ->
                            homeDataModel.contactDetails = contactDetails
                        }
                    }
                    if (jsonObject.has("BalanceInformation")) {
                        jsonObject.getString("BalanceInformation")?.let { balanceInformation ->
                            homeDataModel.balanceInformation = balanceInformation
                        }
                    }
                    homeViewModel.insertHomeData(homeDataModel)
                }
            }
            apiGetSchool()
            apiGetUnReadCount()
        }

    }

    /**
     * Stores photos data only when the response has a SourceData section, which is kept on the
     * model as its raw JSON text.
     */
    fun apiCallGetMedia() {
        try {
            val observer = photosApisViewModel.getPhotos()
            observer.observe(this) {
                if (it?.success == true) {
                    val mData = it.data

                    val photosDataModel = mGson.fromJson(mData, PhotosDataModel::class.java)
                    val jsonObject = JSONObject(mData)

                    if (jsonObject.has("SourceData")) {
                        jsonObject.getString("SourceData")?.let { sourceData ->
                            photosDataModel.sourceData = sourceData
                        }
                        if (photosDataModel != null) photoViewModel.insertPhotosData(photosDataModel)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Any logout response, successful or not, leads to doLogout.
     */
    private fun apiCallLogout() {
        homeApiViewModel.getCallRunning().observe(this) {
            it?.let { running ->
                isCallRunning = running.isRunning
                showCustomDialog(this, running.isRunning)
            }
        }
        homeApiViewModel.logout(this).observe(this) {
            doLogout()
        }
    }

    /**
     * Saves the school list three ways: schoolsList for lookups, schools for the switch dialog and
     * the schools pref for getSchoolFromId. The switch entry shows only with more than one school.
     * apiCallGetStates starts right away, without waiting for this response.
     */
    private fun apiGetSchool() {
        val observer = homeApiViewModel.getSchool(this)
        observer.observe(this) {
            if (it?.success == true) {
                val dataString = it.data
                schoolsList =
                    mGson.fromJson(dataString, Array<SwitchSchoolResponse>::class.java)
                schools = it.data.toString()
                val selectedSchoolId = getPref(this, "SchoolId", "")

                schoolsList?.let { list ->

                    for (model in list) {
                        if (model.schoolId == selectedSchoolId) {
                            Log.d("TAG:: ", "apiGetSchool: ${model.schoolId}")
                            savePref(
                                this@MainActivity,
                                "SchoolId",
                                model.schoolId
                            )
                        }
                    }
                }

                savePref(
                    this,
                    "schools",
                    dataString
                )
                val tvSwitch = findViewById<AppCompatTextView>(R.id.tvSwitch)
                if (schoolsList?.isNotEmpty() == true) {
                    schoolsList?.let { list ->
                        tvSwitch.visibility = if (list.size > 1) {
                            View.VISIBLE
                        } else {
                            View.GONE
                        }
                    }

                } else {
                    tvSwitch.visibility = View.GONE
                }
            }
        }
        apiCallGetStates()
    }

    /**
     * Resets the stored student position to 0 before the request. On success it goes home, empties
     * the student list and resets hasStudentDataSet so the next home data rebuilds it, saves the
     * returned token, sets the sync icon and clicks it 300 ms later, which runs the sync branch of
     * onClick.
     */
    fun apiSwitchSchool(schoolId: String) {
        closeDrawer()
        val student = StudentModel()
        student.studentPos = 0
        homeViewModel.insertStudentData(student)

        homeApiViewModel.switchSchool(this, schoolId)
            .observe(this) {
                if (it?.success == true) {
                    navigateHome()
                    listStudents.clear()
                    studentListAdapter.notifyDataSetChanged()
                    hasStudentDataSet = false
                    savePref(this, "token", it.data)
                    setActionIconImage(R.drawable.ic_sync)
                    Handler().postDelayed({
                        findViewById<AppCompatImageView>(R.id.ivActionIcon).performClick()
                    }, 300)
                }
            }
    }

    /**
     * Offers the menu with a remove option only when profile_pic_available is true; the chosen
     * item arrives in onSheetItemSelected.
     */
    fun imgEditClick() {

        val imageEditRes = when (PrefsHelper.getValue(
            "profile_pic_available",
            false
        )) {
            false -> R.menu.menu_profile_photo_sheet_no_remove
            true -> R.menu.menu_profile_photo_sheet
        }

        BottomSheetMenuDialogFragment.Builder(this)
            .setSheet(imageEditRes)
            .setTitle("")
            .setListener(this)
            .show(supportFragmentManager)
    }

    /**
     * Camera and gallery hand off to EasyImage with 1000 as its int argument, and the picked image
     * comes back through onActivityResult; remove calls the server directly.
     */
    override fun onSheetItemSelected(
        bottomSheet: BottomSheetMenuDialogFragment,
        item: MenuItem?,
        `object`: Any?
    ) {

        when (item?.itemId) {
            R.id.menuCamera -> {
                EasyImage.openCameraForImage(
                    this,
                    1000
                )
            }
            R.id.menuGallery -> {
                EasyImage.openGallery(
                    this,
                    1000
                )
            }
            R.id.menuRemove -> {
                removeProfilePhoto()
            }
        }
    }

    override fun onSheetShown(bottomSheet: BottomSheetMenuDialogFragment, `object`: Any?) {

    }

    override fun onSheetDismissed(
        bottomSheet: BottomSheetMenuDialogFragment,
        `object`: Any?,
        dismissEvent: Int
    ) {
    }

    /**
     * Ignores a file that does not exist; otherwise shows it in the drawer avatar and uploads it
     * at once.
     */
    fun showImage(mFile: File) {
        if (mFile.exists()) {
            imageFile = mFile
            loadSelectedImageFromCameraGalleryCircle(
                this,
                findViewById<ShapeableImageView>(R.id.ivProfile), imageFile!!
            )
            apiCallSubmitEditImage()
        }
    }

    /**
     * Uploads the image as base64 under a name of image_ plus the current epoch milliseconds and
     * .jpeg, for parentdata's profile id; a blank encoding skips the upload. On success the
     * returned media id is kept, the picture flag is set and home data is reloaded.
     */
    private fun apiCallSubmitEditImage() {

        if (imageFile != null) {

            val fileName = "image_${LocalDateTime.now().toDate().time}.jpeg"
            val data = Utils.getBase64Media(imageFile!!)
            Logger.e("Filedata==>  $data")
            if (data.isNotBlank()) {
                profileApisViewModel.postEditImage(
                    "${parentdata.profileId}", fileName, data,
                    "4"
                )
                    .observe(this) {
                        if (it.success == true) {
                            mediaIDProfileUpdate = Gson().fromJson(it.data, MediaModel::class.java).MediaId
                            savePref(this, "profile_pic_available", true)
                            apiCallGetHomeData()
                        }
                    }
            }
        }
    }

    /**
     * Copies the media, report, message and permission unread counts onto tabs 1, 4, 3 and 2,
     * updates the drawer students' counts and publishes the per-student counts as JSON. When a
     * permissions or communication detail screen is on top, its refresh events are published as
     * well.
     */
    fun apiGetUnReadCount() {

        val observer = homeApiViewModel.getGetAllUnReadCount(this)
        observer.observe(this) {
            if (it.success == true) {
                val data = it.data
                mUnreadData = mGson.fromJson(data, NotificationCountsResponse::class.java)
                listBottomNav[photos].notificationCount = mUnreadData.mediaUnreadCount
                listBottomNav[reports].notificationCount = mUnreadData.reportUnreadCount
                listBottomNav[messages].notificationCount = mUnreadData.messageUnreadCount
                listBottomNav[profile].notificationCount = mUnreadData.permissionsUnreadCount
                bottomNavAdapter.notifyDataSetChanged()
                setStudentsCounts()

                Bus.publish(
                    Event.UpdateReportsNotificationCount(
                        mGson.toJson(
                            mUnreadData.studentsUnreadCount
                        )
                    )
                )

                when (currentFragment(this)) {
                    "com.syvobex.kinderparents.fragment.PermissionsFragment" -> {
                        Bus.publish(Event.RefreshPermissionCount(" "))
                        Bus.publish(Event.RefreshProfileCount(" "))
                    }
                    "com.syvobex.kinderparents.fragment.CommunicationDetailFragment" -> {
                        Bus.publish(Event.RefreshCommunicationMsgList(" "))
                        Bus.publish(Event.RefreshCommunicationCount(" "))
                    }
                }
            }
        }
    }

    /**
     * On RefreshPhotoCount, lowers the photos badge immediately and then reloads every count from
     * the server.
     */
    private fun listenUpdateCountEvents() {
        disposableData =
            com.syvobex.kinderparents.eventbus.Bus.listen(Event.RefreshPhotoCount::class.java)
                .subscribe { showPhotosNotificationAgain ->
                    val photoNotificationModel = showPhotosNotificationAgain.data

                    updatePhotosCount()
                    apiGetUnReadCount()

                }
    }
}
