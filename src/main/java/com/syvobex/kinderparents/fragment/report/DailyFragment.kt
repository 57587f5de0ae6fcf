/*
 * Shows one child's daily reports for a day, one page per report when the day holds several, and
 * writes fetched reports back through DailyTaleViewModel. Reports come either as JSON stored in
 * rows read through DailyTaleViewModel or from ReportsApisViewModel calls. Both paths parse that
 * JSON into dailyTaleData, and setData draws the entry at selectedPos by calling one section
 * method per card. The prev and next arrows move selectedPos through dailyTaleData, while a date
 * chosen on the event bus swaps in the stored reports for that day or falls back to a network
 * fetch. The list of days that have reports is refetched once per calendar day or after an hour,
 * with the last fetch day and time kept in preferences under keys built from the student id.
 */
package com.syvobex.kinderparents.fragment.report

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar
import com.google.android.material.imageview.ShapeableImageView
import com.google.gson.Gson
import com.syvobex.kinderparents.R
import com.syvobex.kinderparents.activity.CalendarActivity
import com.syvobex.kinderparents.activity.MainActivity
import com.syvobex.kinderparents.adapter.DailyMyActivityAdapter
import com.syvobex.kinderparents.adapter.DiaperChangesAdapter
import com.syvobex.kinderparents.adapter.ItemNeededAdapter
import com.syvobex.kinderparents.adapter.NapTimeAdapter
import com.syvobex.kinderparents.eventbus.Bus
import com.syvobex.kinderparents.eventbus.Event
import com.syvobex.kinderparents.extension.currentFragment
import com.syvobex.kinderparents.extension.getCurrentDate
import com.syvobex.kinderparents.extension.getPref
import com.syvobex.kinderparents.extension.savePref
import com.syvobex.kinderparents.extension.loadImageFromURL
import com.syvobex.kinderparents.extension.loadLocalImage
import com.syvobex.kinderparents.extension.setDate
import com.syvobex.kinderparents.helper.Logger
import com.syvobex.kinderparents.helper.PrefsHelper
import com.syvobex.kinderparents.localstorage.viewmodel.DailyTaleViewModel
import com.syvobex.kinderparents.model.report.daily.DailyTaleDateResponseModel
import com.syvobex.kinderparents.model.report.daily.DailyTaleResponseModel
import com.syvobex.kinderparents.model.report.daily.FeedingsItem
import com.syvobex.kinderparents.model.report.daily.LocalDailyTaleDataModel
import com.syvobex.kinderparents.model.report.daily.MealsItem
import com.syvobex.kinderparents.utils.Utils
import com.syvobex.kinderparents.viewmodel.ReportsApisViewModel
import io.reactivex.disposables.Disposable
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Must be hosted by MainActivity, since onResume and every toolbar-title update cast activity to
 * it. The bus subscription lives from onCreate to onDestroy, while the view model fields and stuId
 * are only set once a view exists.
 */
class DailyFragment : Fragment() {
    /**
     * Created in init from this fragment's ViewModelProvider; used for the network requests for
     * reports and for the list of days that have reports, and its callRunning drives the progress
     * bar.
     */
    lateinit var reportsApisViewModel: ReportsApisViewModel
    /**
     * Created in init; reads the stored tale rows for the cached display path and receives the
     * rows built from fetched responses.
     */
    lateinit var dailyTaleViewModel: DailyTaleViewModel
    /**
     * Bus subscription for date-select events, made in onCreate and disposed in onDestroy.
     */
    private lateinit var dateDisposableData: Disposable
    /**
     * Index into dailyTaleData of the report on screen, reset to 0 whenever a new list is loaded.
     * With three reports it ranges from 0 to 2, and the page label reads selectedPos + 1 over the
     * size, so index 1 shows 2/3.
     */
    private var selectedPos = 0
    /**
     * Day whose reports apiCallGetDailyTales requests. It starts as today in yyyy-M-d form and is
     * replaced by a bus-selected date or by the date of the latest stored row that is not both
     * completed and synced.
     */
    var selectedDate = getCurrentDate("yyyy-M-d")
        private set
    /**
     * Reports of the current day in page order, replaced as a whole on each parse. Elements are
     * nullable in type, but every section method dereferences the element with !!, so each one
     * must be non-null when drawn.
     */
    private var dailyTaleData = ArrayList<DailyTaleResponseModel?>()
    /**
     * Student id read from preferences by displayDailyTaleDetails; null until then. That method
     * runs only after init has created the view models, so the stuId guard in the date listener
     * also keeps early events away from dailyTaleViewModel.
     */
    private var stuId: String? = null
    /**
     * Mirrors the latest isRunning value from callRunning.
     */
    private var isCallRunning = false
    /**
     * LiveData last observed for a bus-selected date, kept so that its observers can be removed
     * before a new date is watched.
     */
    private var dateLiveData: LiveData<*>? = null

    /* This method will execute on first time fragment create*/
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Subscribing here rather than in view setup gives one subscription per fragment instance,
        // matching the single dispose in onDestroy.
        listenDateChange()
    }

    /* This method will execute on first time view create*/
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_daily, container, false)
    }

    /* This method will execute on first time view regenerate*/
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // init needs a view because it looks up widgets with requireView and observes with
        // viewLifecycleOwner.
        init()
    }

    /* This method will execute on resume*/
    override fun onResume() {
        super.onResume()
        // Guarded by isAdded and a non-null activity; the cast still requires the host to be
        // MainActivity.
        if (isAdded && activity != null) {
            (activity as MainActivity).showActionIcon(View.VISIBLE)
        }
    }

    /* This method will execute on first time fragment destroy*/
    override fun onDestroy() {
        super.onDestroy()
        // dateDisposableData is always assigned in onCreate, so it is initialized here; the check
        // only skips a second dispose.
        if (!dateDisposableData.isDisposed) {
            dateDisposableData.dispose()
        }
    }

    /* This method will call refresh Daily fragment data */
    fun refresh(isAPICall: Boolean) {
        // Redraws from the latest stored tale through displayDailyTaleDetails, which may also
        // start the day-list and report fetches.
        displayDailyTaleDetails()
    }

    /* This method will initialize the variable and viewModel class object and also observe LiveData*/
    private fun init() {
        // Resets the calendar selection held on CalendarActivity to now each time the view is set
        // up.
        CalendarActivity.selectedCalendarDate = Calendar.getInstance()
        // Both view models must exist before observeProgressBar and displayDailyTaleDetails run,
        // since both use them.
        reportsApisViewModel = ViewModelProvider(this)[ReportsApisViewModel::class.java]
        dailyTaleViewModel = ViewModelProvider(this)[DailyTaleViewModel::class.java]
        observeProgressBar()
        selectedPos = 0
        requireView().findViewById<AppCompatImageView>(R.id.imgArrowNext).setOnClickListener {
            // Moves one page forward only when a later report exists; with 3 reports, a tap at
            // index 2 leaves selectedPos at 2. showArrow still runs afterwards to refresh both
            // arrows.
            if (selectedPos < dailyTaleData.size - 1) {
                selectedPos = selectedPos + 1
                setData(dailyTaleData, selectedPos)
            }
            showArrow()
        }
        requireView().findViewById<AppCompatImageView>(R.id.imgArrowPrev).setOnClickListener {
            // Moves back only from above index 0, so selectedPos never goes negative.
            if (selectedPos > 0) {
                selectedPos = selectedPos - 1
                setData(dailyTaleData, selectedPos)
            }
            showArrow()
        }
        // Draws the latest stored report and may start fetches, so it comes last, after the view
        // models and arrow listeners are ready.
        displayDailyTaleDetails()
    }

    /* This method will call to get daily report data*/
    private fun displayDailyTaleDetails() {
        // The student id is read again on each call, so a refresh picks up a changed stored id.
        stuId = PrefsHelper.getValue("studentId", "")
        stuId?.let {
            // Observes the most recent stored tale row for this student. That row's completed and
            // synced flags decide between drawing it and fetching it again.
            dailyTaleViewModel.getLastDailyTaleData(it, 1)
                .observe(viewLifecycleOwner) { data ->
                    if (!data.isNullOrEmpty()) {
                        // A row that is both completed and synced is drawn from its stored JSON
                        // without a network call.
                        if (data[0].isCompleted() && data[0].isSynced()) {
                            requireView().findViewById<ProgressBar>(R.id.pbDailyTale).visibility =
                                View.GONE
                            // The stored text is a JSON array of reports; Gson turns it into an
                            // array that becomes the new dailyTaleData, with paging reset to the
                            // first report.
                            val models =
                                Gson().fromJson(
                                    data[0].getDailyTaleData(),
                                    Array<DailyTaleResponseModel>::class.java
                                )
                            dailyTaleData = ArrayList(models.toMutableList())
                            selectedPos = 0
                            setData(dailyTaleData, selectedPos)
                            // The page strip appears only for two or more reports, for example 1/3
                            // for the first of three.
                            if (dailyTaleData.size > 1) {
                                requireView().findViewById<RelativeLayout>(R.id.rlPage).visibility =
                                    View.VISIBLE
                                requireView().findViewById<AppCompatTextView>(R.id.tvPage).text =
                                    "${selectedPos + 1}/${dailyTaleData.size}"
                            } else {
                                requireView().findViewById<RelativeLayout>(R.id.rlPage).visibility =
                                    View.GONE
                            }
                            // showArrow runs after selectedPos is reset, so the prev arrow is
                            // hidden on the first page.
                            showArrow()
                            // An empty stored array shows tvNoReports, and setData has already
                            // hidden every section in that case.
                            if (dailyTaleData.isEmpty()) {
                                requireView().findViewById<AppCompatTextView>(R.id.tvNoReports).visibility =
                                    View.VISIBLE
                            } else {
                                requireView().findViewById<AppCompatTextView>(R.id.tvNoReports).visibility =
                                    View.GONE
                            }

                            // The day list is refetched when the day stored under the student id
                            // key differs from today. apiCallGetDailyTalesDate stores today there
                            // in yyyy-MM-dd, so this path asks at most once per day. With nothing
                            // stored, the row's own date is compared instead, so a row dated today
                            // skips this fetch.
                            if (getPref(stuId!!, data[0].getDailyTaleDate()) !=
                                getCurrentDate("yyyy-MM-dd")
                            ) {
                                apiCallGetDailyTalesDate()
                            }
                        } else {
                            // A row that is not both completed and synced makes its date the
                            // selected day and reloads it from the network with isAPICall false,
                            // so the response goes through updateDailyTaleData for that date.
                            selectedDate = data[0].getDailyTaleDate()
                            apiCallGetDailyTales(false)
                        }
                        // The title is set only while one of the four report fragments is current,
                        // so a late response does not retitle another screen.
                        if (currentFragment() == "com.syvobex.kinderparents.fragment.report.ReportFragment" ||
                            currentFragment() == "com.syvobex.kinderparents.fragment.report.DailyFragment" ||
                            currentFragment() == "com.syvobex.kinderparents.fragment.report.BooBooGramFragment" ||
                            currentFragment() == "com.syvobex.kinderparents.fragment.report.ObservationFragment"
                        ) {
                            (getString(
                                R.string.title_reports,
                                getPref("kidName", " ")
                            )).also {
                                if (isAdded && activity != null) {
                                    (activity as MainActivity).setToolBarTitle(it)
                                }
                            }
                        }
                        // The last fetch time defaults to now, so with nothing stored the
                        // difference is about 0 and no refetch happens.
                        val updateTime =
                            getPref("${stuId!!}UpdateTime", Calendar.getInstance().timeInMillis)
                        val currentTm = Calendar.getInstance().timeInMillis
                        // 1000 * 60 * 60 is 3,600,000 ms; a stored time 90 minutes old gives
                        // 5,400,000 ms, which is larger and starts the day-list fetch.
                        if (currentTm - updateTime > 1000 * 60 * 60) {
                            // 1 hour difference
                            apiCallGetDailyTalesDate()
                        }
                    } else {
                        // With no stored row at all, the day list is fetched and the empty state
                        // shows.
                        apiCallGetDailyTalesDate()
                        requireView().findViewById<AppCompatTextView>(R.id.tvNoReports).visibility =
                            View.VISIBLE
                    }
                }
        }
    }

    /* This method will show or hide arrow*/
    private fun showArrow() {
        // Each arrow is null-checked before use. With one report both arrows hide; with three,
        // index 0 hides only prev and index 2 hides only next.
        if (requireView().findViewById<AppCompatImageView>(R.id.imgArrowPrev) != null) {
            if (selectedPos == 0) {
                requireView().findViewById<AppCompatImageView>(R.id.imgArrowPrev).visibility =
                    View.GONE
            } else {
                requireView().findViewById<AppCompatImageView>(R.id.imgArrowPrev).visibility =
                    View.VISIBLE
            }
        }
        if (requireView().findViewById<AppCompatImageView>(R.id.imgArrowNext) != null) {
            if (selectedPos == dailyTaleData.size - 1) {
                requireView().findViewById<AppCompatImageView>(R.id.imgArrowNext).visibility =
                    View.GONE
            } else {
                requireView().findViewById<AppCompatImageView>(R.id.imgArrowNext).visibility =
                    View.VISIBLE
            }
        }
    }

    /* This method will listen date change*/
    private fun listenDateChange() {
        // Each date-select event updates selectedDate and, once stuId is known, moves the
        // observation over to the stored tale for that day.
        dateDisposableData =
            Bus.listen(Event.EventOnDateSelect::class.java).subscribe {
                // selectedDate changes even while stuId is still null, so a later
                // apiCallGetDailyTales requests the chosen day.
                selectedDate = it.selectedDate
                Logger.e("selectedDate==>$selectedDate")
                stuId?.let {
                    // Removing the previous date's observers stops an older day's LiveData from
                    // redrawing over the newly chosen one.
                    dateLiveData?.removeObservers(this)
                    // The chosen date is normalized to yyyy-MM-dd through Utils.formatDate before
                    // the lookup. The observer is tied to the fragment's lifecycle rather than the
                    // view's.
                    dailyTaleViewModel.getDailyTaleDataForDate(
                        Utils.formatDate(
                            "yyyy-MM-dd",
                            selectedDate,
                            "yyyy-MM-dd"
                        ), it, false
                    ).also { liveData -> dateLiveData = liveData }.observe(this) { data ->
                        if (!data?.getDailyTaleData().isNullOrEmpty()) {
                            // A stored row with non-empty JSON is drawn directly; the progress bar
                            // is hidden because no request is needed.
                            requireView().findViewById<ProgressBar>(R.id.pbDailyTale).visibility =
                                View.GONE
                            val models =
                                Gson().fromJson(
                                    data!!.getDailyTaleData(),
                                    Array<DailyTaleResponseModel>::class.java
                                )
                            dailyTaleData = ArrayList(models.toMutableList())
                            // The first page of the chosen date is shown.
                            selectedPos = 0
                            setData(dailyTaleData, selectedPos)
                            // Here the page strip is set by setData alone.
                            showArrow()
                            if (dailyTaleData.isEmpty()) {
                                requireView().findViewById<AppCompatTextView>(R.id.tvNoReports).visibility =
                                    View.VISIBLE
                            } else {
                                requireView().findViewById<AppCompatTextView>(R.id.tvNoReports).visibility =
                                    View.GONE
                            }
                            if (currentFragment() == "com.syvobex.kinderparents.fragment.report.ReportFragment" ||
                                currentFragment() == "com.syvobex.kinderparents.fragment.report.DailyFragment" ||
                                currentFragment() == "com.syvobex.kinderparents.fragment.report.BooBooGramFragment" ||
                                currentFragment() == "com.syvobex.kinderparents.fragment.report.ObservationFragment"
                            ) {
                                (getString(
                                    R.string.title_reports,
                                    getPref("kidName", " ")
                                )).also { title ->
                                    if (isAdded && activity != null) {
                                        (activity as MainActivity).setToolBarTitle(title)
                                    }
                                }
                            }
                        } else {
                            // A missing row or empty JSON for the chosen day falls back to
                            // apiCallGetDailyTales with isAPICall false, which calls
                            // updateDailyTaleData rather than insertAndUpdateDailyTaleData.
                            apiCallGetDailyTales(false)
                        }
                    }
                }
            }
    }

    /* This method will set data on layout*/
    private fun setData(
        array: ArrayList<DailyTaleResponseModel?>?,
        selectedPos: Int
    ) {
        // Draws only when the list is non-empty and the index is in range; otherwise every section
        // is hidden. Callers pass the field selectedPos, so the page label built from
        // this.selectedPos matches the drawn report.
        if (!array.isNullOrEmpty() && selectedPos < array.size) {
            if (dailyTaleData.size > 1) {
                requireView().findViewById<RelativeLayout>(R.id.rlPage).visibility =
                    View.VISIBLE
                requireView().findViewById<AppCompatTextView>(R.id.tvPage).text =
                    "${this.selectedPos + 1}/${dailyTaleData.size}"
            } else {
                requireView().findViewById<RelativeLayout>(R.id.rlPage).visibility =
                    View.GONE
            }
            // The !! requires the report at the index to be non-null; a null element throws before
            // any section is drawn.
            Logger.v("data:${array[selectedPos]!!.studentName}")
            // Each section method reads dailyTaleData[pos] by itself and shows or hides its own
            // card.
            setProfileData(selectedPos)
            setMoodData(selectedPos)
            setSpecialNotes(selectedPos)
            setTeacherNotes(selectedPos)
            setDropOffNotes(selectedPos)
            setDiaperChange(selectedPos)
            setItemNeeded(selectedPos)
            setNapTime(selectedPos)
            setMealsData(selectedPos)
            setMyActivities(selectedPos)
            // The feedings card shows only when the report holds at least one feeding.
            if (!array[selectedPos]!!.feedings.isNullOrEmpty()) {
                setFeedingTimeData(array[selectedPos]!!.feedings)
                requireView().findViewById<ConstraintLayout>(R.id.clFeedings).visibility =
                    View.VISIBLE
            } else {
                requireView().findViewById<ConstraintLayout>(R.id.clFeedings).visibility =
                    View.GONE
            }
        } else {
            hideAllLayouts()
        }
    }

    /* This method will set profile data on layout*/
    private fun setProfileData(pos: Int) {
        // A non-empty thumbnail URL is loaded; otherwise a fixed string is passed in its place.
        // Both cases use user_no_image for both drawable arguments.
        if (!dailyTaleData[pos]!!.studentMedia?.thumbnailUrl.isNullOrEmpty()) {
            requireView().findViewById<ShapeableImageView>(R.id.ivThumb).loadImageFromURL(
                activity as AppCompatActivity,
                dailyTaleData[pos]!!.studentMedia?.thumbnailUrl!!,
                R.drawable.user_no_image,
                R.drawable.user_no_image
            )
        } else {
            requireView().findViewById<ShapeableImageView>(R.id.ivThumb).loadImageFromURL(
                activity as AppCompatActivity,
                "www.noimage.in",
                R.drawable.user_no_image,
                R.drawable.user_no_image
            )
        }
        // When the date is empty, tvDate keeps whatever it showed before.
        if (!dailyTaleData[pos]!!.date.isNullOrEmpty()) {
            requireView().findViewById<AppCompatTextView>(R.id.tvDate)
                .setDate("MM/dd/yyyy, EEEE", dailyTaleData[pos]!!.date!!)
        }
        requireView().findViewById<AppCompatTextView>(R.id.tvMyTeachers).text =
            getString(
                R.string.lbl_teachers_today,
                dailyTaleData[pos]!!.myTeacherTodayName
            )
        requireView().findViewById<AppCompatTextView>(R.id.tvWeekTheme).text =
            getString(
                R.string.lbl_this_weeks_theme,
                dailyTaleData[pos]!!.thisWeekTheme
            )
        requireView().findViewById<AppCompatTextView>(R.id.tvMonthTheme).text =
            getString(
                R.string.lbl_this_months_theme,
                dailyTaleData[pos]!!.thisMonthTheme
            )
        // tvInOut is built in two steps: the in time plus a space, then the out time appended to
        // the text already there. With only an out time the text is cleared first, so just the out
        // time shows; with neither, it stays empty.
        if (!dailyTaleData[pos]!!.inTime.isNullOrEmpty()) {
            val inTime = getString(
                R.string.lbl_in,
                Utils.formatTime("h:mm a", dailyTaleData[pos]!!.inTime!!)
            )
            requireView().findViewById<AppCompatTextView>(R.id.tvInOut).text =
                getString(R.string.concatenate_strings, inTime, " ")
        } else {
            requireView().findViewById<AppCompatTextView>(R.id.tvInOut).text = ""
        }
        if (!dailyTaleData[pos]!!.outTime.isNullOrEmpty()) {
            val outTime = getString(
                R.string.lbl_out,
                Utils.formatTime("h:mm a", dailyTaleData[pos]!!.outTime!!)
            )
            requireView().findViewById<AppCompatTextView>(R.id.tvInOut).text =
                getString(
                    R.string.concatenate_strings,
                    requireView().findViewById<AppCompatTextView>(R.id.tvInOut).text.toString(),
                    outTime
                )
        }
        // The profile card is shown for every drawn report, even when some fields are blank.
        requireView().findViewById<ConstraintLayout>(R.id.clProfile).visibility = View.VISIBLE
    }

    /* This method will set mood data on layout*/
    private fun setMoodData(pos: Int) {
        // The inflater comes from the host activity, so activity must be attached for the cast to
        // succeed.
        val inflater =
            activity?.getSystemService(Activity.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // An empty or null mood list hides the card.
        if (!dailyTaleData[pos]!!.studentDailyMoodReport.isNullOrEmpty()) {
            requireView().findViewById<ConstraintLayout>(R.id.clMood).visibility = View.VISIBLE
            // Old mood views are removed first, as for the meals, and each mood view is added.
            requireView().findViewById<ConstraintLayout>(R.id.clMood).removeAllViews()
            for (model in dailyTaleData[pos]!!.studentDailyMoodReport!!) {
                // Each mood item is inflated without a parent and then added to clMood.
                val moodView = inflater.inflate(R.layout.item_resport_daily_mood, null, false)
                requireView().findViewById<ConstraintLayout>(R.id.clMood).addView(moodView)

                val txtMood = moodView.findViewById<TextView>(R.id.tvMood)
                val imgMood = moodView.findViewById<AppCompatImageView>(R.id.ivMood)

                // A null entry gives a null name through the safe call instead of throwing.
                txtMood.text = model?.moodName

                // Appends the model's image path to a fixed base string to form the image address.
                val moodURL = "https://www.childcare-portal.example/api${model?.pNGEmogiUrl}"
                imgMood.loadImageFromURL(
                    activity as AppCompatActivity,
                    moodURL,
                    R.drawable.no_image
                )
            }
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.clMood).visibility = View.GONE
        }
    }

    /* This method will set special note data on layout*/
    private fun setSpecialNotes(pos: Int) {
        // Shown only for a non-empty note, and the text view is only updated in that case.
        if (!dailyTaleData[pos]!!.specialNotes.isNullOrEmpty()) {
            requireView().findViewById<AppCompatTextView>(R.id.txtSpecialNote).text =
                dailyTaleData[pos]!!.specialNotes
            requireView().findViewById<ConstraintLayout>(R.id.clSpecialNote).visibility =
                View.VISIBLE
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.clSpecialNote).visibility =
                View.GONE
        }
    }

    /* This method will set teacher notes data on layout*/
    private fun setTeacherNotes(pos: Int) {
        // Shown only for non-empty teacher notes; otherwise the card is hidden and its text is
        // left as it was.
        if (!dailyTaleData[pos]!!.teacherNotes.isNullOrEmpty()) {
            requireView().findViewById<AppCompatTextView>(R.id.tvTeacherNote).text =
                dailyTaleData[pos]!!.teacherNotes
            requireView().findViewById<ConstraintLayout>(R.id.clTeacherNote).visibility =
                View.VISIBLE
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.clTeacherNote).visibility =
                View.GONE
        }
    }

    /* This method will set drop off notes data on layout*/
    private fun setDropOffNotes(pos: Int) {
        // Only a null dropOffNote hides the card; a present note with empty comments still shows
        // it.
        if (dailyTaleData[pos]!!.dropOffNote != null) {
            val notesData = dailyTaleData[pos]!!.dropOffNote!!.comments
            // The comments are placed into the html_text resource and parsed in compact HTML mode,
            // so markup in them is rendered rather than shown as plain text.
            requireView().findViewById<AppCompatTextView>(R.id.tvDropOffNote).text =
                Html.fromHtml(getString(R.string.html_text, notesData), Html.FROM_HTML_MODE_COMPACT)
            requireView().findViewById<ConstraintLayout>(R.id.clDropOffNote).visibility =
                View.VISIBLE
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.clDropOffNote).visibility =
                View.GONE
        }
    }

    /* This method will set diaper change data on layout*/
    private fun setDiaperChange(pos: Int) {
        // Each draw builds a fresh adapter and layout manager over a copy of the list, so moving
        // between pages replaces the previous report's rows.
        if (!dailyTaleData[pos]!!.diaperChanges.isNullOrEmpty()) {
            val diaperChanges = dailyTaleData[pos]!!.diaperChanges
            val arrayList = if (diaperChanges == null) {
                null
            } else {
                ArrayList(diaperChanges)
            }
            var adapter: DiaperChangesAdapter? = null
            if (arrayList != null) {
                adapter = DiaperChangesAdapter(arrayList, requireActivity())
            }
            val linearLayoutManager = LinearLayoutManager(
                requireActivity(),
                LinearLayoutManager.VERTICAL,
                false
            )
            requireView().findViewById<RecyclerView>(R.id.rvDiaperChange)
                .setLayoutManager(linearLayoutManager)
            requireView().findViewById<RecyclerView>(R.id.rvDiaperChange)
                .setAdapter(adapter)
            // Nested scrolling is turned off, so the list does not scroll by itself inside its
            // card.
            requireView().findViewById<RecyclerView>(R.id.rvDiaperChange)
                .isNestedScrollingEnabled = false
            requireView().findViewById<ConstraintLayout>(R.id.clDiaperChange).visibility =
                View.VISIBLE
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.clDiaperChange).visibility =
                View.GONE
        }
    }

    /* This method will set item needed data on layout*/
    private fun setItemNeeded(pos: Int) {
        // Follows the diaper list pattern: copy the list, build a new adapter and a vertical
        // layout manager, and turn nested scrolling off.
        if (!dailyTaleData[pos]!!.itemsNeeded.isNullOrEmpty()) {

            val itemsNeeded = dailyTaleData[pos]!!.itemsNeeded
            val arrayList =
                if (itemsNeeded == null)
                    null
                else
                    ArrayList(itemsNeeded)
            var adapter: ItemNeededAdapter? = null
            if (arrayList != null) {
                adapter = ItemNeededAdapter(arrayList, requireActivity())
            }
            val linearLayoutManager = LinearLayoutManager(
                requireActivity(),
                LinearLayoutManager.VERTICAL,
                false
            )
            requireView().findViewById<RecyclerView>(R.id.rvItemNeeded)
                .setLayoutManager(linearLayoutManager)
            requireView().findViewById<RecyclerView>(R.id.rvItemNeeded).setAdapter(adapter)
            requireView().findViewById<RecyclerView>(R.id.rvItemNeeded)
                .isNestedScrollingEnabled = false
            requireView().findViewById<ConstraintLayout>(R.id.clItemNeeded).visibility =
                View.VISIBLE
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.clItemNeeded).visibility =
                View.GONE
        }
    }

    /* This method will set nap time data on layout*/
    private fun setNapTime(pos: Int) {
        // Same pattern for quiet times: a fresh adapter over a copy on every draw, and an empty
        // list hides the card.
        if (!dailyTaleData[pos]!!.quietTimes.isNullOrEmpty()) {
            val quietTimes = dailyTaleData[pos]!!.quietTimes
            val arrayList = if (quietTimes == null
            )
                null
            else
                ArrayList(quietTimes)
            var adapter: NapTimeAdapter? = null
            if (arrayList != null) {
                adapter = NapTimeAdapter(arrayList, requireActivity())
            }
            val linearLayoutManager = LinearLayoutManager(
                requireActivity(),
                LinearLayoutManager.VERTICAL,
                false
            )
            requireView().findViewById<RecyclerView>(R.id.rvNapTime)
                .setLayoutManager(linearLayoutManager)
            requireView().findViewById<RecyclerView>(R.id.rvNapTime).setAdapter(adapter)
            requireView().findViewById<RecyclerView>(R.id.rvNapTime).isNestedScrollingEnabled = false
            requireView().findViewById<ConstraintLayout>(R.id.clNapTime).visibility =
                View.VISIBLE
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.clNapTime).visibility =
                View.GONE
        }
    }

    /* This method will set my activities data on layout*/
    private fun setMyActivities(pos: Int) {
        // Here nested scrolling is left at its default, and the card is a LinearLayout rather than
        // a ConstraintLayout.
        if (!dailyTaleData[pos]!!.myActivities.isNullOrEmpty()) {
            val myActivities = dailyTaleData[pos]!!.myActivities
            val arrayList = if (myActivities == null
            )
                null
            else
                ArrayList(myActivities)
            var adapter: DailyMyActivityAdapter? = null
            if (arrayList != null) {
                adapter = DailyMyActivityAdapter(arrayList, requireActivity())
            }
            val linearLayoutManager = LinearLayoutManager(
                requireActivity(),
                LinearLayoutManager.VERTICAL,
                false
            )
            requireView().findViewById<RecyclerView>(R.id.rvDailyMyActivity)
                .setLayoutManager(linearLayoutManager)
            requireView().findViewById<RecyclerView>(R.id.rvDailyMyActivity)
                .setAdapter(adapter)
            requireView().findViewById<LinearLayout>(R.id.clMyActivtiy).visibility =
                View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(R.id.clMyActivtiy).visibility =
                View.GONE
        }
    }

    /* This method will set meals data on layout*/
    private fun setMealsData(pos: Int) {
        // All meal views go into one new vertical LinearLayout that is added after llMealContent
        // is cleared, so a redraw never stacks meals from another page.
        if (!dailyTaleData[pos]!!.meals.isNullOrEmpty()) {
            val vg = LinearLayout(requireActivity())
            val lp = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            vg.layoutParams = lp
            vg.orientation = LinearLayout.VERTICAL
            requireView().findViewById<LinearLayout>(R.id.llMealContent).removeAllViews()

            // i is each meal's position; getMealView uses it only when the feeding's food type id
            // is 10.
            var i = 0
            for (dailyMeal in dailyTaleData[pos]?.meals!!) {
                // These meals get the default FeedingsItem, so their header and time depend on
                // that default's fields.
                val motherView = getMealView(dailyMeal!!, i)
                vg.addView(motherView)
                i++
            }
            requireView().findViewById<LinearLayout>(R.id.llMealContent).addView(vg)
            requireView().findViewById<ConstraintLayout>(R.id.clMeal).visibility =
                View.VISIBLE
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.clMeal).visibility =
                View.GONE
        }
    }

    /* This method will set feeding time data on layout*/
    private fun setFeedingTimeData(feedings: List<FeedingsItem?>?) {
        // The container is cleared and refilled on each draw, with one wrapper holding every
        // feeding row.
        requireView().findViewById<LinearLayout>(R.id.llFeedingTimeContent).visibility = View.VISIBLE
        val vg = LinearLayout(requireActivity())
        val lp = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        vg.layoutParams = lp
        vg.orientation = LinearLayout.VERTICAL
        requireView().findViewById<LinearLayout>(R.id.llFeedingTimeContent).removeAllViews()
        // feedings must be non-null; setData calls this only for a non-empty list.
        for (feeding in feedings!!) {
            // Feedings with type id 4 are drawn as one meal view per meal, with the feeding passed
            // along for time and header; a type 4 feeding with no meals adds nothing. Every other
            // entry goes to getFeedingView.
            if (feeding?.feedingTypeId != null && feeding.feedingTypeId == 4) {
                if (!feeding.meals.isNullOrEmpty()) {
                    var i = 0
                    for (f in feeding.meals!!) {
                        // The running index lets getMealView show the time and food type only on
                        // the first meal of a feeding whose food type id is 10.
                        val motherView = getMealView(f!!, i, feeding)
                        vg.addView(motherView)
                        i++
                    }
                }
            } else {
                val motherView = getFeedingView(feeding)
                vg.addView(motherView)
            }
        }
        // The wrapper is attached only after it is filled.
        requireView().findViewById<LinearLayout>(R.id.llFeedingTimeContent).addView(vg)
    }

    /* This method will set feeding data on layout*/
    @SuppressLint("SetTextI18n")
    private fun getFeedingView(feeding: FeedingsItem?): View {
        val inflater = requireActivity().layoutInflater
        val v: View = inflater.inflate(R.layout.item_feeding_time, null)
        val tvTime = v.findViewById<TextView>(R.id.tvTime)
        val tvFoodType = v.findViewById<TextView>(R.id.tvFoodType)
        val tvQty = v.findViewById<TextView>(R.id.tvQty)
        val tvType = v.findViewById<TextView>(R.id.tvType)
        val imgFood = v.findViewById<AppCompatImageView>(R.id.ivFood)
        val sdf = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
        val displayFormat = SimpleDateFormat("h:mm a", Locale.getDefault())
        // feeding.time must be present and in HH:mm:ss, or parse throws; it is shown as h:mm a, so
        // 13:05:00 becomes 1:05 PM in an English locale.
        val time = sdf.parse(feeding?.time!!)
        val formattedTime: String = displayFormat.format(time!!)
        tvTime.text = formattedTime
        tvFoodType.text = feeding.foodType
        tvType.text = feeding.feedingType
        // A null media path shows the local no_image drawable instead of loading an address.
        if (feeding.feedTypeMediaPNGUrl != null) {
            val moodURL = "https://www.childcare-portal.example/api${feeding.feedTypeMediaPNGUrl}"
            imgFood.loadImageFromURL(
                requireActivity(),
                moodURL,
                R.drawable.no_image, R.drawable.no_image
            )
        } else {
            imgFood.loadLocalImage(requireActivity(), R.drawable.no_image)
        }
        // The quantity text depends on the unit name: Ounce with 4 gives 4 Oz, Quarter with 2
        // gives 2 1/4, Half passes the quantity through Utils.formatDecimal before 1/2, and All
        // ignores the quantity. Any other unit leaves tvQty as inflated.
        when (feeding.feedingUnit) {
            "Ounce" -> {
                if (feeding.quantity != null) {
                    tvQty.text = feeding.quantity.toString() + " Oz"
                } else {
                    tvQty.text = "Oz"
                }
            }

            "Half" -> {
                if (feeding.quantity != null) {
                    tvQty.text = "${Utils.formatDecimal(
                        requireActivity(),
                        feeding.quantity.toDouble()
                    )} 1/2"
                } else {
                    tvQty.text = "1/2"
                }
            }

            "Quarter" -> {
                if (feeding.quantity != null) {
                    tvQty.text = "${feeding.quantity} 1/4"
                } else {
                    tvQty.text = "1/4"
                }
            }

            "All" -> {
                tvQty.text = "All"
            }
        }
        return v
    }

    /* This method will set meal data on layout*/
    private fun getMealView(
        dailyMeal: MealsItem,
        index: Int, feedingsItem: FeedingsItem? = FeedingsItem()
    ): View {
        val inflater = requireActivity().layoutInflater
        // Inflated without a parent on every call; the caller adds the view to its own wrapper.
        val v: View = inflater.inflate(R.layout.item_meals, null)
        val tvMealType = v.findViewById<TextView>(R.id.tvMealType)
        val tvNone = v.findViewById<TextView>(R.id.tvNone)
        val tvSome = v.findViewById<TextView>(R.id.tvSome)
        val tvMost = v.findViewById<TextView>(R.id.tvMost)
        val tvAll = v.findViewById<TextView>(R.id.tvAll)
        val tvTime = v.findViewById<TextView>(R.id.tvTime)
        val tvSnackTitle = v.findViewById<TextView>(R.id.tvSnackTitle)
        val imgMeal = v.findViewById<AppCompatImageView>(R.id.ivMeal)
        // The snack title starts hidden, with the meal type as its text, and is shown only for
        // food type id 10.
        tvSnackTitle.visibility = View.GONE
        tvSnackTitle.text = dailyMeal.mealType
        // For food type id 10, tvMealType shows the feeding's food type and only the meal at index
        // 0 shows time and header, so a feeding with three meals shows them once. Otherwise each
        // meal shows its own meal type and time.
        if (feedingsItem!!.foodTypeId == 10) {
            tvSnackTitle.visibility = View.VISIBLE
            tvMealType.text = feedingsItem.foodType
            if (index == 0) {
                tvTime.visibility = View.VISIBLE
                tvMealType.visibility = View.VISIBLE
            } else {
                tvTime.visibility = View.GONE
                tvMealType.visibility = View.GONE
            }
        } else {
            tvTime.visibility = View.VISIBLE
            tvMealType.visibility = View.VISIBLE
            tvSnackTitle.visibility = View.GONE
            tvMealType.text = dailyMeal.mealType
        }
        // Blue is used when the meal has no color. A given color must be a string Color.parseColor
        // accepts, such as #RRGGBB, or it throws IllegalArgumentException.
        var color: Int = Color.BLUE
        if (dailyMeal.color != null) {
            color = Color.parseColor(dailyMeal.color)
        }
        val moodURL = "https://www.childcare-portal.example/api${dailyMeal.lunchPNGMedia}"
        imgMeal.loadImageFromURL(
            requireActivity(),
            moodURL,
            R.drawable.no_image, R.drawable.no_image
        )
        // One color tints the meal image, both headers, the time and every item's progress bar.
        imgMeal.setColorFilter(color)
        tvMealType.setTextColor(color)
        tvSnackTitle.setTextColor(color)
        tvTime.setTextColor(color)
        tvNone.text = "None"
        tvSome.text = "Some"
        tvMost.text = "Most"
        tvAll.text = "All"
        // Without a feeding time, the time view is hidden whatever the branch above set.
        if (!feedingsItem.time.isNullOrEmpty()) {
            val sdf = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
            val displayFormat = SimpleDateFormat("h:mm a", Locale.getDefault())
            val time = sdf.parse(feedingsItem.time!!)
            val formattedTime: String = displayFormat.format(time!!)
            tvTime.text = formattedTime
        } else {
            tvTime.visibility = View.GONE
        }
        // Clears the quantity rows before adding one row per meal item.
        v.findViewById<LinearLayout>(R.id.llMealQtyContent).removeAllViews()
        if (!dailyMeal.mealItems.isNullOrEmpty()) {
            for (mealItem in dailyMeal.mealItems) {
                val inflater = requireActivity().layoutInflater
                val qtyView: View = inflater.inflate(R.layout.item_meals_qty, null)
                val tvMealTitle = qtyView.findViewById<TextView>(R.id.tvMealTitle)
                val rcProgress = qtyView.findViewById<RoundCornerProgressBar>(R.id.rcProgress)

                tvMealTitle.text = mealItem!!.menuItemName
                var mealProgress = 0
                // feedingUnitId 5, 6 and 7 map to progress 1, 2 and 3; any other id, or null,
                // leaves 0. For example, id 6 sets the bar to 2.
                when (mealItem.feedingUnitId) {
                    5 -> {
                        mealProgress = 1
                    }

                    6 -> {
                        mealProgress = 2
                    }

                    7 -> {
                        mealProgress = 3
                    }
                }
                rcProgress.progress = mealProgress.toFloat()
                rcProgress.progressColor = color

                v.findViewById<LinearLayout>(R.id.llMealQtyContent).addView(qtyView)
            }
        }
        return v
    }

    /* This method will hide all layout*/
    private fun hideAllLayouts() {
        // Runs only while the fragment is added and visible, and each section is null-checked
        // before it is hidden. tvNoReports is left to the callers.
        if (isAdded && isVisible) {
            if (requireView().findViewById<ConstraintLayout>(R.id.clProfile) != null) {
                requireView().findViewById<ConstraintLayout>(R.id.clProfile).visibility =
                    View.GONE
            }
            if (requireView().findViewById<ConstraintLayout>(R.id.clMood) != null) {
                requireView().findViewById<ConstraintLayout>(R.id.clMood).visibility = View.GONE
            }
            if (requireView().findViewById<ConstraintLayout>(R.id.clSpecialNote) != null) {
                requireView().findViewById<ConstraintLayout>(R.id.clSpecialNote).visibility =
                    View.GONE
            }
            if (requireView().findViewById<ConstraintLayout>(R.id.clTeacherNote) != null) {
                requireView().findViewById<ConstraintLayout>(R.id.clTeacherNote).visibility =
                    View.GONE
            }
            if (requireView().findViewById<ConstraintLayout>(R.id.clDropOffNote) != null) {
                requireView().findViewById<ConstraintLayout>(R.id.clDropOffNote).visibility =
                    View.GONE
            }
            if (requireView().findViewById<ConstraintLayout>(R.id.clFeedings) != null) {
                requireView().findViewById<ConstraintLayout>(R.id.clFeedings).visibility =
                    View.GONE
            }
            if (requireView().findViewById<ConstraintLayout>(R.id.clNapTime) != null) {
                requireView().findViewById<ConstraintLayout>(R.id.clNapTime).visibility =
                    View.GONE
            }
            if (requireView().findViewById<ConstraintLayout>(R.id.clDiaperChange) != null) {
                requireView().findViewById<ConstraintLayout>(R.id.clDiaperChange).visibility =
                    View.GONE
            }
            if (requireView().findViewById<ConstraintLayout>(R.id.clItemNeeded) != null) {
                requireView().findViewById<ConstraintLayout>(R.id.clItemNeeded).visibility =
                    View.GONE
            }
            if (requireView().findViewById<ConstraintLayout>(R.id.clMeal) != null) {
                requireView().findViewById<ConstraintLayout>(R.id.clMeal).visibility = View.GONE
            }
            if (requireView().findViewById<LinearLayout>(R.id.clMyActivtiy) != null) {
                requireView().findViewById<LinearLayout>(R.id.clMyActivtiy).visibility =
                    View.GONE
            }
            if (requireView().findViewById<RelativeLayout>(R.id.rlPage) != null) {
                requireView().findViewById<RelativeLayout>(R.id.rlPage).visibility =
                    View.GONE
            }
        }
    }

    /* This method will execute on progress bar hide and show*/
    private fun observeProgressBar() {
        // Observed with viewLifecycleOwner, so this must run after the view exists, which init
        // ensures.
        reportsApisViewModel.callRunning.observe(viewLifecycleOwner) {
            if (it != null) {
                isCallRunning = it.isRunning
                // The progress bar mirrors isRunning; the stored-data paths also hide it when they
                // draw.
                if (requireView().findViewById<ProgressBar>(R.id.pbDailyTale) != null) {
                    requireView().findViewById<ProgressBar>(R.id.pbDailyTale).visibility =
                        if (it.isRunning) {
                            View.VISIBLE
                        } else {
                            View.GONE
                        }

                }
            }
        }
    }

    /* This API will be used to get daily tale data*/
    private fun apiCallGetDailyTales(isAPICall: Boolean) {
        // The old report is cleared and the sections hidden before the request, so the previous
        // day does not stay on screen while loading.
        dailyTaleData.clear()
        selectedPos = 0
        setData(dailyTaleData, selectedPos)
        // The list has just been cleared, so its size is 0 here and this block hides the page
        // strip and refreshes the arrows.
        if (isAdded && isVisible) {
            if (dailyTaleData.size > 1) {
                if (requireView().findViewById<RelativeLayout>(R.id.rlPage) != null) {
                    requireView().findViewById<RelativeLayout>(R.id.rlPage).visibility =
                        View.VISIBLE
                }
                if (requireView().findViewById<AppCompatTextView>(R.id.tvPage) != null) {
                    requireView().findViewById<AppCompatTextView>(R.id.tvPage).text =
                        "${selectedPos + 1}/${dailyTaleData.size}"
                }
            } else {
                if (requireView().findViewById<RelativeLayout>(R.id.rlPage) != null) {
                    requireView().findViewById<RelativeLayout>(R.id.rlPage).visibility =
                        View.GONE
                }
            }
            showArrow()
        }
        // Requests the reports for selectedDate; the observer is bound to the view lifecycle.
        reportsApisViewModel.getDailyTale(selectedDate, "true", isAPICall.toString(), 12)
            .observe(viewLifecycleOwner) { it ->
                if (it != null) {
                    // Only a successful response is parsed; a failed one leaves dailyTaleData
                    // empty but still updates the title below.
                    if (it.success == true) {
                        val models =
                            Gson().fromJson(
                                it.data,
                                Array<DailyTaleResponseModel>::class.java
                            )
                        // dailyTaleData is replaced, but this observer does not call setData.
                        dailyTaleData = ArrayList(models.toMutableList())
                        if (dailyTaleData.size > 0) {
                            // The first report supplies the student id and the date that key the
                            // stored row, and the raw JSON of the whole response is stored with
                            // it.
                            val data: DailyTaleResponseModel? = dailyTaleData[0]
                            // With isAPICall true the row goes through
                            // insertAndUpdateDailyTaleData; with false, updateDailyTaleData
                            // updates the row for that date and student. Both rows carry
                            // compareWithCurrentDate of the report date and a true flag.
                            if (isAPICall) {
                                dailyTaleViewModel.insertAndUpdateDailyTaleData(
                                    LocalDailyTaleDataModel(
                                        data!!.studentId.toString(),
                                        Utils.formatDate("yyyy-MM-dd", data.date.toString()),
                                        isAPICall, Utils.compareWithCurrentDate(data.date.toString()),
                                        true, it.data
                                    ), data.studentId.toString(), isAPICall
                                )
                            } else {
                                dailyTaleViewModel.updateDailyTaleData(
                                    Utils.formatDate("yyyy-MM-dd", data!!.date.toString()),
                                    data.studentId.toString(),
                                    LocalDailyTaleDataModel(
                                        data.studentId.toString(),
                                        Utils.formatDate("yyyy-MM-dd", data.date.toString()),
                                        isAPICall, Utils.compareWithCurrentDate(data.date.toString()),
                                        true, it.data
                                    )
                                )
                            }
                        }

                        // tvNoReports follows whether the parsed response held any report.
                        if (dailyTaleData.isEmpty()) {
                            requireView().findViewById<AppCompatTextView>(R.id.tvNoReports).visibility =
                                View.VISIBLE
                        } else {
                            requireView().findViewById<AppCompatTextView>(R.id.tvNoReports).visibility =
                                View.GONE
                        }
                    }
                    if (currentFragment() == "com.syvobex.kinderparents.fragment.report.ReportFragment" ||
                        currentFragment() == "com.syvobex.kinderparents.fragment.report.DailyFragment" ||
                        currentFragment() == "com.syvobex.kinderparents.fragment.report.BooBooGramFragment" ||
                        currentFragment() == "com.syvobex.kinderparents.fragment.report.ObservationFragment"
                    ) {
                        (getString(
                            R.string.title_reports,
                            getPref("kidName", " ")
                        )).also {
                            if (isAdded && activity != null) {
                                (activity as MainActivity).setToolBarTitle(it)
                            }
                        }
                    }
                }
            }

    }

    /* This API will be used to get available date for daily tale*/
    private fun apiCallGetDailyTalesDate() {
        // The first argument is the day last stored under the student id key, empty when none is
        // stored and null only if stuId is null; the second is today in yyyy-M-d.
        reportsApisViewModel.getDailyTaleDate(
            if (stuId == null) null else getPref(stuId!!, ""),
            getCurrentDate("yyyy-M-d"), 13
        ).observe(viewLifecycleOwner) { it ->
            if (it != null) {
                if (it.success == true) {
                    val models =
                        Gson().fromJson(
                            it.data, Array<DailyTaleDateResponseModel>::class.java
                        )
                    val availableDate = ArrayList(models.toMutableList())
                    // Each available date becomes a stored row for this student, with the date
                    // normalized to yyyy-MM-dd and both flags false, and all rows are inserted in
                    // one batch.
                    if (availableDate.size > 0 && stuId != null) {
                        val localDailyTaleData = ArrayList<LocalDailyTaleDataModel>()
                        for (s in availableDate) {
                            localDailyTaleData.add(
                                LocalDailyTaleDataModel(
                                    stuId!!, Utils.formatDate("yyyy-MM-dd", s.date.toString()),
                                    false, false
                                )
                            )
                        }
                        dailyTaleViewModel.insertAllDailyTale(localDailyTaleData)
                    }
                    //Save current update time
                    savePref("${stuId!!}UpdateTime", Calendar.getInstance().timeInMillis)
                    // Today is stored in yyyy-MM-dd under the student id key, the value
                    // displayDailyTaleDetails compares with today. Together with the update time,
                    // this holds off further day-list fetches until the next day or an hour later,
                    // even when the response listed no dates.
                    savePref(stuId!!, getCurrentDate("yyyy-MM-dd"))
                }
                // The title is refreshed whenever a response arrives, whether or not it succeeded.
                if (currentFragment() == "com.syvobex.kinderparents.fragment.report.ReportFragment" ||
                    currentFragment() == "com.syvobex.kinderparents.fragment.report.DailyFragment" ||
                    currentFragment() == "com.syvobex.kinderparents.fragment.report.BooBooGramFragment" ||
                    currentFragment() == "com.syvobex.kinderparents.fragment.report.ObservationFragment"
                ) {
                    (getString(
                        R.string.title_reports,
                        getPref("kidName", " ")
                    )).also {
                        if (isAdded && activity != null) {
                            (activity as MainActivity).setToolBarTitle(it)
                        }
                    }
                }
            }
        }
    }
}
