/*
 * Lets a parent edit a student's enrolment: the main program, one schedule slot with optional
 * custom start and end times, the week days attended and the add-on programs, then submits the
 * whole set. init reads the student's saved details from the arguments and starts four ViewModel
 * requests. Each observer parses its JSON with Gson, filters or marks the saved choices, and binds
 * its own RecyclerView. The adapters report clicks back through onItemClick with a string tag.
 * Those handlers change the shared lists and the student's week-day object in place, and
 * apiCallSubmit reads that same state to build the request.
 */
package com.syvobex.kinderparents.fragment

import android.app.AlertDialog
import android.app.TimePickerDialog
import android.app.TimePickerDialog.OnTimeSetListener
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.google.gson.Gson
import com.syvobex.kinderparents.R
import com.syvobex.kinderparents.activity.MainActivity
import com.syvobex.kinderparents.adapter.AddOnsAdapter
import com.syvobex.kinderparents.adapter.ProgramsAdapter
import com.syvobex.kinderparents.adapter.WorkingDaysAdapter
import com.syvobex.kinderparents.adapter.WorkingHoursAdapter
import com.syvobex.kinderparents.extension.getPref
import com.syvobex.kinderparents.extension.hideKeyboard
import com.syvobex.kinderparents.extension.setAnimatedOnClickListener
import com.syvobex.kinderparents.extension.showCustomDialog
import com.syvobex.kinderparents.helper.DialogBuilder
import com.syvobex.kinderparents.helper.Logger
import com.syvobex.kinderparents.helper.PrefsHelper
import com.syvobex.kinderparents.listener.DialogBntClickListener
import com.syvobex.kinderparents.listener.OnRecyclerItemClick
import com.syvobex.kinderparents.listener.OnRecyclertemDayClick
import com.syvobex.kinderparents.model.profile.student.StudentDataModel
import com.syvobex.kinderparents.model.profile.student.program.GetAllAddonProgramSchedules
import com.syvobex.kinderparents.model.profile.student.program.ProgramBySchool
import com.syvobex.kinderparents.model.profile.student.program.ProgramScheduleGetByProgram
import com.syvobex.kinderparents.model.profile.student.program.SchoolWorkingHour
import com.syvobex.kinderparents.viewmodel.ProfileApisViewModel
import java.util.Calendar
import org.json.JSONArray
import org.json.JSONObject

/**
 * Implements both adapter click interfaces and the button listener. Every adapter is built with
 * this fragment as its callback, so all row clicks come back to the onItemClick overloads below.
 */
class ProgramFragment : Fragment(), OnRecyclerItemClick, View.OnClickListener, OnRecyclertemDayClick {
    /**
     * Scoped to this fragment through ViewModelProvider(this). Every data request, the
     * call-running state and the server dialog events come from it.
     */
    private lateinit var profileApisViewModel: ProfileApisViewModel

    /**
     * Read from the "StudentDetails" argument in init. Many calls below dereference it and its
     * nested details with !!, so they throw if it or those details are missing. Its
     * studentWeekDayDetail is changed in place by day clicks and read again on submit.
     */
    private var studentDataModel : StudentDataModel? = null

    private var programAdapter: ProgramsAdapter? = null
    private var workingDaysAdapter: WorkingDaysAdapter? = null
    private var workingHoursAdapter: WorkingHoursAdapter? = null

    private var addOnsAdapter: AddOnsAdapter? = null

    /**
     * Follows the running flag of the call-running LiveData while a submit is observed.
     */
    var isCallRunning = false
    /**
     * Set after a successful submit so that pressing OK on the alert goes back. clickBack clears
     * it again.
     */
    var isGoBack = false
        private set

    /**
     * Only the non-add-on programs, so a click position from the programs adapter indexes this
     * list and not the raw server list.
     */
    private val availablePrograms: ArrayList<ProgramBySchool> = ArrayList()
    private val availableDays: ArrayList<SchoolWorkingHour> = ArrayList()
    /**
     * Schedules of the currently selected program. The isCheckedTime flag on an item marks the
     * slot sent on submit, and start/end times may be edited here in place.
     */
    private val availableTimings: ArrayList<ProgramScheduleGetByProgram> = ArrayList()
    /**
     * Add-on catalogue with isCheckAddon flags. The flags start from the saved add-ons and are
     * toggled by row clicks.
     */
    private val addOnsList: ArrayList<GetAllAddonProgramSchedules> = ArrayList()
    private val checkedAddOns: ArrayList<String> = ArrayList()

    /**
     * Becomes true once any start or end time is picked. The checked slot is sent as customized
     * when this is set or when it is the saved customized schedule.
     */
    private var isScheduleTime = false

    /**
     * Only inflates the layout. All view lookups happen after onViewCreated through requireView.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_program, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    /**
     * Hides the activity's action icon each time this screen resumes. The cast assumes the host is
     * MainActivity.
     */
    override fun onResume() {
        super.onResume()
        activity?.let { context ->
            if (isAdded) (context as MainActivity).showActionIcon(View.GONE)
        }
    }

    /**
     * The ViewModel and studentDataModel must be set before the four requests, because their
     * observers read both. The saved programId is passed with isFromAdapter false so the programs
     * list is not rebuilt here. The requests are independent, and each list appears whenever its
     * response arrives.
     */
    private fun init() {
        (activity as MainActivity).setToolBarTitle(
            "${getString(R.string.str_program)} - ${getPref("kidName", " ")}"
        )
        profileApisViewModel = ViewModelProvider(this)[ProfileApisViewModel::class.java]

        arguments?.let { args ->
            studentDataModel = args.getParcelable("StudentDetails")
        }

        getProgramsList()
        getWorkingDaysList()
        // The !! throws if the saved student has no program detail.
        getWorkingTimeRangeList(studentDataModel?.studentProgramScheduleDetail?.studentProgramDetail?.programId!!, false)
        getAddOnsList()

        val btnSubmit = requireView().findViewById<MaterialButton>(R.id.btnSubmit)
        btnSubmit.setAnimatedOnClickListener(this)

        val btnCancel = requireView().findViewById<MaterialButton>(R.id.btnCancel)
        btnCancel.setAnimatedOnClickListener(this)

            // A null flag counts as false. INVISIBLE keeps the label's space in the layout, unlike
            // GONE.
            val isChanged = studentDataModel?.studentDetail?.IsProgramChangedByParent ?: false
            if (isChanged){
                requireView().findViewById<TextView>(R.id.tvPendingApprovalProgram).visibility =
                    View.VISIBLE
            }else{
                requireView().findViewById<TextView>(R.id.tvPendingApprovalProgram).visibility =
                    View.INVISIBLE
            }

    }

    /**
     * Keeps only items whose isAddOn is false, and a null isAddOn throws. Example: [A(false),
     * B(true), C(false)] becomes [A, C], so a click at position 1 refers to C. The adapter also
     * gets the saved programId so it can mark the current program.
     */
    private fun setupProgramDataRecyclerView(list : ArrayList<ProgramBySchool>) {

        availablePrograms.clear()
        for (i in list){
            if (!i.isAddOn!!){
                availablePrograms.add(i)
            }
        }
        programAdapter = ProgramsAdapter(availablePrograms, requireActivity(),
            studentDataModel?.studentProgramScheduleDetail?.studentProgramDetail?.programId!!, this)
        requireView().findViewById<RecyclerView>(R.id.rvPrograms).layoutManager = LinearLayoutManager(requireActivity(), RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rvPrograms).adapter = programAdapter
        requireView().findViewById<RecyclerView>(R.id.rvPrograms).setHasFixedSize(false)
        requireView().findViewById<RecyclerView>(R.id.rvPrograms).isNestedScrollingEnabled = false
    }


    /**
     * Only a response with success true is parsed, and a null success throws on !!. The observer
     * uses the fragment itself as lifecycle owner.
     */
    private fun getProgramsList() {
        profileApisViewModel.getProgramBySchool().observe(this) { responseModel ->
            responseModel?.let { model ->
                if (model.success!!) {
                    val temp: Array<ProgramBySchool> = Gson().fromJson(
                        model.data,
                        Array<ProgramBySchool>::class.java
                    )
                    setupProgramDataRecyclerView(temp.toCollection(ArrayList()))
                }
            }
        }
    }

    /**
     * Keeps only days whose isWorking is true. The adapter receives the same week-day object that
     * day clicks change, so both show and edit one state.
     */
    private fun setupDaysRecyclerView(list : ArrayList<SchoolWorkingHour>) {
        availableDays.clear()
        for (i in list){
            if(i.isWorking!!){
                availableDays.add(i)
            }
        }
        workingDaysAdapter = WorkingDaysAdapter(availableDays, requireActivity(),
            studentDataModel?.studentWeekDayDetail!!, this)
        requireView().findViewById<RecyclerView>(R.id.rvDays).layoutManager = LinearLayoutManager(requireActivity(), RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rvDays).adapter = workingDaysAdapter
        requireView().findViewById<RecyclerView>(R.id.rvDays).setHasFixedSize(false)
        requireView().findViewById<RecyclerView>(R.id.rvDays).isNestedScrollingEnabled = false
    }

    private fun getWorkingDaysList() {
        profileApisViewModel.getWorkingDays().observe(this) { responseModel ->
            responseModel?.let { model ->
                if (model.success!!) {
                    val temp: Array<SchoolWorkingHour> = Gson().fromJson(
                        model.data,
                        Array<SchoolWorkingHour>::class.java
                    )
                    setupDaysRecyclerView(temp.toCollection(ArrayList()))
                }
            }
        }
    }

    /**
     * Builds a new adapter on every call instead of updating the old one. index is -1 when the
     * saved slot is present, otherwise the position to mark. The saved programScheduleId is passed
     * as well.
     */
    private fun setupTimeRecyclerView(list : ArrayList<ProgramScheduleGetByProgram>,index: Int) {
        workingHoursAdapter = WorkingHoursAdapter(list, requireActivity(),
            studentDataModel?.studentProgramScheduleDetail?.programScheduleId!!, index ,this)
        requireView().findViewById<RecyclerView>(R.id.rvTime).layoutManager = LinearLayoutManager(requireActivity(), RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rvTime).adapter = workingHoursAdapter
        requireView().findViewById<RecyclerView>(R.id.rvTime).setHasFixedSize(false)
        requireView().findViewById<RecyclerView>(R.id.rvTime).isNestedScrollingEnabled = false
    }

    /**
     * Registers a call-running observer that shows or hides the progress dialog, then loads
     * schedules for programId. Every call, whether from init or a program click, adds new
     * observers.
     */
    private fun getWorkingTimeRangeList(programId: String, isFromAdapter: Boolean) {
        profileApisViewModel.getCallRunning().observe(this){ model->
            model?.let {
                showCustomDialog(it.isRunning)
            }
        }
        profileApisViewModel.getWorkingTime(programId).observe(this) { responseModel ->
            responseModel?.let { model ->
                if (model.success!!) {
                    val temp: Array<ProgramScheduleGetByProgram> = Gson().fromJson(
                        model.data,
                        Array<ProgramScheduleGetByProgram>::class.java
                    )
                    // The list is refilled in place, so adapters and the submit builder keep
                    // pointing at the same ArrayList.
                    availableTimings.clear()
                    availableTimings.addAll(temp.toCollection(ArrayList()))
                    var isCheckedFound = false
                    if (availableTimings.size > 0) {
                        // Marks the item matching the saved schedule id. If that saved schedule
                        // was customized, the item's start and end are overwritten with the custom
                        // times so the row shows what the student actually has.
                        availableTimings.forEachIndexed{ index, timingItem ->
                            if (timingItem.programScheduleId == studentDataModel?.studentProgramScheduleDetail?.programScheduleId!!){
                                if (studentDataModel?.studentProgramScheduleDetail?.isProgramScheduleTimeCustomized!!){
                                    timingItem.startTime = studentDataModel?.studentProgramScheduleDetail?.programScheduleCustomStartTime
                                    timingItem.endTime = studentDataModel?.studentProgramScheduleDetail?.programScheduleCustomEndTime
                                }
                                timingItem.isCheckedTime = true
                                isCheckedFound = true
                            }
                        }
                    }

                    // When the saved slot is not in this program, for example after switching
                    // programs, the first slot becomes the default. The adapter gets index 0 and
                    // item 0 is flagged, so submit sends it. An empty list leaves nothing checked.
                    if (isCheckedFound){
                        setupTimeRecyclerView(availableTimings, -1)
                    }else{
                        setupTimeRecyclerView(availableTimings, 0)
                        if (availableTimings.isNotEmpty()) {
                            availableTimings[0].isCheckedTime = true
                        }
                    }
                    // Only on a program click: the programs adapter is rebuilt with the new
                    // programId, so the new choice is marked instead of the saved one.
                    if (isFromAdapter){
                        programAdapter = ProgramsAdapter(availablePrograms, requireActivity(),
                            programId, this)
                        requireView().findViewById<RecyclerView>(R.id.rvPrograms).layoutManager = LinearLayoutManager(requireActivity(), RecyclerView.VERTICAL, false)
                        requireView().findViewById<RecyclerView>(R.id.rvPrograms).adapter = programAdapter
                        requireView().findViewById<RecyclerView>(R.id.rvPrograms).setHasFixedSize(false)
                        requireView().findViewById<RecyclerView>(R.id.rvPrograms).isNestedScrollingEnabled = false
                    }
                }
            }
        }
    }

    /**
     * The adapter also receives the saved add-on details, and the !! throws if they are null.
     */
    private fun setupAddOnsRecyclerView() {
        addOnsAdapter = AddOnsAdapter(addOnsList, requireActivity(),
            studentDataModel?.addOnProgramScheduleDetail!!, this)
        requireView().findViewById<RecyclerView>(R.id.rvAddOns).layoutManager = LinearLayoutManager(requireActivity(), RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rvAddOns).adapter = addOnsAdapter
        requireView().findViewById<RecyclerView>(R.id.rvAddOns).setHasFixedSize(false)
        requireView().findViewById<RecyclerView>(R.id.rvAddOns).isNestedScrollingEnabled = false
    }

    /**
     * The nested loop checks every catalogue item against every saved add-on. Example: catalogue
     * [X, Y, Z] and saved [Z] leaves only Z checked. size!! throws when the saved add-on list is
     * null.
     */
    private fun getAddOnsList() {
        profileApisViewModel.getAddOns().observe(this) { responseModel ->
            responseModel?.let { model ->
                if (model.success!!) {
                    val temp: Array<GetAllAddonProgramSchedules> = Gson().fromJson(
                        model.data,
                        Array<GetAllAddonProgramSchedules>::class.java
                    )
                    addOnsList.clear()
                    addOnsList.addAll(temp.toCollection(ArrayList()))
                    if (studentDataModel?.addOnProgramScheduleDetail?.size!! > 0){

                        for (i in addOnsList.indices){
                            for (j in studentDataModel?.addOnProgramScheduleDetail!!.indices){
                                if (addOnsList[i].programScheduleId!! == studentDataModel?.addOnProgramScheduleDetail?.get(j)?.programScheduleId){
                                    addOnsList[i].isCheckAddon = true
                                }
                            }
                        }
                    }
                    setupAddOnsRecyclerView()
                }
            }
        }
    }

    /**
     * The typeOfClick tag comes from the adapters, and position indexes the list that belongs to
     * that tag.
     */
    override fun onItemClick(view: View, position: Int, typeOfClick: String) {
        when (typeOfClick) {
            "programItemClick" -> {
                // Reloading schedules re-marks the saved slot only if its id exists in the new
                // program. Otherwise the first slot is chosen by default.
                val programId = availablePrograms[position].programId!!
                getWorkingTimeRangeList(programId, true)

                // `== false` is not true for null, so a null isTypeOfBillingCycle hides the note.
                if (availablePrograms[position].isTypeOfBillingCycle == false){
                    requireView().findViewById<AppCompatTextView>(R.id.tvDisplayNote).visibility = View.VISIBLE
                }else{
                    requireView().findViewById<AppCompatTextView>(R.id.tvDisplayNote).visibility = View.GONE
                }
            }
            "timeItemClick"->{
                // The adapter is rebuilt with the clicked row marked. The flags are then reset so
                // only that row is checked, and createProgramScheduleDetailRequest uses those
                // flags.
                setupTimeRecyclerView(availableTimings, position)
                availableTimings.forEachIndexed { index, timingItem ->
                    timingItem.isCheckedTime = index == position
                }

            }
            "addOnItemClick"->{
                // Toggles the checkbox in the clicked row, then copies its state into the model.
                // The model flag is what survives row recycling and what the add-ons request
                // reads.
                view.findViewById<CheckBox>(R.id.chkItem).isChecked = !view.findViewById<CheckBox>(R.id.chkItem).isChecked
                addOnsList[position].isCheckAddon = view.findViewById<CheckBox>(R.id.chkItem).isChecked
            }
            "startTimeItemClick" -> {
                // The picker opens at the device's current time in 12-hour mode. The chosen time
                // is padded to HH:mm:00, so 9:05 becomes "09:05:00". It is stored on the slot at
                // the clicked position.
                val mcurrentTime: Calendar = Calendar.getInstance()
                val hour: Int = mcurrentTime.get(Calendar.HOUR_OF_DAY)
                val minute: Int = mcurrentTime.get(Calendar.MINUTE)
                val mTimePicker = TimePickerDialog(
                    requireActivity(),
                    OnTimeSetListener { _, selectedHour, selectedMinute ->
                        val hOfSelectedGMT = "%02d".format(selectedHour)
                        val mOfSelectedGMT = "%02d".format(selectedMinute)
                        val currentGMTTime = "$hOfSelectedGMT:$mOfSelectedGMT:00"

                        Logger.e("START CLICKED ::  POSITION ::$position $currentGMTTime : 00")
                        availableTimings[position].startTime = currentGMTTime
                        setupTimeRecyclerView(availableTimings, position)

                        // Once any time is picked, every later submit in this fragment reports the
                        // chosen slot as customized.
                        isScheduleTime = true

                    },
                    hour,
                    minute,
                    false
                )

                mTimePicker.show()
            }
            "endTimeItemClick" -> {
                // Same flow as the start picker, but it writes endTime.
                val mcurrentTime: Calendar = Calendar.getInstance()
                val hour: Int = mcurrentTime.get(Calendar.HOUR_OF_DAY)
                val minute: Int = mcurrentTime.get(Calendar.MINUTE)
                val mTimePicker = TimePickerDialog(
                    requireActivity(),
                    OnTimeSetListener { _, selectedHour, selectedMinute ->
                        val hOfSelectedGMT = "%02d".format(selectedHour)
                        val mOfSelectedGMT = "%02d".format(selectedMinute)
                        val currentGMTTime = "$hOfSelectedGMT:$mOfSelectedGMT:00"

                        Logger.e("END CLICKED ::  POSITION ::$position $currentGMTTime : 00")
                        availableTimings[position].endTime = currentGMTTime
                        setupTimeRecyclerView(availableTimings, position)

                        isScheduleTime = true
                    },
                    hour,
                    minute,
                    false
                )

                mTimePicker.show()
            }
        }
    }

    /**
     * dayCode 1 to 7 maps to Monday through Sunday. Any other or null code only toggles the
     * checkbox. The change goes straight into the shared week-day object that submit serialises.
     */
    override fun onItemClick(view: View, position: Int, typeOfClick: String, dayCode: Int?) {
        if (typeOfClick == "daysItemClick") {
            view.findViewById<CheckBox>(R.id.chkItem).isChecked = !view.findViewById<CheckBox>(
                R.id.chkItem
            ).isChecked

            val item = studentDataModel?.studentWeekDayDetail
            val isMarked = view.findViewById<CheckBox>(R.id.chkItem).isChecked
            when (dayCode) {
                1 -> item?.isMonday = isMarked
                2 -> item?.isTuesday = isMarked
                3 -> item?.isWednesday = isMarked
                4 -> item?.isThursday = isMarked
                5 -> item?.isFriday = isMarked
                6 -> item?.isSaturday = isMarked
                7 -> item?.isSunday = isMarked
            }
        }
    }

    /**
     * Hides the keyboard before either action. Cancel leaves the screen without sending anything.
     */
    override fun onClick(v: View?) {
        val mainActivity: AppCompatActivity = activity as AppCompatActivity
        mainActivity.hideKeyboard()
        when (v?.id) {
            R.id.btnCancel -> {
                activity?.onBackPressed()
            }
            R.id.btnSubmit -> { //Call Submit API
                apiCallSubmit()
            }
        }
    }

    /**
     * Ids of every add-on with its flag set. With none checked, an empty array is sent.
     */
    private fun createAddOnProgramScheduleIdsRequest(): JSONArray {
        val requestArray = JSONArray()
        for (item in addOnsList){
            if (item.isCheckAddon){
                requestArray.put(item.programScheduleId)
            }
        }
        return requestArray
    }

    /**
     * Keys follow the spelling used here, including "IsSatuarday". Values come from the week-day
     * object as changed by day clicks.
     */
    private fun createStudentWeekDayDetailRequest(): JSONObject {
        val requestObject = JSONObject()
        val item = studentDataModel?.studentWeekDayDetail
        requestObject.put("IsMonday", item?.isMonday)
        requestObject.put("IsTuesday",item?.isTuesday)
        requestObject.put("IsWednesday",item?.isWednesday)
        requestObject.put("IsThursday",item?.isThursday)
        requestObject.put("IsFriday",item?.isFriday)
        requestObject.put("IsSatuarday",item?.isSaturday)
        requestObject.put("IsSunday",item?.isSunday)

        return requestObject
    }

    /**
     * Filled from the checked slot. If several were checked, the last one wins, and with none the
     * object stays empty. Example: saved slot S2 was customized; choosing S3 without picking a
     * time gives false, while keeping S2 gives true.
     */
    private fun createProgramScheduleDetailRequest(): JSONObject {
        val requestObject = JSONObject()

        availableTimings.forEachIndexed { index, timingItem ->
            if (timingItem.isCheckedTime) {
                val savedDetail = studentDataModel?.studentProgramScheduleDetail
                val isSavedCustom = timingItem.programScheduleId == savedDetail?.programScheduleId &&
                        savedDetail?.isProgramScheduleTimeCustomized == true
                requestObject.put("IsScheduleTimeCustomized", isScheduleTime || isSavedCustom)
                requestObject.put("ProgramScheduleCustomEndTime", timingItem.endTime)
                requestObject.put("ProgramScheduleId", timingItem.programScheduleId)
                requestObject.put("ProgramScheduleCustomStartTime", timingItem.startTime)
            }
        }

        return requestObject
    }

    /**
     * Registers the running-state observer, then builds the three payloads from the current
     * in-memory state before posting. The studentId default is "", so the !! fails only if the
     * helper returns null.
     */
    private fun apiCallSubmit() {
        profileApisViewModel.getCallRunning().observe(this) { model ->
            model?.let {
                isCallRunning = it.isRunning
                if (isAdded && activity != null) showCustomDialog(it.isRunning)
            }
        }

        val addOns = createAddOnProgramScheduleIdsRequest()
        val studentID = PrefsHelper.getValue("studentId", "")
        val weekDays = createStudentWeekDayDetailRequest()
        val programSchedule = createProgramScheduleDetailRequest()

        profileApisViewModel.postProgramProfile(addOns, studentID!!, weekDays, programSchedule).observe(this) { model ->
            if (model.success!!) {
                // Set before the alert is shown, so its OK button goes back.
                isGoBack = true
                var msg = getString(R.string.str_program_success)
                // A data value of "false" replaces the success text with the approval message.
                if (model.data == "false") {
                    msg = getString(R.string.str_parent_profile_approval)
                }
                val titleVal = getString(R.string.dialog_title_info)
                showOkAlertDialog(
                    titleVal,
                    msg,
                    R.color.title_blue,
                    R.color.title_orange
                )
            }
        }

        //Dialog observer...
        profileApisViewModel.getDialog().observe(this) { model ->
            if (model.show) {
                showOkAlertDialog(
                    model.title,
                    model.msg,
                    model.titleColor,
                    model.btnColor
                )
                // The shown flag is cleared on the stored event object. LiveData hands its last
                // value to each new observer, so without this a re-registered observer would show
                // the same dialog again.
                model.show = false
            }
        }
    }

    /**
     * The alert cannot be cancelled and has only an OK button. OK goes back only when isGoBack is
     * set, and dismisses the dialog either way.
     */
    private fun showOkAlertDialog(title: String?, msg: String?, titleColor: Int, btnColor: Int) {
        DialogBuilder(activity as AppCompatActivity)
            .setTitle(title = title)
            .setMessage(message = msg)
            .setCustomPositiveBtn(R.string.btn_ok,
                object : DialogBntClickListener {
                    override fun onSubmitClicked(email: String, dialog: AlertDialog) {
                        if (isGoBack) clickBack()
                        dialog.dismiss()
                    }
                }).setTitleColor(titleColor).setPosBtnColor(btnColor)
            .setCancellable(false)
            .createCustomOkAlert().show()
    }

    /**
     * Clears the flag before going back, so a later alert does not also pop the screen.
     */
    private fun clickBack() {
        isGoBack = false
        activity?.onBackPressed()
    }
}
