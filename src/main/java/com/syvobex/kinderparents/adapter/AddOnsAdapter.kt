/*
 * Shows the add-on program schedules as a list of checkbox rows, one row for each entry of
 * addOnList. onCreateViewHolder inflates the row layout with mContext. onBindViewHolder passes the
 * entry at that position to ViewHolder.bind, which sets the label and checked state from the
 * model. A tap on the row container goes to the shared OnRecyclerItemClick with the tag
 * "addOnItemClick". Nothing here writes isCheckAddon back to the model, so the click receiver must
 * update the entry and refresh the list for a new state to survive rebinding.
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
import com.syvobex.kinderparents.listener.OnRecyclerItemClick
import com.syvobex.kinderparents.model.profile.student.AddonProgramScheduleDetail
import com.syvobex.kinderparents.model.profile.student.program.GetAllAddonProgramSchedules

class AddOnsAdapter(private val addOnList: List<GetAllAddonProgramSchedules>,
                    private val mContext: Context,
                    private val addOnProgramSchedule: List<AddonProgramScheduleDetail>,
                    private val onItemClickListener: OnRecyclerItemClick
) : RecyclerView.Adapter<AddOnsAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val relMain: RelativeLayout = itemView.findViewById(R.id.relMain)
        private val chkItem: CheckBox = itemView.findViewById(R.id.chkItem)

        fun bind(addOns: GetAllAddonProgramSchedules,
                 addOnProgramSchedule: List<AddonProgramScheduleDetail>,
                 onItemClickListener: OnRecyclerItemClick) {

            chkItem.text = addOns.name
            // Both branches assign isChecked because row views are recycled. Setting only one case
            // would leave a reused checkbox showing the previous row's state.
            if (addOns.isCheckAddon) {
                chkItem.isChecked = true
            } else {
                chkItem.isChecked = false
            }
            relMain.setOnClickListener {
                // adapterPosition is read when the tap happens, not when the row is bound, so it
                // follows later moves. While a row is being removed it can be
                // RecyclerView.NO_POSITION (-1).
                onItemClickListener.onItemClick(relMain, adapterPosition, "addOnItemClick")
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_check_box, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        // The row count comes from addOnList alone.
        return addOnList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(addOnList[position], addOnProgramSchedule, onItemClickListener)
    }
}
