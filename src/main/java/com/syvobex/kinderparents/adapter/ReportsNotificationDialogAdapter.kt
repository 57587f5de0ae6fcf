/*
 * Lists report notifications inside a dialog, and a tap on a row sends the app to the matching
 * student and report. The adapter passes each row its item together with the dialog. The view
 * holder labels the row from the entity name with " Report" appended and from the member name. On
 * a click it saves the entity id to preferences, publishes a student event when a student id is
 * present, and publishes a report event whose id comes from the entity name. It then dismisses the
 * dialog.
 */
package com.syvobex.kinderparents.adapter

import android.app.AlertDialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.syvobex.kinderparents.R
import com.syvobex.kinderparents.eventbus.Bus
import com.syvobex.kinderparents.eventbus.Event.OnReportsNotificationClick
import com.syvobex.kinderparents.eventbus.Event.OnStudentNotificationClick
import com.syvobex.kinderparents.extension.savePref
import com.syvobex.kinderparents.model.report.ReportsNotificationResponse

class ReportsNotificationDialogAdapter(private val dataList: ArrayList<ReportsNotificationResponse>,
                                            private val mContext: Context,
                                            private  val dialog: AlertDialog
) : RecyclerView.Adapter<ReportsNotificationDialogAdapter.ViewHolder>() {
  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
    val v =
      LayoutInflater.from(mContext).inflate(R.layout.item_parent_action, parent, false)
    return ViewHolder(v)
  }

  override fun onBindViewHolder(holder: ViewHolder, position: Int) {


    holder.bind(dataList[position],mContext,dataList,position,dialog)

  }


  override fun getItemCount(): Int {
    return dataList.size
  }

  class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {


    private val tvParentAction: AppCompatTextView = itemView.findViewById(R.id.tvParentAction)
    private val clItem: FrameLayout=itemView.findViewById(R.id.clItem)


    /**
     * A null item leaves the row untouched, so a recycled row keeps the text and click action it
     * was last bound with.
     */
    fun bind(itemData: ReportsNotificationResponse?, context: Context, dataList: java.util.ArrayList<ReportsNotificationResponse>, i: Int, dialog: AlertDialog) {
      itemData?.let { data ->
        tvParentAction.text = context.getString(
            R.string.concate_notifications_for,
            data.entityName+" Report",data.memberName)

        clItem.setOnClickListener {
          // The context must be an AppCompatActivity, or this cast throws when the row is tapped;
          // the id is saved before any event is published.
          savePref(context as AppCompatActivity, "prefReportsEntityId",data.entityId)

          if (!data?.studentId.isNullOrEmpty()) {
            Bus.publish(OnStudentNotificationClick(data.studentId!!, null))
          }
          if (!data?.entityName.isNullOrEmpty()) {
            // An entity name that is not empty but is not in the lookup still publishes an event,
            // carrying an empty string.
            Bus.publish(OnReportsNotificationClick("${getReportNotificationId(data.entityName)}"))
          }
          dialog.dismiss()

        }

      }

    }
    /**
     * Matching is exact and case-sensitive: "Accident" maps to its id, while "accident" falls
     * through and returns "".
     */
    private fun getReportNotificationId(entityName: String?): String {
      return when(entityName){
        "Accident" -> "8"
        "Incident" -> "9"
        "Observation" -> "10"
        "Illness" -> "57"
        else -> ""
      }
    }
    }
  }
