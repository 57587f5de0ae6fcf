/*
 * Fills a dialog's list with one row per PhotosNotificationDialogResponse, each naming a student
 * and whether the notice concerns photos or videos. A row tap stores the item's studentMediaId
 * through PrefsHelper and publishes Event.OnStudentNotificationClick on Bus when the item has a
 * student id. It then dismisses the AlertDialog passed in, so the adapter must be built with the
 * dialog that hosts its list.
 */
package com.syvobex.kinderparents.adapter

import android.app.AlertDialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.syvobex.kinderparents.R
import com.syvobex.kinderparents.eventbus.Bus
import com.syvobex.kinderparents.eventbus.Event
import com.syvobex.kinderparents.helper.PrefsHelper
import com.syvobex.kinderparents.model.photos.PhotosNotificationDialogResponse

import java.util.ArrayList

/**
 * dialog is the AlertDialog whose list this adapter fills; every row tap closes it.
 */
class PhotosNotificationDialogAdapter(
    private val dataList: ArrayList<PhotosNotificationDialogResponse>,
    private val mContext: Context,
    private val dialog: AlertDialog
) : RecyclerView.Adapter<PhotosNotificationDialogAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_parent_action, parent, false)
        return ViewHolder(view)
    }



    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(dataList[position], mContext, dataList, position, dialog)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {


        private val tvParentAction: AppCompatTextView = itemView.findViewById(R.id.tvParentAction)
        private val clItem: FrameLayout = itemView.findViewById(R.id.clItem)

        fun bind(response: PhotosNotificationDialogResponse?, context: Context, dataList: ArrayList<PhotosNotificationDialogResponse>, position: Int, dialog: AlertDialog) {
            response?.let { item ->
                tvParentAction.text = ""
                // Type 2 fills concate_notifications_for with "Photos" and type 3 with "Videos",
                // each followed by studentName.
                item.mediaTypeId?.let { mediaTypeId ->
                    if (mediaTypeId == 2){
                        tvParentAction.text = context.getString(R.string.concate_notifications_for,"Photos",response.studentName)
                    }else if (mediaTypeId == 3){
                        tvParentAction.text = context.getString(R.string.concate_notifications_for,"Videos",response.studentName)
                    }
                }
                // New layout params are set on every bind; setMargins takes pixels, so the 22
                // margins are not scaled by screen density.
                tvParentAction.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT).apply {
                    setMargins(22,22,22,22)
                }

                clItem.setOnClickListener {
                    val mediaId = item.studentMediaId
                    // The media id is written under "studentMediaID" before any event is
                    // published.
                    PrefsHelper.putValue("studentMediaID", mediaId)
                    val studentId = item.studentId
                    // A null or empty studentId sends no event, but the dialog still closes.
                    if (!studentId.isNullOrEmpty())
                        Bus.publish(Event.OnStudentNotificationClick(studentId, item))
                    dialog.dismiss()
                }
            }

        }

    }





}
