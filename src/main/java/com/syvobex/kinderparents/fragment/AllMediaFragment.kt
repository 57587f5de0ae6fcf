/*
 * Shows one year of media as tabs in a ViewPager with a TabLayout: an "All" tab, then one
 * GridPhotosFragment per month. The year is changed from a menu action that opens a year dialog,
 * or by a photo-notification click event, and each change rebuilds the tabs. Three event-bus
 * subscriptions are held in disposables and disposed in onDestroyView. They re-open the
 * notification dialog, refresh the selected tab, and jump to a notification's month. Fetching
 * notifications depends on a preference, on isShowingNotification and on the shared
 * MainActivity.isNotificationCallRunning flag, which the finishing and failing paths reset to
 * false.
 */
package com.syvobex.kinderparents.fragment

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager

import com.syvobex.kinderparents.R
import com.syvobex.kinderparents.activity.MainActivity
import com.syvobex.kinderparents.adapter.MonthTabAdapter
import com.syvobex.kinderparents.eventbus.Bus
import com.syvobex.kinderparents.eventbus.Event
import com.syvobex.kinderparents.extension.currentFragment
import com.syvobex.kinderparents.extension.getPref
import com.syvobex.kinderparents.extension.removePref
import com.syvobex.kinderparents.extension.showCustomDialog
import com.syvobex.kinderparents.helper.DialogBuilder
import com.syvobex.kinderparents.helper.Logger
import com.syvobex.kinderparents.listener.DialogBntClickListener
import com.syvobex.kinderparents.utils.Utils
import com.syvobex.kinderparents.viewmodel.PhotosApisViewModel

import io.reactivex.disposables.Disposable

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import kotlinx.android.synthetic.main.fragment_report.*

import org.json.JSONObject

class AllMediaFragment : Fragment() {
    /**
     * The year whose tabs are built; onCreate replaces the default with Utils.currentYear, and
     * onPrepareOptionsMenu shows it as the menu title.
     */
    var selectedYear: Int = 2020
    /**
     * Each disposable holds one bus subscription from onViewCreated, so it can be disposed with
     * the view.
     */
    private var disposableData: Disposable? = null
    private var disposableData1: Disposable? = null
    private var disposableData2: Disposable? = null
    lateinit var monthTabAdapter: MonthTabAdapter
    private val monthNames = arrayOf(
        "January", "February", "March", "April",
        "May", "June", "July", "August", "September",
        "October", "November", "December",
    )

    lateinit var photosApisViewModel: PhotosApisViewModel
    /**
     * Stops a second notification fetch or dialog while one is in progress; the listeners and
     * dismiss paths clear it.
     */
    private var isShowingNotification = false
    fun setShowingNotification(showingNotification: Boolean) {
        isShowingNotification = showingNotification
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        selectedYear = Utils.currentYear
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // The subscriptions touch tabLayout and monthTabAdapter, so they must end with the view.
        // onViewCreated subscribes again, so without this, handlers would pile up and fire on a
        // dead view.
        if (disposableData != null && disposableData?.isDisposed!!.not())
            disposableData?.dispose()
        if (disposableData1 != null && disposableData1?.isDisposed!!.not())
            disposableData1?.dispose()
        if (disposableData2 != null && disposableData2?.isDisposed!!.not())
            disposableData2?.dispose()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_report, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The ViewModel must be assigned before observingAPI and checkNotification use it. The
        // tabs are built before the listeners, and the notification check runs last.
        photosApisViewModel = ViewModelProvider(this).get(PhotosApisViewModel::class.java)
        init()
        listenPhotoEvents()
        listenRefreshPhotoEvents()
        listenOnPhotoNotificationClick()
        observingAPI()
        checkNotification(false)
    }

    private fun init() {
        createTab()

        // Calculate the index of the last tab
        val lastTabIndex = tabLayout.tabCount - 1

        // Select the last tab
        tabLayout.getTabAt(lastTabIndex)?.let {
            it.select()
        }
    }

    private fun createTab() {
        // A new adapter is made on each call, so resetTab replaces every old page fragment instead
        // of adding to them.
        monthTabAdapter = MonthTabAdapter(childFragmentManager)
        var monthTo = 12

        // monthTo is an exclusive bound. For the current or a later year, Utils.currentMonth of 2
        // gives months 0 to 2, January to March. Past years get all twelve months.
        if (selectedYear >= Utils.currentYear) {
            monthTo = Utils.currentMonth + 1
        }

        // The "All" page uses month -1 and sits at index 0, so month m is always at tab index m +
        // 1.
        monthTabAdapter.addFragment(
            GridPhotosFragment.newInstance(
                selectedYear,
                -1
            ), "All - ${selectedYear}" // Add the "All" tab first
        )

        for (month in 0 until monthTo) {
            monthTabAdapter.addFragment(
                GridPhotosFragment.newInstance(
                    selectedYear,
                    month
                ), theMonth(month)
            )
        }

        viewPager.adapter = monthTabAdapter
        tabLayout.setupWithViewPager(viewPager)
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

        })
    }

    /**
     * tabIndex -1 means no target tab. Otherwise tabIndex is a month number plus one, and the
     * photo is passed to that grid before its tab is selected.
     */
    private fun resetTab(tabIndex: Int = -1, selectedPhoto: String? = null) {
        createTab()
        if (tabIndex != -1) {
            var allPhotosFragment: GridPhotosFragment = monthTabAdapter.getItem(tabIndex) as GridPhotosFragment
            allPhotosFragment.setSelectedPhoto(selectedPhoto)
            tabLayout.getTabAt(tabIndex)?.let {
                it.select()
            }
        } else {
            // With no target, the current year opens on its latest month, and a past year opens on
            // January at index 1.
            if (selectedYear >= Utils.currentYear) {
                tabLayout.getTabAt(tabLayout.tabCount - 1)?.let {
                    it.select()
                }
            } else {
                // Select the second tab (Index 1)
                tabLayout.getTabAt(1)?.let {
                    it.select()
                }
            }
        }

    }

    private fun showOkCancelYearAlertDialog(
        titleColor: Int = R.color.title_blue,
        posBtnColor: Int = R.color.btn_green, btnCancelColor: Int = R.color.title_red
    ) {
        val activity = this.activity as AppCompatActivity
        DialogBuilder(activity)
            .setCustomNegativePositiveBtn(R.string.btn_save, R.string.btn_cancel,
                object : DialogBntClickListener {
                    // data is the year picked in the dialog, parsed with toInt. Tabs are rebuilt
                    // only when the year changes, but the menu is always invalidated so the year
                    // label is redrawn.
                    override fun onSubmitClicked(data: String, dialog: AlertDialog) {
                        val previousYear = selectedYear
                        selectedYear = data.toInt()
                        if (previousYear != selectedYear) {
                            resetTab()
                        }
                        this@AllMediaFragment.activity?.let {
                            it.invalidateOptionsMenu();
                        }
                        dialog.dismiss()
                    }

                    override fun onCancelClicked(data: String, dialog: AlertDialog) {
                        super.onCancelClicked(data, dialog)
                        dialog.dismiss()
                    }

                }).setTitleColor(titleColor).setPosBtnColor(posBtnColor)
            .setBtnCancelColor(btnCancelColor)
            .setCancellable(false).createCustomYearSelectionAlert(
                selectedYear
            ).show()
    }

    /**
     * month is a zero-based index from 0 to 11 into monthNames.
     */
    private fun theMonth(month: Int): String {
        return monthNames[(month)]
    }

    override fun onResume() {
        super.onResume()
        if (isAdded && activity != null) {
            (activity as MainActivity).showActionIcon(8)
            // The menu is enabled only while resumed and turned off in onPause, so the year action
            // appears only while this fragment is in front.
            setHasOptionsMenu(true)
        }
    }

    override fun onPause() {
        super.onPause()
        if (isAdded && activity != null) {
            setHasOptionsMenu(false)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_photo, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.menuYear -> {
                showOkCancelYearAlertDialog()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        val menuItem = menu.findItem(R.id.menuYear)
        val actionView = menuItem.actionView as FrameLayout
        val btnTitle = actionView.findViewById<TextView>(R.id.btn_title)
        btnTitle.text = "$selectedYear"
        // The custom action view takes the click itself, so it forwards to onOptionsItemSelected
        // to open the year dialog.
        actionView.setOnClickListener {
            onOptionsItemSelected(menuItem)
        }
        menuItem.title = "$selectedYear"
        super.onPrepareOptionsMenu(menu)
    }

    private fun listenPhotoEvents() {
        disposableData = Bus.listen(Event.ShowPhotosNotificationAgain::class.java).subscribe {
            val status = it.data
            Logger.e("on photo clicked event==>" + status + " & isShowingNotification ==> " + isShowingNotification + " & MainActivity.isNotificationCallRunning ==> " + MainActivity.isNotificationCallRunning)
            // Both flags are checked so a repeated event cannot start a second fetch. The local
            // flag is set before the call so more events are ignored until a reset.
            if (!isShowingNotification && !MainActivity.isNotificationCallRunning) {
                isShowingNotification = true
                checkNotification(true)
            }
        }
    }

    fun checkNotification(refresh: Boolean) {
        // The preference defaults to false. The shared flag is set before the request so other
        // screens can see that a call is running.
        if (getPref("showPhotosNotifications", false)) {
            MainActivity.isNotificationCallRunning = true
            apiCallGetPhotosNotification(refresh)
        }
    }

    private fun showNotifications(result: String) {
        // The stored studentMediaID preference is removed on every call, even when nothing is
        // shown.
        removePref("studentMediaID")
        // "[]" is an empty JSON array, meaning there are no notifications. A hidden or detached
        // fragment also clears both flags and returns.
        if (!isAdded || !isVisible || activity == null || result == "[]") {
            isShowingNotification = false
            setNotification(false)
            return
        }

        // The dialog opens only when MainActivity reports this fragment as current.
        if (currentFragment(activity as MainActivity) != AllMediaFragment::class.qualifiedName) {
            isShowingNotification = false
            setNotification(false)
            return
        }

        val activity = requireActivity() as AppCompatActivity
        DialogBuilder(activity)
            .setData(result)
            .setCustomPositiveBtn(R.string.btn_ok, object : DialogBntClickListener {
                override fun onSubmitClicked(s: String, dialog: AlertDialog) {
                    super.onSubmitClicked(s, dialog)

                }

                override fun onCancelClicked(data: String, dialog: AlertDialog) {
                    isShowingNotification = false
                    setNotification(false)
                    dialog.dismiss()
                }

            }).setCancellable(false).createPhotosNotificationDialog().apply {
                // A row tap dismisses without onCancelClicked, so the guards are cleared on any dismiss.
                setOnDismissListener { isShowingNotification = false; setNotification(false) }
            }.show()
    }

    private fun observingAPI() {
        // callRunning controls the progress dialog for the ViewModel's requests.
        photosApisViewModel.callRunning.observe(viewLifecycleOwner) {
            if (it != null) {
                showCustomDialog(it.isRunning)
            }
        }
    }

    private fun apiCallGetPhotosNotification(refresh: Boolean) {
        // The fragment lifecycle is the owner here. On success, the reply is parsed as JSON and
        // its "SourceData" string is shown only if this fragment is still current; every other
        // outcome clears both flags.
        photosApisViewModel.getPhotosNotifications(19, refresh).observe(this) {
            if (it.success == true) {
                showCustomDialog(false)
                val jsonObject = JSONObject(it.data)
                if (jsonObject.has("SourceData")) {
                    val sourceData = jsonObject.getString("SourceData")
                    if (sourceData != null) {
                        if (isAdded && activity != null && currentFragment(activity as MainActivity) == AllMediaFragment::class.qualifiedName) {
                            showNotifications(sourceData)
                            return@observe
                        }
                        isShowingNotification = false
                        setNotification(false)
                    } else {
                        isShowingNotification = false
                        setNotification(false)
                    }
                } else {
                    isShowingNotification = false
                    setNotification(false)
                }
            } else {
                // On failure, both flags are cleared and the progress dialog is hidden so a later
                // event can try again.
                setNotification(false)
                isShowingNotification = false
                showCustomDialog(false)
            }
        }
    }

    private fun setNotification(notification: Boolean) {
        // This changes only the shared static flag; callers reset isShowingNotification
        // separately.
        MainActivity.isNotificationCallRunning = notification
    }

    private fun listenRefreshPhotoEvents() {
        disposableData1 = Bus.listen(Event.RefreshPhoto::class.java)
            .subscribe { refreshPhoto: Event.RefreshPhoto ->
                Logger.v("RefreshPhoto Listener")
                val date = refreshPhoto.data
                // Only the grid on the selected tab reloads, with refresh set to true.
                val monthPosition = tabLayout.selectedTabPosition
                monthTabAdapter.getItem(monthPosition)?.let {
                    val gridPhotosFragment = it as GridPhotosFragment
                    gridPhotosFragment.apiCallGetMedia(true)
                }

            }
    }

    private fun listenOnPhotoNotificationClick() {
        disposableData2 = Bus.listen(Event.OnPhotoNotificationClick::class.java)
            .subscribe { notificationClickListener: Event.OnPhotoNotificationClick ->
                val notificationId = notificationClickListener.data
                val dateTime = notificationClickListener.date
                if (dateTime!=null && !dateTime.isBlank()){
                    // For example, "2021-03-15T10:00:00" gives YEAR 2021 and MONTH 2, since
                    // Calendar months start at zero. Adding one gives tab index 3, which is March
                    // after the "All" tab.
                    val inputFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
                    val parsedDate = inputFormat.parse(dateTime)
                    val calendar: Calendar = Calendar.getInstance()
                    calendar.time = parsedDate
                    selectedYear = calendar.get(Calendar.YEAR)
                    resetTab(calendar.get(Calendar.MONTH) + 1, notificationId)
                    this@AllMediaFragment.activity?.invalidateOptionsMenu()
                    // The media is marked as seen only when the event has a non-blank id.
                    if(notificationId!=null && !notificationId.isBlank())
                        updateMediaSeen(listOf(notificationId))
                }
            }
    }

    private fun updateMediaSeen(mediaId: List<String>) {
        // The progress dialog is hidden whatever the result. On success, and only while attached,
        // RefreshPhotoCount is published so listeners can update their counts.
        photosApisViewModel.updateMediaSeen(mediaId, 20).observe(this) {
            showCustomDialog(false)
            if (it.success == true && isAdded && activity != null) {
                Bus.publish(Event.RefreshPhotoCount(""))
            }
        }
    }

    companion object {

    }
}
