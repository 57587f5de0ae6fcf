package com.syvobex.kinderparents.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.syvobex.kinderparents.R
import com.syvobex.kinderparents.activity.MainActivity
import com.syvobex.kinderparents.eventbus.Bus
import com.syvobex.kinderparents.eventbus.Event
import com.syvobex.kinderparents.extension.addFragment
import com.syvobex.kinderparents.extension.showNotificationDialog
import com.syvobex.kinderparents.helper.Logger
import com.syvobex.kinderparents.utils.Utils
import com.syvobex.kinderparents.viewmodel.ProfileApisViewModel
import io.reactivex.disposables.Disposable

/**
 * The Profile tab: one card per profile of the family. Each card opens ProfileInsideFragment for
 * its profile type ("student", "parent", "doctor", "pick", "medication") over this screen in
 * MainActivity's container. The ledger card opens ProfileInsideFragment for "ledger", which gives
 * the ledger its title and back button, with LedgerFragment inside it.
 *
 * The parent card shows the selected student's unread permission forms. Permission forms still
 * waiting for the parent are listed in a dialog when the tab opens.
 */
class ProfileFragment : Fragment(), View.OnClickListener {

    private lateinit var profileApisViewModel: ProfileApisViewModel
    private var disposableCount: Disposable? = null
    private var disposableNotification: Disposable? = null
    private var isShowingNotification = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        profileApisViewModel = ViewModelProvider(this)[ProfileApisViewModel::class.java]

        view.findViewById<View>(R.id.cvStudent).setOnClickListener(this)
        view.findViewById<View>(R.id.cvParent).setOnClickListener(this)
        view.findViewById<View>(R.id.cvDoctor).setOnClickListener(this)
        view.findViewById<View>(R.id.cvPick).setOnClickListener(this)
        view.findViewById<View>(R.id.cvMedia).setOnClickListener(this)
        view.findViewById<View>(R.id.cvledger).setOnClickListener(this)

        setUnreadCount()
        listenUnreadCount()
        listenShowNotificationAgain()
        checkNotification(false)
    }

    override fun onResume() {
        super.onResume()
        if (isAdded && activity != null) {
            (activity as MainActivity).setBackButton(false)
            (activity as MainActivity).showActionIcon(View.GONE)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (disposableCount != null && disposableCount?.isDisposed == false)
            disposableCount?.dispose()
        if (disposableNotification != null && disposableNotification?.isDisposed == false)
            disposableNotification?.dispose()
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.cvStudent -> openProfile("student")
            R.id.cvParent -> openProfile("parent")
            R.id.cvDoctor -> openProfile("doctor")
            R.id.cvPick -> openProfile("pick")
            R.id.cvMedia -> openProfile("medication")
            R.id.cvledger -> openLedger()
        }
    }

    /**
     * Adds ProfileInsideFragment for the given profile type on the back stack, tagged with its
     * class name like every screen in MainActivity.
     */
    private fun openProfile(profile: String): ProfileInsideFragment {
        val bundle = Bundle()
        bundle.putString("profile", profile)
        val fragment = ProfileInsideFragment()
        addFragment(
            activity as AppCompatActivity,
            fragment,
            R.id.mainContainer,
            true,
            false,
            bundle
        )
        return fragment
    }

    /**
     * addFragment runs its transaction at once, so the "ledger" page already has its view, and
     * LedgerFragment goes into that page's fragment_container as its child. Back then closes both
     * together.
     */
    private fun openLedger() {
        val ledgerPage = openProfile("ledger")
        ledgerPage.childFragmentManager.beginTransaction()
            .add(R.id.fragment_container, LedgerFragment(), LedgerFragment::class.java.name)
            .commit()
    }

    /**
     * Same count as the parent page's permissions badge: the selected student's unread permission
     * forms. Called again whenever MainActivity has fetched the unread counts.
     */
    private fun setUnreadCount() {
        if (!isAdded || activity == null) return
        val badge = view?.findViewById<AppCompatImageView>(R.id.imgProfileBadge) ?: return
        val permissionCount: Int? = (activity as MainActivity).getCurrentStudentCount().permission
        if (permissionCount != null && permissionCount > 0) {
            badge.visibility = View.VISIBLE
            badge.setImageDrawable(Utils.generateBadge(permissionCount))
        } else {
            badge.visibility = View.GONE
        }
    }

    private fun listenUnreadCount() {
        disposableCount = Bus.listen(Event.UpdateReportsNotificationCount::class.java).subscribe {
            setUnreadCount()
        }
    }

    private fun listenShowNotificationAgain() {
        disposableNotification =
            Bus.listen(Event.ShowProfileNotificationAgain::class.java).subscribe {
                // Only one notification request runs at a time, here or on another tab.
                if (!isShowingNotification && !MainActivity.isNotificationCallRunning) {
                    isShowingNotification = true
                    checkNotification(true)
                }
            }
    }

    private fun checkNotification(refresh: Boolean) {
        MainActivity.isNotificationCallRunning = true
        profileApisViewModel.getProfileNotifications(refresh).observe(viewLifecycleOwner) {
            if (it.success == true) {
                Logger.e("profile notifications==>${it.data}")
                showNotificationDialog(this, it.data) { builder -> builder.createProfileNotificationDialog() }
            }
            isShowingNotification = false
            MainActivity.isNotificationCallRunning = false
        }
    }
}
