/*
 * Fills an AlertDialog with profile notifications, one formatted line per non-null entry. Tapping
 * a line does three things in order. It publishes a student event on the Bus when the entry has a
 * student id, then opens ContainerActivity with the notification in a Bundle, then dismisses the
 * dialog. The adapter receives the dialog from the caller only so that a tap can close it.
 */
package com.syvobex.kinderparents.adapter

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.syvobex.kinderparents.R
import com.syvobex.kinderparents.activity.ContainerActivity
import com.syvobex.kinderparents.eventbus.Bus
import com.syvobex.kinderparents.eventbus.Event
import com.syvobex.kinderparents.extension.launchActivity
import com.syvobex.kinderparents.model.Profile.ProfileNotificationDialogResponse
import java.util.ArrayList

class ProfileNotificationDialogAdapter(
    private val dataList: ArrayList<ProfileNotificationDialogResponse?>,
    private val mContext: Context,
    private val dialog: AlertDialog
) :
    RecyclerView.Adapter<ProfileNotificationDialogAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(mContext).inflate(R.layout.item_parent_action, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(dataList[position], mContext, dataList,position, dialog)
    }

    override fun getItemCount() = dataList.size

    class ViewHolder(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView) {

        private val tvParentAction: AppCompatTextView = itemView.findViewById(R.id.tvParentAction)
        private val clItem: FrameLayout = itemView.findViewById(R.id.clItem)

        fun bind(response: ProfileNotificationDialogResponse?, context: Context,
                 dataList : ArrayList<ProfileNotificationDialogResponse?>,
                 position : Int, dialog: AlertDialog
        ) {
            if (response != null) {
                // The format resource receives entityName, description and memberName in that
                // order.
                tvParentAction.text = context.getString(
                    R.string.concate_profile_notifications_for,
                    response.entityName,
                    response.description,
                    response.memberName
                )

                // New WRAP_CONTENT params replace whatever the layout declared for the text view.
                // setMargins takes raw pixels, not dp, so the 22 looks different on different
                // screen densities.
                val params = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                )

                params.setMargins(22, 22, 22, 22)

                tvParentAction.layoutParams = params

                clItem.setOnClickListener {
                    val studentId = response.studentId

                    // The event is sent only for a non-null, non-empty id, and its second argument
                    // is always null here.
                    if (!studentId.isNullOrEmpty()){
                        Bus.publish(Event.OnStudentNotificationClick(studentId, null))
                    }
                    val bundle = Bundle()

                    // The bundle carries the notification itself, a flag set to true and the fully
                    // qualified name of a fragment class.
                    bundle.putSerializable("PermissionDetail", response)
                    bundle.putBoolean("isPermissionDetail", true)
                    bundle.putString("ShowFragment", "com.syvobex.kinderparents.fragment.PermissionFragmentDetail")
                    // This cast throws ClassCastException if the adapter was built with a Context
                    // that is not an AppCompatActivity, such as the application context.
                    launchActivity(context as AppCompatActivity, ContainerActivity::class.java, bundle, false)
                    // The dialog closes only after the launch call returns, so it does not stay
                    // open behind the new screen.
                    dialog.dismiss()
                }
            }
        }
    }
}
