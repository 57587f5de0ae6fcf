/*
 * Lists a program's schedule slots as radio-button rows, with start and end times rewritten from
 * 24-hour text to 12-hour text. onBindViewHolder passes each slot, together with the adapter's
 * fixed programScheduleId and lastSelectedPosition, into ViewHolder.bind, which decides whether
 * that row shows as checked. Taps are reported to the listener with the row position only, and the
 * adapter itself never changes which row is selected.
 */
package com.syvobex.kinderparents.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.RecyclerView

import com.syvobex.kinderparents.R
import com.syvobex.kinderparents.listener.OnRecyclerItemClick
import com.syvobex.kinderparents.model.profile.student.program.ProgramScheduleGetByProgram

import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

class WorkingHoursAdapter(
    private val timeList: List<ProgramScheduleGetByProgram>,
    private val mContext: Context,
    private val programScheduleId: String,
    private val lastSelectedPosition: Int,
    private val onItemClickListener: OnRecyclerItemClick,
) : RecyclerView.Adapter<WorkingHoursAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v: View = LayoutInflater.from(mContext).inflate(
            R.layout.item_radio_button_time, parent, false
        )
        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return timeList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(
            timeList[position],
            programScheduleId,
            lastSelectedPosition,
            position,
            onItemClickListener
        )
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        // UI components
        private val relMain: RelativeLayout = itemView.findViewById(R.id.relMain)
        private val rbItem: RadioButton = itemView.findViewById(R.id.rbItem)
        private val edtStartTime: AppCompatEditText = itemView.findViewById(R.id.edtStartTime)
        private val edtEndTime: AppCompatEditText = itemView.findViewById(R.id.edtEndTime)

        fun bind(
            programSchedule: ProgramScheduleGetByProgram,
            programScheduleId: String,
            lastSelectedPosition: Int,
            position: Int,
            onItemClickListener: OnRecyclerItemClick

        ) {
            // Times are expected as "HH:mm:ss", so "14:30:00" becomes "02:30 PM", with the AM/PM
            // marker worded by the device locale. If the start time fails to parse, neither field
            // is set. If only the end time fails, the start time is already shown.
            val inputFormat: DateFormat = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
            val outputFormat: DateFormat = SimpleDateFormat("hh:mm a", Locale.getDefault())
            try {
                var result: String? = outputFormat.format(inputFormat.parse(programSchedule.startTime))
                edtStartTime.setText(result)
                result = outputFormat.format(inputFormat.parse(programSchedule.endTime))
                edtEndTime.setText(result)
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            // With -1, every row whose id equals programScheduleId is checked. Otherwise only the
            // row at lastSelectedPosition is checked, whatever its id.
            if (lastSelectedPosition==-1) {
                rbItem.isChecked = programScheduleId == programSchedule.programScheduleId
            } else {
                rbItem.isChecked = lastSelectedPosition == position;
            }

            // The callback carries no slot data, only the row view, the live adapterPosition and
            // the tag "timeItemClick".
            relMain.setOnClickListener(View.OnClickListener {
                onItemClickListener.onItemClick(
                    relMain,
                    adapterPosition,
                    "timeItemClick",
                )
            })
        }
    }
}
