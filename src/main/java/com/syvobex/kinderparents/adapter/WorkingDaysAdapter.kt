/*
 * Shows one checkbox row per school working day, labelled by weekday and ticked from the student's
 * per-day flags. The adapter only hands each list item, the shared StudentWeekDayDetail and the
 * listener to ViewHolder.bind. The holder maps dayOfWeek to a label and a flag, and reports row
 * taps back with the day number. Check state is read from daysChecked on every bind, so a changed
 * flag only shows once the row is bound again.
 */
package com.syvobex.kinderparents.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import com.syvobex.kinderparents.R
import com.syvobex.kinderparents.listener.OnRecyclertemDayClick
import com.syvobex.kinderparents.model.profile.student.StudentWeekDayDetail
import com.syvobex.kinderparents.model.profile.student.program.SchoolWorkingHour

class WorkingDaysAdapter(
    private val dayList: List<SchoolWorkingHour>,
    private val mContext: Context,
    private val daysChecked: StudentWeekDayDetail,
    private val onItemClickListener: OnRecyclertemDayClick
) : RecyclerView.Adapter<WorkingDaysAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v: View = LayoutInflater.from(mContext).inflate(
            R.layout.item_check_box, parent, false
        )
        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return dayList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(dayList[position], daysChecked, onItemClickListener)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        // UI components
        private val relMain: RelativeLayout = itemView.findViewById(R.id.relMain)
        private val chkItem: CheckBox = itemView.findViewById(R.id.chkItem)

        fun bind(
            days: SchoolWorkingHour,
            daysChecked: StudentWeekDayDetail,
            onItemClickListener: OnRecyclertemDayClick
        ) {
            // dayOfWeek runs from 1 for Monday to 7 for Sunday, so 3 gives "Wednesday" checked
            // from isWednesday. Any other value matches no branch and leaves the recycled row's
            // earlier text and check state in place. The flag for each listed day must be
            // non-null, since !! throws otherwise.
            when (days.dayOfWeek) {
                1 -> {
                    chkItem.setText("Monday")
                    chkItem.setChecked(daysChecked.isMonday!!)
                }
                2 -> {
                    chkItem.setText("Tuesday")
                    chkItem.setChecked(daysChecked.isTuesday!!)
                }
                3 -> {
                    chkItem.setText("Wednesday")
                    chkItem.setChecked(daysChecked.isWednesday!!)
                }
                4 -> {
                    chkItem.setText("Thursday")
                    chkItem.setChecked(daysChecked.isThursday!!)
                }
                5 -> {
                    chkItem.setText("Friday")
                    chkItem.setChecked(daysChecked.isFriday!!)
                }
                6 -> {
                    chkItem.setText("Saturday")
                    chkItem.setChecked(daysChecked.isSaturday!!)
                }
                7 -> {
                    chkItem.setText("Sunday")
                    chkItem.setChecked(daysChecked.isSunday!!)
                }
            }

            // The tap listener sits on the whole row layout, not on the checkbox. It passes the
            // live adapterPosition, the tag "daysItemClick" and the day number, so the receiver
            // can tell which day was tapped.
            relMain.setOnClickListener(View.OnClickListener {
                onItemClickListener.onItemClick(
                    relMain,
                    adapterPosition,
                    "daysItemClick",
                    days.dayOfWeek
                )
            })
        }

    }
}
