/*
 * Shows one message thread. It parses a thread summary from the fragment arguments as JSON,
 * fetches the full thread through MessageApisViewModel and lists it in a RecyclerView. The first
 * row is a header built from the thread itself, followed by the message details of the first
 * participant. Each API call first re-registers an observer on the view model's call-running
 * LiveData, which toggles a progress dialog. Sending a reply posts it to the stored message id,
 * addressed to UserIdAdmin, and on success fetches the thread again; a thread with unread messages
 * is marked read and a message-count refresh event is published on the Bus.
 */
package com.syvobex.kinderparents.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.syvobex.kinderparents.R
import com.syvobex.kinderparents.activity.MainActivity
import com.syvobex.kinderparents.adapter.CommunicationMessageThreadAdapter
import com.syvobex.kinderparents.eventbus.Bus
import com.syvobex.kinderparents.eventbus.Event
import com.syvobex.kinderparents.extension.hideKeyboard
import com.syvobex.kinderparents.extension.showCustomDialog
import com.syvobex.kinderparents.helper.Logger
import com.syvobex.kinderparents.listener.OnRecyclerItemClick
import com.syvobex.kinderparents.model.message.Communication.SourceDataItem
import com.syvobex.kinderparents.model.message.CommunicationThread.CommunicationThreadResponse
import com.syvobex.kinderparents.model.message.CommunicationThread.MessageDetailsItem
import com.syvobex.kinderparents.model.webserviceresponse.WebResponseModel
import com.syvobex.kinderparents.utils.Utils
import com.syvobex.kinderparents.viewmodel.MessageApisViewModel

class CommunicationDetailFragment : Fragment(), OnRecyclerItemClick, View.OnClickListener {
    /**
     * Mirrors the last isRunning value delivered by the view model's call-running LiveData.
     */
    private var isCallRunning: Boolean = false
    lateinit var messageApiViewModel: MessageApisViewModel
    /**
     * Stays null until the first successful thread response fills it. Index 0 is the header row
     * and later indices are the first participant's messageDetails; onItemClick and updateListData
     * dereference it with !!, so they assume a response has already arrived.
     */
    private var msgListData: ArrayList<MessageDetailsItem?>? = null
    private var adapter: CommunicationMessageThreadAdapter? = null
     /**
      * Thread id from the arguments; reused for posting replies and for re-fetching after a post.
      */
     private var msgId: String = ""
     /**
      * The userId of the first sendUsers entry, sent along with the mark-as-read request.
      */
     private var userId: String = ""
     /**
      * Recipient of replies. It is not reset between fetches, so a response with no matching user
      * leaves the earlier value in place.
      */
     private var UserIdAdmin: String = ""


    fun setCallRunning(callRunning: Boolean) {
        isCallRunning = callRunning
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_communication_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Scoped to this fragment and created before init, because init immediately starts the
        // thread request.
        messageApiViewModel = ViewModelProvider(this)[MessageApisViewModel::class.java]
        init()
    }

    override fun onResume() {
        super.onResume()
        if (isAdded && activity != null) {
           (activity as MainActivity).setBackButton(true)
        }
    }

    private fun init() {
        if (isAdded && activity != null) {
            (activity as MainActivity).showActionIcon(View.VISIBLE,)
            (activity as MainActivity).setActionIconImage(R.drawable.new_message)
        }
        // With no arguments nothing is loaded and only the send button is wired. Otherwise the
        // "mediaPosition" string is parsed as a SourceDataItem.
        arguments?.let {
            val mediaPosition = it.getString("mediaPosition")
            val thread = Gson().fromJson(mediaPosition, SourceDataItem::class.java)

            msgId = thread.messageId.toString()
            (activity as MainActivity).setToolBarTitle(thread.subject)

            apiGetCommunicationDetailThread(thread.messageId.toString())
        }
        // Clicks on the send icon go through onClick, the View.OnClickListener implemented by this
        // fragment.
        requireView().findViewById<ImageView>(R.id.imgSend).setOnClickListener(this)
    }


    /**
     * The keyboard is hidden for any click, before dispatching; only imgSend triggers an action.
     */
    override fun onClick(v: View?) {
        (activity as AppCompatActivity).hideKeyboard()
        when (v?.id) {

            R.id.imgSend -> {
                apiPostMessage()
            }
        }
    }

    /**
     * Both favourite icons do the same thing. position indexes msgListData directly, so position 0
     * refers to the header row built from the thread response.
     */
    override fun onItemClick(view: View, position: Int, type: String) {
        when (view.id) {

            R.id.imgFav -> {
                if (msgListData!!.isNotEmpty()) {
                    val obj: MessageDetailsItem = msgListData!![position]!!
                    apiPutSetMessageAsFav(obj.messageId.toString())
                }
            }

            R.id.imgFav2 -> {
                if (msgListData!!.isNotEmpty()) {
                    val obj: MessageDetailsItem = msgListData!![position]!!
                    apiPutSetMessageAsFav(obj.messageId.toString())
                }
            }
        }


        // Runs as soon as the request is issued, before the favourite call returns; the list is
        // rebuilt later by updateListData if the call succeeds.
        adapter!!.notifyDataSetChanged()
    }




    // get Message Details
    private fun apiGetCommunicationDetailThread(messageId: String) {
        Logger.e("MESSGE ID---" + messageId)
        // Clearing old observers first means repeated fetches, such as the one after each posted
        // reply, do not stack duplicate dialog toggles.
        messageApiViewModel.getCallRunning().removeObservers(viewLifecycleOwner)
        messageApiViewModel.getCallRunning().observe(viewLifecycleOwner) {
            if (it != null) {
                setCallRunning(it.isRunning)
                if (isAdded && activity != null) {
                    showCustomDialog(it.isRunning)
                }
            }
        }
        messageApiViewModel.getCommunicationDetailThread(messageId)
            .observe(viewLifecycleOwner) {
                val response: WebResponseModel = it

                // Failed responses are ignored: the list, label and ids keep their previous
                // values.
                if (response.success!!) {
                    val communicationThreadResponse = Gson().fromJson(
                        response.data,
                        CommunicationThreadResponse::class.java
                    )

                    // Copies the thread-level fields into a MessageDetailsItem so the original
                    // message renders as the first row, in the same form as the replies;
                    // messageOriginId is converted to a String for it.
                    val objMesgDetailHeader = MessageDetailsItem(
                        communicationThreadResponse.messageMaintenance,
                        communicationThreadResponse.messageOriginId.toString(),
                        communicationThreadResponse.postedById,
                        communicationThreadResponse.userMessage,
                        communicationThreadResponse.sendToId,
                        communicationThreadResponse.attachments,
                        communicationThreadResponse.isSpecialStickyNote,
                        communicationThreadResponse.postedBy,
                        communicationThreadResponse.messageRunningLate,
                        communicationThreadResponse.lastPostedDate,
                        communicationThreadResponse.messageStatusName,
                        communicationThreadResponse.messageStatusId,
                        communicationThreadResponse.isMessageReceived,
                        communicationThreadResponse.unReadCount,
                        communicationThreadResponse.isCompleted,
                        communicationThreadResponse.isMaintenanceMessage,
                        communicationThreadResponse.lastPostedBy,
                        communicationThreadResponse.messageText,
                        communicationThreadResponse.isFavorite,
                        communicationThreadResponse.subject,
                        communicationThreadResponse.lastPostedById,
                        communicationThreadResponse.postedDate,
                        communicationThreadResponse.sendUsers,
                        communicationThreadResponse.lastSendDate,
                        communicationThreadResponse.messageId,
                        communicationThreadResponse.messageDropOffNote,
                        communicationThreadResponse.readBy
                    )
                    val arrMesgDetail = ArrayList<MessageDetailsItem?>()
                    arrMesgDetail.add(objMesgDetailHeader)
                    // The first user with role group 3 is the admin the replies are sent to
                    for (i in communicationThreadResponse.userMessage!!
                        .indices) {
                        if (communicationThreadResponse.userMessage!![i]!!.roleGroupId != null) {
                            if (communicationThreadResponse.userMessage!![i]!!.roleGroupId == 3) {
                                UserIdAdmin =
                                    communicationThreadResponse.userMessage!![i]!!.userId!!
                                break
                            }
                        }
                    }

                    // Only the first userMessage entry contributes detail rows, and msgListData is
                    // replaced only when that entry is non-null.
                    if (communicationThreadResponse.userMessage!![0] != null){
                        if (!communicationThreadResponse.userMessage!![0]?.messageDetails.isNullOrEmpty()){
                            arrMesgDetail.addAll(communicationThreadResponse.userMessage!![0]?.messageDetails as ArrayList<MessageDetailsItem?>)
                        }
                        msgListData = arrMesgDetail
                    }

                    // The label shows the first participant's full name.
                    requireView().findViewById<AppCompatTextView>(R.id.tvLable).text =
                        communicationThreadResponse.userMessage!![0]!!.fullName
                    userId =
                        communicationThreadResponse.sendUsers!![0]!!.userId.toString()
                    // Triggered only when unReadCount is positive. The request uses the thread's
                    // messageId; the last row is fetched only for logging, so with a header plus 4
                    // details (size 5) it logs the id at index 4.
                    if ((communicationThreadResponse.unReadCount!!) > 0 && msgListData!!.isNotEmpty()) {

                        val obj: MessageDetailsItem =
                            msgListData!![msgListData!!.size - 1]!!
                        Logger.e("ID :: "+obj.messageId)
                        apiMsgMarkAsRead(
                            communicationThreadResponse.messageId!!

                        )
                    }
                    // Rebuilds the RecyclerView from the freshly assigned msgListData.
                    updateListData()
                }
            }


    }



    //Make message as favourite
    private fun apiPutSetMessageAsFav(msgId: String) {
        // Same observer reset as in the thread fetch, so the dialog reacts only once per state
        // change.
        messageApiViewModel.getCallRunning().removeObservers(viewLifecycleOwner)
        messageApiViewModel.getCallRunning().observe(viewLifecycleOwner) {
            if (it != null) {
                setCallRunning(it.isRunning)
                if (isAdded && activity != null) {
                    showCustomDialog(it.isRunning)
                }
            }
        }
        messageApiViewModel.putSetAsFav(msgId)
            .observe(this) {
                val response: WebResponseModel = it

                if (response.success!!) {
                    // Re-creates the adapter from the existing msgListData without fetching the
                    // thread again.
                    updateListData()
                }
            }
    }


    /**
     * Each call installs a new layout manager and adapter. An empty list leaves whatever the
     * RecyclerView already shows.
     */
    private fun updateListData() {
        if (msgListData!!.isNotEmpty()) {
            val layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
            requireView().findViewById<RecyclerView>(R.id.msgRecycleView).layoutManager = layoutManager
            adapter = CommunicationMessageThreadAdapter(requireActivity(), msgListData, this)
            requireView().findViewById<RecyclerView>(R.id.msgRecycleView).adapter = adapter
            // The divider is added only when no decoration exists yet, so repeated rebuilds do not
            // stack dividers.
            if (requireView().findViewById<RecyclerView>(R.id.msgRecycleView).itemDecorationCount == 0) requireView().findViewById<RecyclerView>(R.id.msgRecycleView).addItemDecoration(
                DividerItemDecoration(
                    requireView().findViewById<RecyclerView>(R.id.msgRecycleView).context,
                    DividerItemDecoration.VERTICAL
                )
            )
            // Scrolls to the newest row; for a list of size 5 this is position 4.
            requireView().findViewById<RecyclerView>(R.id.msgRecycleView).scrollToPosition(msgListData!!.size - 1)
        }
    }

    private fun apiPostMessage() {
        // The post proceeds only when Utils.isNotEmpty accepts the edit field, which receives the
        // error text for empty input.
        if (Utils.isNotEmpty(
                requireView().findViewById(R.id.edtMsg),
                getString(R.string.str_err_msg_please_enter_msg)
            )
        ) {
            messageApiViewModel.getCallRunning().removeObservers(viewLifecycleOwner)
            messageApiViewModel.getCallRunning().observe(viewLifecycleOwner) {
                if (it != null) {
                    setCallRunning(it.isRunning)
                    if (isAdded && activity != null) {
                        showCustomDialog(it.isRunning)
                    }
                }
            }
            // The reply goes to the current thread id and the admin id captured by the latest
            // fetch, using the edit field's text as it is.
            messageApiViewModel.postMessage(
                msgId,
                UserIdAdmin,
                requireView().findViewById<AppCompatEditText>(R.id.edtMsg).text.toString()
            ).observe(this) {
                val response: WebResponseModel = it

                if (response.success!!) {
                    // Clears the input and then re-fetches the thread so the new reply appears in
                    // the list.
                    requireView().findViewById<AppCompatEditText>(R.id.edtMsg).setText("")
                    apiGetCommunicationDetailThread(msgId)
                }
            }
        }
    }

    private fun apiMsgMarkAsRead(messageId: String) {
        // Uses the userId stored by the latest thread fetch. On success a RefreshMessageCount
        // event carrying a single space is published so subscribers can update unread counts.
        messageApiViewModel.putMsgMarkAsRead(messageId,userId)
            .observe(viewLifecycleOwner) {
                if (it.success!!) {
                    Bus.publish(Event.RefreshMessageCount(" "))
                }
            }
    }

}
