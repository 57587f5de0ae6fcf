/*
 * Shows a fixed menu of six message actions and routes each tap to its screen. init builds the
 * adapter over messageList, attaches it to the RecyclerView and fills the list through setData.
 * Only the last item carries a count, read from MainActivity's getMsgCount. Any
 * RefreshCommunicationCount bus event rebuilds the whole list so that count is read again. The
 * subscription is made in init and disposed in onDestroy. onItemClick maps positions straight to
 * screens, so the item order in setData and the when branches must change together.
 */
package com.syvobex.kinderparents.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syvobex.kinderparents.R
import com.syvobex.kinderparents.activity.MainActivity
import com.syvobex.kinderparents.activity.Message.VacationRequestActivity
import com.syvobex.kinderparents.adapter.MessagesAdapter
import com.syvobex.kinderparents.eventbus.Bus
import com.syvobex.kinderparents.eventbus.Event
import com.syvobex.kinderparents.extension.addFragment
import com.syvobex.kinderparents.extension.launchActivity
import com.syvobex.kinderparents.fragment.Message.DropOffFragment
import com.syvobex.kinderparents.fragment.Message.MedicationFragment
import com.syvobex.kinderparents.fragment.Message.RunningLateFragment
import com.syvobex.kinderparents.listener.OnRecyclerItemClick
import com.syvobex.kinderparents.model.message.MessageHomeModel
import io.reactivex.disposables.Disposable

class MessagesFragment : Fragment(), OnRecyclerItemClick {

    private lateinit var messagesAdapter: MessagesAdapter
    /**
     * The adapter holds this same instance, and setData mutates it in place and then notifies the
     * adapter. Replacing the list object would leave the adapter showing stale data.
     */
    private val messageList = ArrayList<MessageHomeModel>()
    /**
     * Assigned in init, which runs from onViewCreated.
     */
    private lateinit var disposableData: Disposable

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View =

        inflater.inflate(R.layout.fragment_messages, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        init()
    }


    private fun init() {
        (activity as MainActivity).setToolBarTitle(getString(R.string.str_new_medication))
        // Each event calls setData, which uses messagesAdapter, so events are handled against the
        // adapter created just below.
        listenCommunicationUnreadCount()


        // The activity is cast to Context here, so the fragment must be attached when init runs.
        messagesAdapter =
            MessagesAdapter(messageList, activity as Context, this)
        setRecycler()
        setData()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes only when not already disposed.
        if (!disposableData.isDisposed) disposableData.dispose()
    }

    private fun setRecycler() {
        val layoutManager =
            LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rvMessageList).layoutManager =
            layoutManager

        requireView().findViewById<RecyclerView>(R.id.rvMessageList).adapter =
            messagesAdapter
    }

    private fun setData() {
        // Cleared first, so each call, including one per bus event, replaces the six items instead
        // of appending duplicates.
        messageList.clear()

        // The fourth argument is 0 for every item except the last, which takes setUnreadCount().
        messageList.add(
            MessageHomeModel(
                getString(R.string.str_drop_notes),
                R.drawable.drop_off_notes,
                R.color.drop_off_note, 0
            )
        )

        messageList.add(
            MessageHomeModel(
                getString(R.string.str_note_to_admin),
                R.drawable.drop_off_notes,
                R.color.note_to_admin, 0
            )
        )

        messageList.add(
            MessageHomeModel(
                getString(R.string.str_running_late),
                R.drawable.running_late, R.color.running_late, 0
            )
        )
        messageList.add(
            MessageHomeModel(
                getString(R.string.str_vacation_request),
                R.drawable.pickup_person, R.color.color_pick_auth, 0
            )
        )

        messageList.add(
            MessageHomeModel(
                getString(R.string.str_add_medication),
                R.drawable.medication, R.color.color_med_info, 0
            )
        )

        // The count is read at build time, so it is only as current as the latest setData call.
        messageList.add(
            MessageHomeModel(
                getString(R.string.str_communication), R.drawable.communication,
                R.color.communication, setUnreadCount()
            )
        )

        messagesAdapter.notifyDataSetChanged()
    }


    // Positions follow the order of the items added in setData()
    override fun onItemClick(view: View, position: Int, type: String) {
        // Position 0 opens DropOffFragment, 1 NewCommunicationFragment, 2 RunningLateFragment, 4
        // MedicationFragment and 5 CommunicationFragment, each added into flHome. Any other
        // position does nothing.
        when (position) {

            0 -> {

                addFragment(
                    activity as AppCompatActivity,
                    DropOffFragment(),
                    R.id.flHome, true,
                    false, null
                )


            }
            1 -> {

                addFragment(
                    activity as AppCompatActivity,
                    NewCommunicationFragment(),
                    R.id.flHome, true,
                    false, null
                )


            }
            2 -> {

                addFragment(
                    activity as AppCompatActivity,
                    RunningLateFragment(),
                    R.id.flHome, true,
                    false, null
                )

            }
            // Vacation request is the only entry that launches an activity instead of adding a
            // fragment.
            3 -> {

                launchActivity(
                    activity as AppCompatActivity,
                    VacationRequestActivity::class.java,
                    null,
                    false
                )

            }
            4 -> {

                addFragment(
                    activity as AppCompatActivity,
                    MedicationFragment(),
                    R.id.flHome, true,
                    false, null
                )


            }
            5 -> {
                addFragment(
                    activity as AppCompatActivity,
                    CommunicationFragment(),
                    R.id.flHome, true,
                    false, null
                )
            }

        }
    }

    /**
     * Returns 0 when the fragment isn't attached; otherwise it returns MainActivity's message
     * count.
     */
    private fun setUnreadCount(): Int {

        var count = 0

        if (isAdded && activity != null) {
            count = (activity as MainActivity).getMsgCount()
        }

        return count

    }

    private fun listenCommunicationUnreadCount() {
        disposableData = Bus.listen(
            Event.RefreshCommunicationCount::class.java
        ).subscribe {
            // The event payload is ignored; every event rebuilds the list and rereads the unread
            // count.
            setData()
        }
    }

}
