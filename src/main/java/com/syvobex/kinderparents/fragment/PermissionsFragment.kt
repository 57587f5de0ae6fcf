/*
 * Shows the selected child's permission list in a RecyclerView and opens a detail screen for a
 * tapped entry. When the view is created, init sets the toolbar title, reads the family id and
 * calls apiGetPermissionList. That method clears the shared list, requests permissions for the
 * stored student and family, parses the JSON data into Response items and rebuilds the list. It
 * also wires the ViewModel's running-state and dialog LiveData to the custom dialog and OK alerts.
 * A bus subscription made in onCreate refetches whenever a PermissionSuccess event arrives, and
 * onDestroy disposes it.
 */
package com.syvobex.kinderparents.fragment

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.syvobex.kinderparents.R
import com.syvobex.kinderparents.activity.MainActivity
import com.syvobex.kinderparents.adapter.PermissonsAdapter
import com.syvobex.kinderparents.eventbus.Bus
import com.syvobex.kinderparents.eventbus.Event
import com.syvobex.kinderparents.extension.addFragment
import com.syvobex.kinderparents.extension.getPref
import com.syvobex.kinderparents.extension.showCustomDialog
import com.syvobex.kinderparents.helper.DialogBuilder
import com.syvobex.kinderparents.helper.Logger
import com.syvobex.kinderparents.helper.PrefsHelper
import com.syvobex.kinderparents.listener.DialogBntClickListener
import com.syvobex.kinderparents.listener.OnRecyclerItemClick
import com.syvobex.kinderparents.model.profile.permission.Response
import com.syvobex.kinderparents.viewmodel.ProfileApisViewModel
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.fragment_permissions.view.*

class PermissionsFragment : Fragment(), OnRecyclerItemClick {
    private lateinit var permissionListAdapter: PermissonsAdapter
    lateinit var profileApisViewModel: ProfileApisViewModel

    // The adapter is given this same list, so clearing it and adding to it in place is how every
    // refetch reaches the rows.
    private val permissionDataModel: ArrayList<Response> = ArrayList()

    private var disposableData: Disposable? = null

    private var linearLayoutManager: LinearLayoutManager? = null
    private var famild_Id = ""
    private var isFirstTime: Boolean = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_permissions, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        profileApisViewModel = ViewModelProvider(this).get(ProfileApisViewModel::class.java)
        init()

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Subscribing here rather than in onViewCreated keeps one subscription for the fragment's
        // whole life, even when its view is recreated.
        listenPermissionSuccess()
    }

    override fun onDestroy() {
        super.onDestroy()
        disposableData?.run {
            if (!isDisposed) dispose()
        }
    }

    override fun onResume() {
        super.onResume()
        if (isAdded && activity != null) {
            (activity as MainActivity).showActionIcon(8)

        }
    }

    private fun listenPermissionSuccess() {
        disposableData = Bus.listen(Event.PermissionSuccess::class.java)
            .subscribe { event ->
                Logger.e("Permission success ==>${event.data}")
                // The refetch needs viewLifecycleOwner and requireView, and both fail without a
                // view, so events that arrive while there is no view are ignored.
                if (view != null) apiGetPermissionList()
            }
    }

    private fun init() {
        (activity as MainActivity).setToolBarTitle(
            getString(R.string.str_permission) + " - " + getPref(
                "kidName",
                " "
            )
        )
        // This is read once per view and reused by every later refetch, including those started by
        // the bus.
        famild_Id = PrefsHelper.getValue("familyId", "").toString()
        apiGetPermissionList()


    }

    @SuppressLint("WrongConstant")
    private fun updateListData() {


        // An empty result hides the list instead of showing an empty RecyclerView.
        if (permissionDataModel.size > 0) {
            requireView().rvPermissions.visibility = View.VISIBLE
            linearLayoutManager = LinearLayoutManager(activity as AppCompatActivity, LinearLayoutManager.VERTICAL, false)


            permissionListAdapter = PermissonsAdapter(permissionDataModel, requireActivity(), this)
            requireView().rvPermissions.layoutManager = linearLayoutManager
            requireView().rvPermissions.itemAnimator = DefaultItemAnimator()
            requireView().rvPermissions.isNestedScrollingEnabled = false
            requireView().rvPermissions.adapter = permissionListAdapter
            // Decorations stay on the RecyclerView when the adapter is replaced, so without this
            // check each refetch would add one more divider.
            if (requireView().rvPermissions.itemDecorationCount == 0)
             requireView().rvPermissions.addItemDecoration(DividerItemDecoration(requireView().rvPermissions.context, DividerItemDecoration.VERTICAL))
            permissionListAdapter.notifyDataSetChanged()


        } else {
            requireView().rvPermissions.visibility = View.GONE
        }
    }

    override fun onItemClick(view: View, position: Int, type: String) {
        if (type == "permissionPosition") {
            isFirstTime = true
            val fragment: Fragment =
                PermissionFragmentDetail()
            val bundle = Bundle()
            // The detail fragment receives the whole selected item as JSON, under the same key as
            // the click type.
            bundle.putString("permissionPosition", Gson().toJson(permissionDataModel[position]))
            addFragment(activity as AppCompatActivity, fragment, R.id.permission_container, true, false, bundle)

        }
    }

    private fun apiGetPermissionList() {


        // This method runs again on each bus event, so old observers are removed first to keep
        // running-state updates from being handled more than once.
        profileApisViewModel.getCallRunning().removeObservers(viewLifecycleOwner)
        profileApisViewModel.getCallRunning().observe(viewLifecycleOwner, {

            // 22 matches the id passed to getPermissionList below, so only this request's running
            // state toggles the dialog.
            if (it != null && it.apiId == 22) {
                showCustomDialog(it.isRunning)
            }
        })

        permissionDataModel.clear()
        // Clearing the list before the adapter is told would leave it pointing at positions that
        // no longer exist.
        if (::permissionListAdapter.isInitialized) permissionListAdapter.notifyDataSetChanged()
        val studentId = PrefsHelper.getValue("studentId", " ")
        profileApisViewModel.getPermissionList(
            studentId!!,
            famild_Id, 22
        )
            .observe(this) {
                // Only a successful response fills the list. On failure the list stays empty from
                // the clear above.
                if (it.success!!) {
                    val jsonData =
                        Gson().fromJson(it.data, Array<Response>::class.java)
                    permissionDataModel.addAll(jsonData)
                    updateListData()
                }
            }

        profileApisViewModel.getDialog().removeObservers(viewLifecycleOwner)
        profileApisViewModel.getDialog().observe(viewLifecycleOwner, {
            if (it.show) {
                showOkAlertDialog(
                    it.title, it.msg, it.titleColor, it.btnColor
                )
                // Setting show to false marks the message as handled, so a later observer on the
                // same LiveData does not show the alert again.
                it.show = false
            }
        })
    }

    private fun showOkAlertDialog(title: String?, message: String?, titleColor: Int, btnColor: Int) {
        DialogBuilder(activity as AppCompatActivity)
            .setTitle(title = title)
            .setMessage(message = message)
            .setCustomPositiveBtn(R.string.btn_ok, object : DialogBntClickListener {
                override fun onSubmitClicked(data: String, dialog: AlertDialog) {
                    // The alert is not cancellable, so this OK button is the only way to close it.
                    dialog.dismiss()
                }
            })
            .setTitleColor(titleColor)
            .setPosBtnColor(btnColor)
            .setCancellable(false)
            .createCustomOkAlert().show()
    }


}
