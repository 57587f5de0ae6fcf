/*
 * Shows a log of medication schedule actions, one MedicationScheduleLogResponse per row.
 * onBindViewHolder passes the item at the position to ViewHolder.bind, which fills five text
 * fields. These are the scheduled date and time, the action type, when and by whom the action was
 * taken, and a comment. Which source fields fill the last three depends on whether the entry is
 * marked administered. The adapter handles no taps.
 */
package com.syvobex.kinderparents.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.syvobex.kinderparents.R
import com.syvobex.kinderparents.model.message.MedicationScheduleLogResponse
import com.syvobex.kinderparents.utils.Utils

import java.util.ArrayList

class MedicationLogAdapter(private val mContext: Context,
                           private val dataList: ArrayList<MedicationScheduleLogResponse>)
    : RecyclerView.Adapter<MedicationLogAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(mContext)
            .inflate(R.layout.item_medication_log, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = dataList[position]
        holder.bind(data, mContext, position)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvMedicationLogDateValue: AppCompatTextView =
            itemView.findViewById(R.id.tvMedicationLogDateValue)
        private val tvMedicationLogActionValue: AppCompatTextView =
            itemView.findViewById(R.id.tvMedicationLogActionValue)
        private val tvMedicationLogActionTakenAtValue: AppCompatTextView =
            itemView.findViewById(R.id.tvMedicationLogActionTakenAtValue)
        private val tvMedicationLogActionTakenByValue: AppCompatTextView =
            itemView.findViewById(R.id.tvMedicationLogActionTakenByValue)
        private val tvMedicationLogCommentValue: AppCompatTextView =
            itemView.findViewById(R.id.tvMedicationLogCommentValue)

        fun bind(data: MedicationScheduleLogResponse, context: Context, position: Int) {
            // The scheduled slot is the date in MM/dd/yyyy, a spaced dash, then the time in h:mm
            // a, so it ends like " - 9:05 AM". A null date or time reaches the formatter as the
            // text "null".
            tvMedicationLogDateValue.text =
                Utils.formatDateTime("MM/dd/yyyy", "${data.date}")
                    .plus(" - ")
                    .plus(Utils.formatTime("h:mm a", "${data.time}"))
            tvMedicationLogActionValue.text = data.actionTakenType
            // Only an explicit true takes the administered branch, while false and null both take
            // the else branch. Each branch writes all three remaining fields, so a recycled row
            // never shows text left over from another entry.
            if (data.isAdministered == true) {
                tvMedicationLogActionTakenAtValue.text =
                    Utils.formatTime("h:mm a", "${data.administeredOnDateTime}", "yyyy-MM-dd'T'HH:mm:ss")
                tvMedicationLogActionTakenByValue.text = data.administeredBy
                // When the entry is administered, the comment slot shows givenDosage inserted into
                // the str_given_dosage format string. Otherwise it shows the reason text.
                tvMedicationLogCommentValue.text = context.getString(R.string.str_given_dosage, data.givenDosage)
            }else{
                tvMedicationLogActionTakenAtValue.text =
                    Utils.formatTime("h:mm a", "${data.actionTakenDateTime}", "yyyy-MM-dd'T'HH:mm:ss")
                tvMedicationLogActionTakenByValue.text = data.actionTakenBy
                tvMedicationLogCommentValue.text = data.reason
            }
        }
    }
}
