/*
 * Shows the authorized pickup and drop-off contacts for the current kid in a list, and opens a
 * detail screen when one is tapped. onViewCreated gets two view models and calls init, which sets
 * the toolbar title, fills a relationship-id-to-name map from stored relations, and starts the
 * contacts request. The request's observer keeps only authorized contacts, then updateListData
 * either builds the adapter or shows the empty text. A separate observer copies the view model's
 * running flag into isCallRunning and the progress dialog.
 */
package com.syvobex.kinderparents.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.syvobex.kinderparents.R
import com.syvobex.kinderparents.activity.MainActivity
import com.syvobex.kinderparents.adapter.PickUpDropContactListingAdapter
import com.syvobex.kinderparents.extension.getPref
import com.syvobex.kinderparents.extension.replaceFragment
import com.syvobex.kinderparents.extension.showCustomDialog
import com.syvobex.kinderparents.helper.PrefsHelper
import com.syvobex.kinderparents.listener.OnRecyclerItemClick
import com.syvobex.kinderparents.localstorage.viewmodel.HomeViewModel
import com.syvobex.kinderparents.model.main.RelationsModel
import com.syvobex.kinderparents.model.message.PickUpDrop.PickupDropoffResponse
import com.syvobex.kinderparents.viewmodel.MessageApisViewModel

class PickupDropOffPersonListing : Fragment(), OnRecyclerItemClick {
    /**
     * Mirrors the view model's running flag and is updated only through setCallRunning.
     */
    private var isCallRunning: Boolean = false
    lateinit var messageApiViewModel: MessageApisViewModel
    lateinit var homeViewModel: HomeViewModel
    /**
     * Holds only authorized contacts in adapter order, so onItemClick can index it directly with
     * the tapped position.
     */
    private var pickUpContactListModel =
        ArrayList<com.syvobex.kinderparents.model.message.PickUpDrop.SourceDataItem>()
    private var relations = arrayListOf<RelationsModel>()
    private lateinit var pickUpDropStudentsListAdapter: PickUpDropContactListingAdapter
    /**
     * The adapter receives this same map, so names that the relations observer adds later appear
     * after notifyDataSetChanged.
     */
    val hashMapRelationship = HashMap<Int, String>()
    fun setCallRunning(isRunning: Boolean) {
        this.isCallRunning = isRunning
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_pickup_dropoff_person_listing, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        messageApiViewModel = ViewModelProvider(this)[MessageApisViewModel::class.java]
        homeViewModel = ViewModelProvider(this)[HomeViewModel::class.java]
        init()
    }

    private fun init() {
        // Falls back to a single space when no kid name is stored.
        var kidName = getPref("kidName"," ")
        (activity as MainActivity).setToolBarTitle(getString(R.string.str_pickup_to)+" "+kidName)
        homeViewModel.allRelations.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                relations = ArrayList(it)
                relations.forEach {
                    // A duplicate relationshipId keeps the last name seen, and a relation with a
                    // null id throws here.
                    hashMapRelationship[it.relationshipId!!] = it.name.toString()
                }
                // Relations can arrive before the contacts response has built the adapter, so this
                // check avoids touching an uninitialized lateinit.
                if (::pickUpDropStudentsListAdapter.isInitialized) {
                    pickUpDropStudentsListAdapter.notifyDataSetChanged()
                }
            }
        })

        apiGetAllPickUpContacts()

    }

    /* Hide action icon */
    override fun onResume() {
        super.onResume()
        // The cast to MainActivity runs only while the fragment is attached.
        if (isAdded && activity!=null) {
            (activity as MainActivity).showActionIcon(View.GONE)
        }
    }
    override fun onItemClick(view: View, pos: Int, fromWhere: String) {
        when (fromWhere) {
            "mediaPosition" -> {
                val bundle = Bundle()
                bundle.putString(
                    "mediaPosition",
                    Gson().toJson(pickUpContactListModel[pos])
                )
                replaceFragment(
                    activity as AppCompatActivity,
                    PickupDropOffPersonDetail(),
                    R.id.fragment_container,
                    true,
                    false,
                    bundle
                )
            }
        }
    }

    /* Update List on screen */
    private fun updateListData() {
        // An empty result hides the recycler and shows txtLessonEmpty instead.
        if (pickUpContactListModel.size > 0) {
            requireView().findViewById<RecyclerView>(R.id.rvPickUpContacts).visibility = View.VISIBLE
            requireView().findViewById<AppCompatTextView>(R.id.txtLessonEmpty).visibility =
                View.GONE
             val mLayoutManager = LinearLayoutManager(
                activity,
                LinearLayoutManager.VERTICAL,
                false
            )
            requireView().findViewById<RecyclerView>(R.id.rvPickUpContacts).layoutManager =
                mLayoutManager
            // A new adapter is built on each successful response, and it wraps the same list and
            // map objects this fragment mutates.
            pickUpDropStudentsListAdapter = PickUpDropContactListingAdapter(
                pickUpContactListModel,
                hashMapRelationship,
                requireActivity(),
                this@PickupDropOffPersonListing
            )
            requireView().findViewById<RecyclerView>(R.id.rvPickUpContacts).adapter =
                pickUpDropStudentsListAdapter
            requireView().findViewById<RecyclerView>(R.id.rvPickUpContacts).addItemDecoration(
                DividerItemDecoration(
                    requireView().findViewById<RecyclerView>(R.id.rvPickUpContacts).context,
                    DividerItemDecoration.VERTICAL
                )
            )
            pickUpDropStudentsListAdapter.notifyDataSetChanged()
        } else {
            requireView().findViewById<RecyclerView>(R.id.rvPickUpContacts).visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.txtLessonEmpty).visibility =
                View.VISIBLE
        }
    }

    /* Api call for PickUpContacts list  */
    private fun apiGetAllPickUpContacts() {
        messageApiViewModel.getCallRunning().observe(viewLifecycleOwner, Observer {
            if (it != null) {
                // Keeps the fragment's flag in step with the view model, and the dialog is shown
                // or hidden only while the fragment is attached.
                this.setCallRunning(it.isRunning)
                if (isAdded && activity!=null) {
                    showCustomDialog(it.isRunning)
                }
            }
        })
        // The list field outlives the view, so clearing it before a new request stops a recreated
        // view from appending to old rows.
        pickUpContactListModel.clear()
        var familyId = PrefsHelper.getValue("familyId", "")
        // When success is false the screen is left unchanged, and a null success throws.
        messageApiViewModel.getAllPickUpContacts(familyId!!)
            .observe(viewLifecycleOwner, Observer { it ->
                if (it.success!!) {
                    val pickupDropoffResponse =
                        Gson().fromJson(it.data, PickupDropoffResponse::class.java)
                    if (pickupDropoffResponse.sourceData != null) {
                        for (pickDropListModel in pickupDropoffResponse.sourceData) {
                            // Items are skipped when pickupContact is null or isAuthorize is false
                            // or null. For example, three items with isAuthorize values of true,
                            // false and null produce one row.
                            if (pickDropListModel.pickupContact?.isAuthorize == true) {
                                pickUpContactListModel.add(pickDropListModel)
                            }
                        }
                    }

                    updateListData()
                }
            })
    }
}
