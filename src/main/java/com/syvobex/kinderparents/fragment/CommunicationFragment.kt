/*
 * Shows communication groups in an expandable list, loaded through the message view model and
 * reloaded whenever a RefreshCommunicationMsgList event arrives on the bus. onCreate subscribes to
 * the bus, and onViewCreated creates the view model and runs the first load. Refresh events are
 * acted on only once the view exists. Each response is parsed with Gson into CommunicationResponse
 * entries, which rebuild the keyed maps and lists and a new adapter. Tapping a child serializes
 * that item to JSON and opens a detail fragment. The bus subscription is disposed in onDestroy.
 */
package com.syvobex.kinderparents.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ExpandableListAdapter
import android.widget.ExpandableListView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.google.gson.Gson
import com.syvobex.kinderparents.R
import com.syvobex.kinderparents.activity.MainActivity
import com.syvobex.kinderparents.adapter.CustomExpandableListAdapter
import com.syvobex.kinderparents.eventbus.Bus
import com.syvobex.kinderparents.eventbus.Event.RefreshCommunicationMsgList
import com.syvobex.kinderparents.extension.addFragment
import com.syvobex.kinderparents.extension.showCustomDialog
import com.syvobex.kinderparents.model.message.Communication.CommunicationResponse
import com.syvobex.kinderparents.model.message.Communication.SourceDataItem
import com.syvobex.kinderparents.viewmodel.MessageApisViewModel
import io.reactivex.disposables.Disposable

class CommunicationFragment : Fragment() {

    lateinit var messageApiViewModel: MessageApisViewModel

    private var titleList: ArrayList<String>? = null
    private var colorList: ArrayList<String>? = null
    private var unreadCountList: ArrayList<String>? = null

    /**
     * LinkedHashMap keeps insertion order, so group positions follow the response order; a
     * repeated key replaces the value but keeps its first position.
     */
    private val dynamiclistData: LinkedHashMap<String, List<SourceDataItem>> = LinkedHashMap()
    private val dynamicColorListData: LinkedHashMap<String, List<SourceDataItem>> = LinkedHashMap()
    private val dynamicUnreadCount: LinkedHashMap<String, List<SourceDataItem>> = LinkedHashMap()
    private var expandableListView: ExpandableListView? = null
    private var adapter: ExpandableListAdapter? = null
    private var disposableData: Disposable? = null
    /**
     * Mirrors the view model's running flag; it is written only by the call-running observer
     * through setCallRunning.
     */
    private var isCallRunning = false
    fun setCallRunning(callRunning: Boolean) {
        isCallRunning = callRunning
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        listenUnreadCountUpdateEvent()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing stops bus events from reaching this fragment once it is destroyed.
        if (disposableData != null && !disposableData!!.isDisposed) {
            disposableData!!.dispose()
        }
    
    }

    private fun listenUnreadCountUpdateEvent() {
        disposableData = Bus.listen(RefreshCommunicationMsgList::class.java)
            .subscribe {
                // Events can arrive before onViewCreated or after the view is gone, and
                // viewLifecycleOwner throws when there is no view, so both conditions are checked
                // first.
                if (view != null && ::messageApiViewModel.isInitialized) {
                    // Passing true skips re-attaching the call-running observer, which the first
                    // load already registered.
                    apiGetCommunicationList(true)
                }
            }
    }

    override fun onResume() {
        super.onResume()
        // The host is cast to MainActivity, so this fragment is expected to run only inside it.
        if (isAdded && activity != null) {
            (activity as MainActivity).setBackButton(true)
            (activity as MainActivity).showActionIcon(
                View.GONE,
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_communication, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        messageApiViewModel =
            ViewModelProvider(this)[MessageApisViewModel::class.java]
        init(view)
    }

    private fun init(view: View) {
        (activity as MainActivity).setToolBarTitle(getString(R.string.str_communication))
        apiGetCommunicationList(false)
    }

    private fun callDetailFragment(groupPos: Int, childPos: Int) {

        val bundle = Bundle()
        val gson = Gson()
        // The item is found through the group title, then by child index; for example, group 1 and
        // child 0 give the first item under the second title, sent as JSON under "mediaPosition".
        bundle.putString("mediaPosition", gson.toJson(dynamiclistData[(titleList as ArrayList<String>)[groupPos]]!![childPos]))
        addFragment(activity as AppCompatActivity,
            CommunicationDetailFragment(),
            R.id.frameContainer,
            true,
            false,
            bundle
        )
    }

    private fun apiGetCommunicationList(forced: Boolean) {

        if (!forced) {
                // Observers bound to viewLifecycleOwner are removed when the view is destroyed.
                messageApiViewModel.getCallRunning().observe(viewLifecycleOwner) {
                if (it != null) {
                    setCallRunning(it.isRunning)
                    if (isAdded && activity != null) {
                        showCustomDialog(it.isRunning)
                    }
                }
            }
        }

        messageApiViewModel.getCommunicationListing(1, true, 50, 1)
            .observe(viewLifecycleOwner) {

                // Only successful responses are parsed, so a failure leaves the current list on
                // screen.
                if (it.success!!) {

                    // The data field is treated as a JSON array of CommunicationResponse objects.
                    val response = Gson().fromJson(it.data, Array<CommunicationResponse>::class.java)
                    updateListData(response)
                }

            }
    }

    private fun updateListData(response: Array<CommunicationResponse>) {
        // Clearing first makes each refresh replace the groups instead of appending to them.
        dynamiclistData.clear()
        dynamicColorListData.clear()
        dynamicUnreadCount.clear()
        response.forEach {
            val values = ArrayList<SourceDataItem>()
            // A group with null messages or sourceData becomes an empty list.
            it.messages?.sourceData?.forEach { s ->
                values.add(s!!)
            }
            dynamiclistData["${it.name}"] = values
            dynamicColorListData["${it.colorCode}"] = values
            // The key joins the name and the unread count with a slash, for example "Class A/3",
            // and the adapter receives these keys as unreadCountList.
            dynamicUnreadCount["${it.name}/${it.unreadCount}"] = values
        }

        expandableListView = view?.findViewById(R.id.elv_chat)
        titleList = ArrayList(dynamiclistData.keys)
        // Colors come straight from the response, one per entry, not from the color map's keys.
        colorList = ArrayList(response.map { "${it.colorCode}" })
        unreadCountList = ArrayList(dynamicUnreadCount.keys)
        // A new adapter is built on every refresh from the rebuilt lists.
        adapter = CustomExpandableListAdapter(
            requireContext(), titleList as ArrayList<String>, dynamiclistData, colorList as ArrayList<String>,
            unreadCountList as ArrayList<String>
        )
        expandableListView!!.setAdapter(adapter)

        expandableListView!!.setOnGroupExpandListener { }

        expandableListView!!.setOnGroupCollapseListener { }

        expandableListView!!.setOnChildClickListener { parent, v, groupPosition, childPosition, id ->

            callDetailFragment(groupPosition, childPosition)
            // Returning false reports the click as not handled.
            false
        }


    }
}
