/*
 * Shows one day's lesson plans for the student whose id is stored in preferences under
 * "studentId". When the view is created, init reads the "Date" argument, and displayLessonPlan
 * looks for a cached row for that date and student. It then shows the cached JSON or calls the API
 * through apiCallGetLessonPlanDayWise, which renders the response and writes it back to the cache
 * by insert or update. Tapping a row opens LessonPlanDetailFragment with the tapped plan as JSON.
 * An RxBus subscription records positionDate and lasts until onDestroy, while API error alerts
 * arrive through the API view model's dialog LiveData.
 */
package com.syvobex.kinderparents.fragment.lessonplan

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.syvobex.kinderparents.R
import com.syvobex.kinderparents.activity.MainActivity
import com.syvobex.kinderparents.adapter.LessonPlanAdapter
import com.syvobex.kinderparents.extension.addFragment
import com.syvobex.kinderparents.extension.showCustomDialog
import com.syvobex.kinderparents.helper.DialogBuilder
import com.syvobex.kinderparents.helper.Logger
import com.syvobex.kinderparents.helper.PrefsHelper
import com.syvobex.kinderparents.listener.DialogBntClickListener
import com.syvobex.kinderparents.listener.OnRecyclerItemClick
import com.syvobex.kinderparents.localstorage.viewmodel.LessonPlanViewModel
import com.syvobex.kinderparents.model.lessonplan.LessonPlanModel
import com.syvobex.kinderparents.model.lessonplan.LocalLessonPlanModel
import com.syvobex.kinderparents.model.webserviceresponse.WebResponseModel
import com.syvobex.kinderparents.rxevent.RxBus
import com.syvobex.kinderparents.rxevent.RxEventLessonDetail.EventLessonDetailPosition
import com.syvobex.kinderparents.utils.Utils
import com.syvobex.kinderparents.viewmodel.LessonPlanApisViewModel
import io.reactivex.disposables.Disposable
import java.util.Calendar

class LessonPlanChildFragment : Fragment(), OnRecyclerItemClick {
    private var linearLayoutManager: LinearLayoutManager? = null
    lateinit var lessonPlanApisViewModel: LessonPlanApisViewModel
    lateinit var lessonPlanViewModel: LessonPlanViewModel
    /**
     * Set only when an EventLessonDetailPosition arrives, so reading it before the first event
     * throws because it is lateinit.
     */
    lateinit var positionDate: String
    /**
     * Holds the array most recently given to updateListData; onItemClick indexes it by adapter
     * position, so it must match what the adapter shows.
     */
    lateinit var lessonPlanModel: Array<LessonPlanModel>
    lateinit var lessonPlanAdapter: LessonPlanAdapter
    /**
     * Read from preferences in displayLessonPlan; while it is null, both the cache lookup and the
     * cache writes are skipped.
     */
    private var stuId: String? = null
    private lateinit var lessonDisposable: Disposable
    /**
     * Filled from the "Date" argument in init and forwarded to the detail screen as
     * "dateposition".
     */
    private var date = ""

    companion object {
        /**
         * Stores the date under the "Date" key that init reads back with !!, so an instance
         * created without this factory crashes in init.
         */
        fun newInstance(date: String): LessonPlanChildFragment {
            val fragment = LessonPlanChildFragment()
            val args = Bundle()
            args.putString("Date", date)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onItemClick(view: View, position: Int, type: String) {

        when (view.id) {
            // Only the row root is handled; taps on any other view id do nothing.
            R.id.lllessonroot -> {

                val args = Bundle()
                // The tapped plan is serialized with Gson so the detail fragment receives it as a
                // plain string argument.
                args.putString("lessonplanPosition", Gson().toJson(lessonPlanModel[position]))
                args.putString("dateposition", date)

                addFragment(activity as AppCompatActivity,
                    LessonPlanDetailFragment(),
                    R.id.mainContent,
                    true,
                    false,
                    args
                )
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View =
            inflater.inflate(R.layout.fragment_lesson_plan_child, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.init()
        // onViewCreated runs again whenever the view is recreated while the fragment instance
        // survives, so any earlier subscription is disposed first to avoid a second listener.
        if (this::lessonDisposable.isInitialized && !lessonDisposable.isDisposed) {
            lessonDisposable.dispose()
        }
        this.lessonDisposable =
            RxBus.listen(EventLessonDetailPosition::class.java).subscribe { event ->
                positionDate = event.positionDate
                Logger.e("position==>" + positionDate)
            }
    }

    private fun init() {
        lessonPlanApisViewModel =
            ViewModelProvider(this)[LessonPlanApisViewModel::class.java]
        lessonPlanViewModel = ViewModelProvider(this)[LessonPlanViewModel::class.java]

        date = arguments?.getString("Date")!!
        // The same date is passed as start and end, so the request and the cache key both cover a
        // single day.
        displayLessonPlan(date, date)
        lessonPlanApisViewModel.dialog.observe(this) { data ->
            if (data.show) {
                showCustomDialog(false)
                showOkAlertDialog(
                    data.title,
                    data.msg,
                    data.titleColor,
                    data.btnColor
                )
                // The flag is cleared after the alert is shown so the same dialog value does not
                // show again when it is delivered to an observer a second time.
                data.show = false
            }
        }



    }

    /**
     * Builds a new layout manager and adapter on every call instead of updating the existing
     * adapter; an empty array hides the list and shows the empty text instead.
     */
    @SuppressLint("WrongConstant")
    fun updateListData(lessonPlanModel: Array<LessonPlanModel>) {
        // The lookup is null-checked before the cast, so the progress bar is hidden only when the
        // layout contains it.
        if (requireView().findViewById<View?>(R.id.pbLessonPlanChild) != null) requireView().findViewById<ProgressBar>(
            R.id.pbLessonPlanChild
        ).visibility = View.GONE
        if (lessonPlanModel.size > 0) {
            requireView().findViewById<RecyclerView>(R.id.rlLessonMenu).visibility = View.VISIBLE
            requireView().findViewById<AppCompatTextView>(R.id.txtLessonEmpty).visibility =
                View.GONE
            linearLayoutManager = LinearLayoutManager(activity as AppCompatActivity, LinearLayoutManager.VERTICAL, false)
            lessonPlanAdapter = LessonPlanAdapter(
                lessonPlanModel,
                requireActivity(),
                this
            )
            requireView().findViewById<RecyclerView>(R.id.rlLessonMenu)
                .setLayoutManager(linearLayoutManager)
            requireView().findViewById<RecyclerView>(R.id.rlLessonMenu).setItemAnimator(
                DefaultItemAnimator()
            )
            requireView().findViewById<RecyclerView>(R.id.rlLessonMenu).isNestedScrollingEnabled =
                false
            requireView().findViewById<RecyclerView>(R.id.rlLessonMenu)
                .setAdapter(lessonPlanAdapter)
            lessonPlanAdapter.notifyDataSetChanged()
        } else {
            requireView().findViewById<AppCompatTextView>(R.id.txtLessonEmpty).visibility =
                View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.rlLessonMenu).visibility = View.GONE
        }
    }

    /**
     * isNew chooses how the response is cached: true (no cached row) inserts a new row, false (a
     * stale row) updates the row matched by startDate and stuId.
     */
    private fun apiCallGetLessonPlanDayWise(startDate: String, endDate: String, isNew: Boolean = true) {
        // Shows the progress bar while the API view model reports a call as running and hides it
        // otherwise.
        lessonPlanApisViewModel.callRunning.observe(this) { runningUiModel ->
            runningUiModel?.let {
                if (requireView().findViewById<View?>(R.id.pbLessonPlanChild) != null)
                    requireView().findViewById<ProgressBar>(R.id.pbLessonPlanChild).visibility =
                        if (runningUiModel.isRunning) View.VISIBLE else View.GONE
            }
        }
        lessonPlanApisViewModel.getLessonPlanList(startDate, endDate)
            .observe(this) { data: WebResponseModel ->
                if (data.success == true) {
                    // data.data is the JSON array text; the same raw string is stored in the
                    // cache, so a later cache read parses it the same way.
                    lessonPlanModel = Gson().fromJson(data.data, Array<LessonPlanModel>::class.java)
                    updateListData(lessonPlanModel)
                    if (isNew) {
                        if (stuId!=null)
                        lessonPlanViewModel.insertLessonPlanData(
                            LocalLessonPlanModel(
                                stuId.toString(),
                                startDate,
                                Utils.compareWithCurrentDate(startDate, "MM/dd/yyyy"),
                                true,
                                Calendar.getInstance().timeInMillis, data.data
                            )
                        )
                    } else {
                        if (stuId!=null)
                        lessonPlanViewModel.updateLessonPlanData(
                            startDate, stuId!!, LocalLessonPlanModel(
                                stuId.toString(),
                                startDate,
                                Utils.compareWithCurrentDate(startDate, "MM/dd/yyyy"),
                                true,
                                Calendar.getInstance().timeInMillis, data.data
                            )
                        )
                    }
                }
            }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposal is tied to the fragment's own destruction, not to its view's, which matches the
        // re-subscription guard in onViewCreated.
        if(!lessonDisposable.isDisposed){
            lessonDisposable.dispose()
        }
    }
    private fun displayLessonPlan(strStartDate: String, strEndDate: String){
        stuId= PrefsHelper.getValue("studentId", "")
        if (stuId!=null)
        // Observed with the view lifecycle, so the callback stops when the view is destroyed; if
        // stuId is null nothing is loaded.
        lessonPlanViewModel.getLessonPlanDataForDate(strStartDate,stuId!!).observe(viewLifecycleOwner){ localLessonPlanModel->
            if (localLessonPlanModel!=null){
                val gson = Gson()
                // A row that is both completed and synced is shown straight from the cache with no
                // age check, so it is never refetched here.
                if (localLessonPlanModel.isCompleted && localLessonPlanModel.isSynced){
                    if (requireView().findViewById<View?>(R.id.pbLessonPlanChild) != null)
                        requireView().findViewById<ProgressBar>(R.id.pbLessonPlanChild).visibility =
                            View.GONE
                    lessonPlanModel = gson.fromJson(localLessonPlanModel.lessonPlanData, Array<LessonPlanModel>::class.java)
                    updateListData(lessonPlanModel)
                }else {
                    // A row without updatedOn ends the callback without rendering anything or
                    // touching the progress bar.
                    val updatedOn = localLessonPlanModel.updatedOn ?: return@observe
                    // Cached plans older than six hours are fetched again
                    if ((Calendar.getInstance().timeInMillis - updatedOn > 6 * 60 * 60 * 1000)) {
                        // 6 * 60 * 60 * 1000 is 21,600,000 ms; a row saved seven hours earlier
                        // differs by 25,200,000 ms, so it is refetched with isNew false and its
                        // row is updated.
                        apiCallGetLessonPlanDayWise(strStartDate, strEndDate, false)
                    } else {
                        lessonPlanModel = gson.fromJson(localLessonPlanModel.lessonPlanData, Array<LessonPlanModel>::class.java)
                        updateListData(lessonPlanModel)
                    }
                }
            }else{
                // No cached row exists for this date and student, so the API is called with isNew
                // left true and the result is inserted.
                apiCallGetLessonPlanDayWise(strStartDate,strEndDate)
            }
        }


    }

    /**
     * Shows a non-cancellable alert whose only button dismisses it and calls
     * showCustomDialog(false) again; the host activity must be MainActivity or the cast throws.
     */
    private fun showOkAlertDialog(
        title: String?,
        msg: String?,
        titleColor: Int,
        btnColor: Int
    ) {
        DialogBuilder(requireActivity() as MainActivity)
            .setTitle(title = title)
            .setMessage(message = msg)
            .setCustomPositiveBtn(
                R.string.btn_ok,
                object : DialogBntClickListener {
                    override fun onSubmitClicked(
                        data: String,
                        dialog: AlertDialog
                    ) {
                        dialog.dismiss()
                        showCustomDialog(false)
                    }
                }
            )
            .setTitleColor(titleColor)
            .setPosBtnColor(btnColor)
            .setCancellable(false)
            .createCustomOkAlert().show()
    }
}
