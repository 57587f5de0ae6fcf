/*
 * Shows a screen of up to three icon-and-label tiles whose images, labels, visibility, toolbar
 * title and click targets all depend on the "profile" string passed in the arguments.
 * onViewCreated runs init, which reads that string, sets up the tiles and the permission badge,
 * and for the student profile loads the student's data into studentDataModel. Tile clicks push a
 * new fragment onto the back stack, and the student tiles pass that data on under the key
 * "StudentDetails". Two bus subscriptions keep the screen current. One lives with the view and
 * reloads the student data, and the other lives with the fragment and refreshes the badge.
 */
package com.syvobex.kinderparents.fragment

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.google.gson.Gson
import com.syvobex.kinderparents.R
import com.syvobex.kinderparents.activity.MainActivity
import com.syvobex.kinderparents.eventbus.Bus
import com.syvobex.kinderparents.eventbus.Event.UpdateReportsNotificationCount
import com.syvobex.kinderparents.extension.addFragment
import com.syvobex.kinderparents.extension.showCustomDialog
import com.syvobex.kinderparents.fragment.Message.MedicationFragment
import com.syvobex.kinderparents.fragment.Message.PickupDropoffPerson
import com.syvobex.kinderparents.model.home.StudentsUnreadCountItem
import com.syvobex.kinderparents.model.profile.student.StudentDataModel
import com.syvobex.kinderparents.model.webserviceresponse.WebResponseModel
import com.syvobex.kinderparents.rxevent.RxBus
import com.syvobex.kinderparents.rxevent.RxEventLessonDetail.EventStudentProfile
import com.syvobex.kinderparents.utils.Utils
import com.syvobex.kinderparents.viewmodel.ProfileApisViewModel
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.fragment_parent_profile.*

class ProfileInsideFragment : Fragment(), View.OnClickListener {

    // Picks the branch in every when below. It is read from the "profile" argument, with "" as the
    // default, and a value that matches no branch leaves the tiles as the layout inflates them.
    private lateinit var profile: String

    // Subscription to unread-count updates. It is created in onCreate and disposed in onDestroy,
    // so it lasts across view recreation while the fragment sits on the back stack.
    private var disposableData: Disposable? = null

    /*Api call*/
    private lateinit var profileApisViewModel : ProfileApisViewModel

    // Set only for the student profile and only after a successful response. It stays null until
    // then, so a tile tapped earlier passes a null "StudentDetails".
    private var studentDataModel: StudentDataModel? = null

    // Tied to the view's lifetime: it is created in onViewCreated and disposed in onDestroyView.
    private var studentProfileDisposable: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_parent_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()

        // Each EventStudentProfile reruns apiCalls, which reloads only for the student profile and
        // does nothing for the other profiles.
        studentProfileDisposable = RxBus.listen(EventStudentProfile::class.java)
            .subscribe {
                apiCalls()
            }

    }

    override fun onResume() {
        super.onResume()

        // The casts assume the host is MainActivity. While this screen is in front, the back
        // button shows and the action icon is hidden.
        if (isAdded && activity != null) {
            (activity as MainActivity).setBackButton(true)
            (activity as MainActivity).showActionIcon(View.GONE)
        }
    }

    private fun init() {
        // Scoped to this fragment, so the data and call state belong to this screen alone.
        profileApisViewModel = ViewModelProvider(this)[ProfileApisViewModel::class.java]

        // profile is lateinit and is assigned only here, so the fragment must be created with
        // arguments before setVisibility reads profile.
        arguments?.let {
            profile = it.getString("profile", "")
        }
        // Both setup calls branch on profile. apiCalls comes last, after the click listeners, so
        // the tiles work even before the data arrives.
        setVisibility()

        setProfileView()

        setUnreadCount()
        ivPersonal.setOnClickListener(this)
        ivAllert.setOnClickListener(this)
        ivProgramm.setOnClickListener(this)

        apiCalls()
    }

    private fun setProfileView(){
        // Each branch replaces only the tiles its profile uses. Any tile left out keeps the
        // layout's default image and text. "ledger" only logs here, because setVisibility hides
        // its whole content.
        when (profile) {
            "student" ->{
                ivPersonal.setImageResource(R.drawable.ic_personal)
                txtPersonal.setText(R.string.str_personal)

                ivAllert.setImageResource(R.drawable.ic_aleart_allergies)
                txtAlert.setText(R.string.str_alert)

                ivProgramm.setImageResource(R.drawable.ic_programm)
                txtProgramm.setText(R.string.str_program)
            }

            "doctor" ->{
                ivPersonal.setImageResource(R.drawable.ic_contract)
                txtPersonal.setText(R.string.str_contact)

            }

            "ledger" ->{
                Log.d("TAG:: ", "setProfileView: ")
            }

            "parent" ->{

                ivPersonal.setImageResource(R.drawable.ic_profilehome)
                txtPersonal.setText(R.string.str_profile)

                ivAllert.setImageResource(R.drawable.ic_permisions)
                txtAlert.setText(R.string.str_permission)
            }

            "pick" ->{

                ivPersonal.setImageResource(R.drawable.ic_editexiting)
                txtPersonal.setText(R.string.str_edit_exit)

                ivAllert.setImageResource(R.drawable.ic_add_new)
                txtAlert.setText(R.string.str_add_new)
            }

            "medication" ->{

                ivPersonal.setImageResource(R.drawable.ic_new_medication)
                txtPersonal.setText(R.string.str_new_medication_profile)

                ivAllert.setImageResource(R.drawable.ic_history)
                txtAlert.setText(R.string.str_history)
            }
        }
    }

    private fun setVisibility() {
        // Sets the toolbar title and hides the unused tiles. For example, "doctor" hides the
        // second and third tiles and leaves only the first, while "ledger" hides the whole scroll
        // view nsv_parent_profile.
        when (profile) {
            "student" -> {
                (activity as MainActivity).setToolBarTitle(getString(R.string.lbl_student_profile))
                ivProgramm.visibility = View.VISIBLE
                txtProgramm.visibility = View.VISIBLE
            }

            "doctor" -> {
                (activity as MainActivity).setToolBarTitle(getString(R.string.lbl_doctor_profile))
                ivAllert.visibility = View.GONE
                txtAlert.visibility = View.GONE

                ivProgramm.visibility = View.GONE
                txtProgramm.visibility = View.GONE
            }
            "ledger" -> {
                (activity as MainActivity).setToolBarTitle(getString(R.string.lbl_ledger))
                nsv_parent_profile.visibility = View.GONE
            }

            "parent" -> {
                (activity as MainActivity).setToolBarTitle(getString(R.string.lbl_parent_profile))
                ivProgramm.visibility = View.GONE
                txtProgramm.visibility = View.GONE
            }

            "pick" -> {
                (activity as MainActivity).setToolBarTitle(getString(R.string.lbl_pick_authorization))
                ivProgramm.visibility = View.GONE
                txtProgramm.visibility = View.GONE
            }

            "medication" -> {
                (activity as MainActivity).setToolBarTitle(getString(R.string.lbl_medication_info))
                ivProgramm.visibility = View.GONE
                txtProgramm.visibility = View.GONE
            }
        }
    }

    override fun onClick(view: View?) {
        // The three tiles map to three handlers, and each handler then branches on profile.
        when (view?.id) {
            R.id.ivPersonal -> {
                imageOneClick()
            }
            R.id.ivAllert -> {
                imageTwoClick()
            }
            R.id.ivProgramm -> {
                imageThreeClick()
            }
        }
    }

    private fun imageOneClick() {
        // Each branch adds its screen to R.id.fragment_container on the back stack with no
        // animation. Only "student" sends a bundle, carrying studentDataModel.
        when (profile) {
            "student" -> {
                val nextFragment: Fragment = PersonalFragment()
                val bundle = Bundle()
                bundle.putParcelable("StudentDetails", studentDataModel)
                addFragment(
                    activity as AppCompatActivity,
                    nextFragment,
                    R.id.fragment_container,
                    withAddToBackStack = true,
                    isAnimate = false,
                    bundle
                )
            }
            "doctor" -> {
                val nextFragment: Fragment = MedicationContact()
                addFragment(
                    activity as AppCompatActivity,
                    nextFragment,
                    R.id.fragment_container,
                    withAddToBackStack = true,
                    isAnimate = false, null
                )
            }
            "parent" -> {
                val nextFragment: Fragment = EditProfileFragment()
                addFragment(
                    activity as AppCompatActivity,
                    nextFragment,
                    R.id.fragment_container,
                    withAddToBackStack = true,
                    isAnimate = false, null
                )
            }

            "pick" -> {
                val nextFragment: Fragment = PickupDropOffPersonListing()
                addFragment(
                    activity as AppCompatActivity,
                    nextFragment,
                    R.id.fragment_container,
                    withAddToBackStack = true,
                    isAnimate = false, null
                )
            }

            "medication" -> {
                val nextFragment: Fragment = MedicationFragment()
                addFragment(
                    activity as AppCompatActivity,
                    nextFragment,
                    R.id.fragment_container,
                    withAddToBackStack = true,
                    isAnimate = false, null
                )
            }

        }
    }

    private fun imageTwoClick() {
        // No branch exists for "doctor" or "ledger", so a tap on the second tile does nothing for
        // them. setVisibility hides that tile for "doctor" in any case.
        when (profile) {
            "student" -> {
                val nextFragment: Fragment = AllertFragment()
                val bundle = Bundle()
                bundle.putParcelable("StudentDetails", studentDataModel)
                addFragment(
                    activity as AppCompatActivity,
                    nextFragment,
                    R.id.fragment_container,
                    withAddToBackStack = true,
                    isAnimate = false,
                    bundle
                )
            }

            "parent" -> {
                val nextFragment: Fragment = PermissionsFragment()
                addFragment(
                    activity as AppCompatActivity,
                    nextFragment,
                    R.id.fragment_container,
                    withAddToBackStack = true,
                    isAnimate = false,
                    null
                )
            }

            "pick" -> {
                val nextFragment: Fragment = PickupDropoffPerson()
                addFragment(
                    activity as AppCompatActivity,
                    nextFragment,
                    R.id.fragment_container,
                    withAddToBackStack = true,
                    isAnimate = false, null
                )
            }

            "medication" -> {
                val nextFragment: Fragment = MedicationHistory()
                addFragment(
                    activity as AppCompatActivity,
                    nextFragment,
                    R.id.fragment_container,
                    withAddToBackStack = true,
                    isAnimate = false, null
                )
            }
        }
    }

    private fun imageThreeClick() {
        // Only the student profile shows the third tile, so it is the only branch here.
        when (profile) {
            "student" -> {
                val nextFragment: Fragment = ProgramFragment()
                val bundle = Bundle()
                bundle.putParcelable("StudentDetails", studentDataModel)
                addFragment(
                    activity as AppCompatActivity,
                    nextFragment,
                    R.id.fragment_container,
                    withAddToBackStack = true,
                    isAnimate = false,
                    bundle
                )
            }
        }
    }

    private fun apiCalls() {
        // Only the student profile calls the service. Other profiles open their screens without
        // fetched data.
        if (profile == "student") {
            // Both observers are bound to viewLifecycleOwner, so they stop when the view is
            // destroyed. The running flag shows or hides the progress dialog.
            profileApisViewModel.getCallRunning().observe(viewLifecycleOwner) {
                it?.let { it1 -> showCustomDialog(it1.isRunning) }
            }

            profileApisViewModel.studentProfile()
                .observe(viewLifecycleOwner) { it: WebResponseModel? ->
                    it?.let {
                        // On success, Gson parses the response's data into StudentDataModel. A
                        // failed response keeps the previous value.
                        if (it.success!!) {
                            studentDataModel =
                                Gson().fromJson(it.data, StudentDataModel::class.java)
                        }
                    }
                }
        }

    }


    private fun setUnreadCount() {
        // This may also run from the bus callback while the fragment is detached, so it leaves
        // early when there is no activity.
        if (!isAdded || activity == null)
            return

        // The count comes from the student MainActivity currently holds, and both it and its
        // permission field can be null.
        val studentUnreadCountItem: StudentsUnreadCountItem? =
            (activity as MainActivity).getCurrentStudentCount()
        val permissionCount: Int? = studentUnreadCountItem?.permission

        /*
        * Show the unread permissions badge only on the parent profile
        * */
        if (profile == "parent" && permissionCount != null && permissionCount > 0) {
            // view is null after onDestroyView, and then these safe calls do nothing.
            view?.findViewById<AppCompatImageView>(R.id.imgPermissionsBadge)?.visibility =
                View.VISIBLE
            view?.findViewById<AppCompatImageView>(R.id.imgPermissionsBadge)?.setImageDrawable(
                Utils.generateBadge(
                    permissionCount
                )
            )
        } else {

            view?.findViewById<AppCompatImageView>(R.id.imgPermissionsBadge)?.visibility =
                View.GONE
        }
    }


    // Each UpdateReportsNotificationCount event recomputes the badge from MainActivity's current
    // count.
    private fun listenUnreadPermissionUpdateEvent() {

        disposableData = Bus.listen(UpdateReportsNotificationCount::class.java).subscribe {
            setUnreadCount()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Subscribes in onCreate rather than with the view, so updates that arrive while the view
        // is gone still reach setUnreadCount.
        listenUnreadPermissionUpdateEvent()
    }

    override fun onDestroyView() {
        // Disposing here, before super, stops a later EventStudentProfile from calling apiCalls
        // after the view is gone, since apiCalls needs viewLifecycleOwner.
        studentProfileDisposable?.dispose()
        studentProfileDisposable = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        // The badge subscription ends only when the fragment itself is destroyed, which pairs it
        // with onCreate.
        disposableData?.dispose()
        disposableData = null
        super.onDestroy()
    }

}
