/*
 * Shows a selected student's activities for the day in a horizontal list and their latest photos
 * and videos in a three-column grid. When a student is chosen, the home data is parsed and both
 * lists are filled; a lesson and media request for that student is then sent, and its stored
 * result fills them again. A bus event empties both lists and shows the loaders until new data
 * arrives. Both lists are owned by the fragment and given to the two adapters, which are notified
 * after each change. The adapters are built in onViewCreated, before the observers that use them
 * are registered.
 */
package com.syvobex.kinderparents.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.syvobex.kinderparents.R
import com.syvobex.kinderparents.activity.ContainerActivity
import com.syvobex.kinderparents.activity.MainActivity
import com.syvobex.kinderparents.adapter.HomeMediaAdapter
import com.syvobex.kinderparents.adapter.TodayActivitiesAdapter
import com.syvobex.kinderparents.eventbus.Bus
import com.syvobex.kinderparents.eventbus.Event
import com.syvobex.kinderparents.extension.getTodayDate
import com.syvobex.kinderparents.extension.launchActivity
import com.syvobex.kinderparents.extension.savePref
import com.syvobex.kinderparents.helper.Logger
import com.syvobex.kinderparents.helper.PrefsHelper
import com.syvobex.kinderparents.listener.OnRecyclerItemClick
import com.syvobex.kinderparents.model.home.ActivitiesItem
import com.syvobex.kinderparents.model.home.ActivityMediaDataModel
import com.syvobex.kinderparents.model.home.FamilyWiseDetail
import com.syvobex.kinderparents.model.home.MediaDetailItem
import com.syvobex.kinderparents.model.home.StudentsItem
import com.syvobex.kinderparents.utils.Utils
import io.reactivex.disposables.Disposable
import java.util.ArrayList
import java.util.Calendar
import kotlinx.android.synthetic.main.fragment_home.view.*
import org.json.JSONObject

class HomeFragment : Fragment(), OnRecyclerItemClick {
    private lateinit var mView: View
    /**
     * Nullable items are allowed because the Gson results are added as they are; later loops skip
     * null entries.
     */
    private val listActivities = ArrayList<ActivitiesItem?>()
    private val listMedia = ArrayList<MediaDetailItem?>()
    private lateinit var todayActivitiesAdapter: TodayActivitiesAdapter
    private lateinit var mediaAdapter: HomeMediaAdapter
    private val mGson = Gson()
    /**
     * Set in onCreate by listenClearData and disposed in onDestroy, so the subscription lasts for
     * the fragment's whole lifetime, not just its view's.
     */
    private lateinit var disposableData: Disposable

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Subscribed before any view exists, so the handler below must check that the adapters and
        // view are ready.
        listenClearData()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The isInitialized check covers a fragment destroyed before the subscription was
        // assigned.
        if (::disposableData.isInitialized && !disposableData.isDisposed) {
            disposableData.dispose()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        mView = inflater.inflate(R.layout.fragment_home, container, false)
        return mView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        init()
    }

    private fun init() {
        // Both adapters must exist before setRecycler attaches them and before the observers call
        // notifyDataSetChanged on them.
        todayActivitiesAdapter = TodayActivitiesAdapter(listActivities, activity as Context, null)
        mediaAdapter = HomeMediaAdapter(listMedia, activity as Context, this)
        setRecycler()
        observeStudentChange()
    }

    /**
     * Resets the screen to a loading state: both lists are emptied, the empty-state texts are
     * hidden, both progress bars are shown and both titles are blanked.
     */
    private fun listenClearData() {
        disposableData = Bus.listen(Event.ClearHomeData::class.java).subscribe {
            val data = it.data
            listActivities.clear()
            listMedia.clear()
            // An event can arrive before onViewCreated has built the adapters, so each one is
            // notified only once it exists.
            if (::todayActivitiesAdapter.isInitialized) todayActivitiesAdapter.notifyDataSetChanged()
            if (::mediaAdapter.isInitialized) mediaAdapter.notifyDataSetChanged()
            // View changes run only while the fragment is attached and visible, because
            // requireView throws when there is no view.
            if (isAdded && isVisible) {
                if (requireView().tvNoActivity.visibility == View.VISIBLE)
                    requireView().tvNoActivity.visibility = View.GONE
                if (requireView().tvNoMedia.visibility == View.VISIBLE)
                    requireView().tvNoMedia.visibility = View.GONE

                if (requireView().pbLoadingActivity.visibility != View.VISIBLE)
                    requireView().pbLoadingActivity.visibility = View.VISIBLE
                if (requireView().pbLoadingImages.visibility != View.VISIBLE)
                    requireView().pbLoadingImages.visibility = View.VISIBLE
                requireView().tvTodayActivities.text = ""
                requireView().tvPhotosTitle.text = ""
                Logger.e("clear data ==>$data")
            }
        }

    }

    /**
     * Registers two observers tied to the view's lifecycle: one for the selected student and one
     * for stored lesson and media data.
     */
    private fun observeStudentChange() {
        MainActivity.homeViewModel.getStudentData().observe(viewLifecycleOwner) { it ->
            if (it != null && it.studentPos != -1) {
                setData(it.studentPos)
            } else setData(0)
        }
        // Data is applied only when its studentId matches the "studentId" preference, so a late
        // result for another student does not replace the current one.
        MainActivity.photoViewModel.getActivityMedia().observe(viewLifecycleOwner) { it ->
            if (it != null && it.sourceData != null && it.studentId.equals(
                    PrefsHelper.getValue("studentId", "").toString()
                )
            ) {
                setActivityMediaData(it.sourceData!!)
                todayActivitiesAdapter.notifyDataSetChanged()
                mediaAdapter.notifyDataSetChanged()
            }
        }
    }

    private fun setData(pos: Int) {
        // Earlier observers are removed first so that each student change replaces the old
        // observer instead of adding one. Otherwise every old observer would also run
        // setFamilyDetails with its own, older position.
        MainActivity.homeViewModel.getHomeData().removeObservers(viewLifecycleOwner)
        MainActivity.homeViewModel.getHomeData().observe(viewLifecycleOwner) {

            if (it != null && it.familyWiseDetail != null) {
                setFamilyDetails(it.familyWiseDetail!!, pos)
                todayActivitiesAdapter.notifyDataSetChanged()
                mediaAdapter.notifyDataSetChanged()
            }
        }

    }

    /*
     * Fills the activity and media lists from the cached JSON holding
     * "Activities" and "MediaDetail".
     */
    private fun setActivityMediaData(data: String) {
        // JSONObject is used only to check and pull out the two keys as raw strings; Gson then
        // parses each one into item arrays.
        val homeJson = JSONObject(data)
        if (homeJson.has("Activities")) {
            val activityData = homeJson.getString("Activities")
            if (activityData != null) {
//          load activity data
                val tmpData =
                    mGson.fromJson(activityData, Array<ActivitiesItem>::class.java).toList()
                if (tmpData != null) {
                    listActivities.clear()
                    requireView().pbLoadingActivity.visibility = View.GONE
                    if (tmpData.isNotEmpty()) {
                        listActivities.addAll(tmpData)
                    } else {
                        requireView().tvNoActivity.visibility = View.VISIBLE
                    }
                }
                /*auto scrolling to last pending activity*/
                var pendingIndex = 0
                // Counts the activities whose start time is already earlier than now. Both sides
                // use the same date pattern so they can be compared. Items with no start time are
                // not counted.
                for (obj in listActivities) {
                    if (obj != null) {
                        if (!obj.startTime.isNullOrEmpty()) {
                            val isTodayTimePassed = getTodayDate(
                                "yyyy-MM-dd'T'HH:mm:ss"
                            ) > Utils.formatDate(
                                "yyyy-MM-dd'T'HH:mm:ss",
                                obj.startTime!!
                            )

                            if (isTodayTimePassed) pendingIndex++
                        }
                    }
                }
                if (listActivities.isNotEmpty() && listActivities.size >= pendingIndex) {
                    // mark the activities whose start time has already passed
                    for ((index, activity) in listActivities.withIndex()) {
                        // Example: five activities, three of them already started, so pendingIndex
                        // is 3. Items 0 and 1 get showStartProgress, and item 2 gets
                        // showEndProgress, which stops the loop. When pendingIndex is 0, the first
                        // check breaks at once and nothing is marked.
                        when {
                            index >= pendingIndex -> break
                            index != pendingIndex - 1 -> activity?.showStartProgress = true
                            else -> {
                                activity?.showEndProgress = true
                                break
                            }
                        }
                    }

                    //now check through index which time progress need to be show and scroll to  that position
                    for (indexCurrent in listActivities.indices) {
                        // Scrolls to the first item marked with showEndProgress, which is the
                        // latest activity to have started.
                        val activity = listActivities[indexCurrent]
                        if (activity != null && activity.showEndProgress) {
                            requireView().rvActivities.scrollToPosition(indexCurrent)
                            break
                        }
                    }
                }
            }
        }
        // Media is replaced only when the key is present; otherwise the current media list stays
        // as it is.
        if (homeJson.has("MediaDetail")) {
            val mediaData = homeJson.getString("MediaDetail")
            if (mediaData != null) {
//          load media detail
                val tmpImageVideo =
                    mGson.fromJson(mediaData, Array<MediaDetailItem>::class.java).toList()
                if (tmpImageVideo != null) {
                    listMedia.clear()
                    requireView().pbLoadingImages.visibility = View.GONE
                    if (tmpImageVideo.isNotEmpty()) {
                        listMedia.addAll(tmpImageVideo)
                    }
                }
            }
        }
        // The empty-state texts are set from the final list sizes, whichever branches ran above.
        requireView().tvNoActivity.visibility =
            if (listActivities.isEmpty()) View.VISIBLE else View.GONE
        requireView().tvNoMedia.visibility =
            if (listMedia.isEmpty()) View.VISIBLE else View.GONE
    }

    override fun onResume() {
        super.onResume()
        // Scrolls back to the latest started activity, using the flags set when the list was last
        // filled.
        for (indexCurrent in listActivities.indices) {
            val activity = listActivities[indexCurrent]
            if (activity != null && activity.showEndProgress) {
                requireView().rvActivities.scrollToPosition(indexCurrent)
                break
            }
        }
    }

    /*
     * Shows the name, activities and media of the student at the given
     * position and requests fresh lesson and media data for that student.
     */
    private fun setFamilyDetails(tmpData: String, pos: Int) {
        // The input is a JSON array of families; the students of every family are joined in order
        // into one list.
        val familyModel =
            Gson().fromJson(tmpData, Array<FamilyWiseDetail>::class.java).toList()
        val listFamilies: ArrayList<FamilyWiseDetail> = ArrayList(familyModel)
        val listStudents: ArrayList<StudentsItem> = ArrayList()
        if (listFamilies.size > 0) {
            for (model in listFamilies) {
                model.students?.let { it1 -> listStudents.addAll(it1.filterNotNull()) }
            }
            // pos is an index into that joined list. For example, with two students in the first
            // family and one in the second, pos 2 is the second family's only student. An index
            // out of range changes only the empty-state texts below.
            if (listStudents.isNotEmpty() && pos >= 0 && pos < listStudents.size) {
                val kidName = getString(
                    R.string.concatenate_strings,
                    listStudents[pos].studentDetail?.firstName,
                    listStudents[pos].studentDetail?.lastName
                )
                savePref("kidName", kidName)
                val currentDay = Calendar.getInstance()
                val day = currentDay[Calendar.DAY_OF_WEEK]
                // On Saturday and Sunday the title uses the Monday-activities text instead of
                // today's.
                if (day == Calendar.SUNDAY || day == Calendar.SATURDAY) {
                    requireView().tvTodayActivities.text = getString(
                        R.string.str_monday_activities, kidName
                    )
                } else {
                    requireView().tvTodayActivities.text = getString(
                        R.string.str_today_activities,
                        kidName
                    )
                }
                requireView().tvPhotosTitle.text =
                    getString(R.string.str_latest_photos_videos, kidName)
                // The activity list is replaced only when the student has lesson-plan activities;
                // otherwise the earlier items stay.
                if (listStudents[pos].lessonPlanDetail?.activities != null) {
                    listActivities.clear()
                    requireView().pbLoadingActivity.visibility = View.GONE
                    if (listStudents.size > pos) listActivities.addAll(listStudents[pos].lessonPlanDetail?.activities!!)
                    else requireView().tvNoActivity.visibility = View.VISIBLE
                }

                // Same marking as in setActivityMediaData: count the activities already started,
                // flag the ones before the latest, then scroll to it.
                var pendingIndex = 0
                for (obj in listActivities) {
                    if (obj != null) {
                        if (!obj.startTime.isNullOrEmpty()) {
                            val isTodayTimePassed = getTodayDate(
                                "yyyy-MM-dd'T'HH:mm:ss"
                            ) > Utils.formatDate(
                                "yyyy-MM-dd'T'HH:mm:ss",
                                obj.startTime!!
                            )

                            if (isTodayTimePassed) pendingIndex++
                        }
                    }
                }
                if (listActivities.isNotEmpty() && listActivities.size >= pendingIndex) {
                    // mark the activities whose start time has already passed
                    for ((index, activity) in listActivities.withIndex()) {
                        when {
                            index >= pendingIndex -> break
                            index != pendingIndex - 1 -> activity?.showStartProgress = true
                            else -> {
                                activity?.showEndProgress = true
                                break
                            }
                        }
                    }

                    //now check through index which time progress need to be show and scroll to  that position
                    for (indexCurrent in listActivities.indices) {
                        val activity = listActivities[indexCurrent]
                        if (activity != null && activity.showEndProgress) {
                            requireView().rvActivities.scrollToPosition(indexCurrent)
                            break
                        }
                    }
                }

                // Media is replaced only when the student has media details; otherwise the earlier
                // media stays.
                if (listStudents[pos].mediaDetail != null) {
                    listMedia.clear()
                    requireView().pbLoadingImages.visibility = View.GONE
                    if (listStudents.size > pos) listMedia.addAll(listStudents[pos].mediaDetail!!)
                }
                // Requests fresh lesson and media data for this student; the photo observer then
                // fills the lists again from the stored result.
                listStudents[pos].studentDetail?.studentId?.let { apiCallGetHomeData(it) }
            }
            requireView().tvNoActivity.visibility =
                if (listActivities.isEmpty()) View.VISIBLE else View.GONE
            requireView().tvNoMedia.visibility =
                if (listMedia.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    /**
     * Opens ContainerActivity, telling it to show MediaPreviewFragment at the tapped position and
     * marking that the tap came from the home media grid.
     */
    override fun onItemClick(view: View, pos: Int, type: String) {
        val bundle = Bundle()
        bundle.putBoolean("fromHomeMedia", true)
        bundle.putInt("mediaPosition", pos)
        bundle.putSerializable("ShowFragment", MediaPreviewFragment::class.java.name)
        launchActivity(
            activity as AppCompatActivity,
            ContainerActivity::class.java,
            bundle,
            false
        )
    }

    /**
     * Activities scroll horizontally, and media is laid out three items to a row.
     */
    private fun setRecycler() {
        val linearLayoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        requireView().rvActivities.layoutManager = linearLayoutManager
        requireView().rvActivities.adapter = todayActivitiesAdapter
        val gridLayoutManager = GridLayoutManager(activity, 3)
        requireView().rvLatestPhotosVideos.layoutManager = gridLayoutManager
        requireView().rvLatestPhotosVideos.adapter = mediaAdapter
    }

    /**
     * Runs only while the fragment is attached to an activity. dialogReq defaults to false and is
     * passed through to the request.
     */
    fun apiCallGetHomeData(
        studentId: String,
        dialogReq: Boolean = false,
    ) {
        activity?.let {
            // The result is observed with the activity as lifecycle owner, so the observer lasts
            // until the activity is destroyed, not just this fragment's view.
            MainActivity.homeApiViewModel.getLessonAndMediaData(
                it,
                studentId,
                31,
                dialogReq
            ).observe(it) { response ->
                if (response.success == true) {
                    // An empty body is ignored, so an empty result does not clear what is already
                    // shown.
                    if (response.data.isNotEmpty()) {
                        val model = mGson.fromJson(
                            response.data,
                            ActivityMediaDataModel::class.java
                        )
                        val json = JSONObject(response.data)
                        // The raw JSON and the student id are stored with the model. The photo
                        // observer checks the id and passes the raw JSON to setActivityMediaData.
                        model.sourceData = response.data
                        model.studentId = studentId
                        MainActivity.photoViewModel.insertActivityMedia(model)
                    }

                }

            }
        }

    }


}
