/*
 * Lists diaper changes from a daily report, inflating one item_diaper_change row per
 * DiaperChangesItem and passing each element to ViewHolder.bind, which shows the formatted time,
 * the joined status names and who made the change.
 */
package com.syvobex.kinderparents.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.syvobex.kinderparents.R
import com.syvobex.kinderparents.model.report.daily.DiaperChangesItem
import com.syvobex.kinderparents.utils.Utils

class DiaperChangesAdapter(
    private val dataList: ArrayList<DiaperChangesItem>,
    private val mContext:Context
) : RecyclerView.Adapter<DiaperChangesAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_diaper_change, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(dataList[position])
    }

    override fun getItemCount(): Int {
      return dataList.size
    }

    class ViewHolder(itemView:View):RecyclerView.ViewHolder(itemView) {
        private val tvTime:AppCompatTextView = itemView.findViewById(R.id.tvTime)
            private val tvStatus:AppCompatTextView = itemView.findViewById(R.id.tvStatus)
                private val tvChangeBy:AppCompatTextView = itemView.findViewById(R.id.tvChangeBy)
        /**
         * Suppresses the lint warning about building display text by concatenation in the "By"
         * label.
         */
        @SuppressLint("SetTextI18n")
        fun bind(item: DiaperChangesItem?) {
           if (item != null){
               //set Time
               if (!item.time.isNullOrEmpty()){
                   // The time is formatted with the h:mm a pattern through Utils.formatTime and is
                   // skipped entirely when the value is null or empty.
                   tvTime.text = Utils.formatTime("h:mm a", item.time!!)
               }
               //set Status
               val status = item.diaperChangeStatus?.joinToString(){"${it.name}"}
               // joinToString uses its default ", " separator, so statuses named A and B give "A,
               // B"; a null list gives null, which leaves the status text unchanged.
               if (!status.isNullOrEmpty()){
                   tvStatus.text = status
               }
               //set Change by
               tvChangeBy.text = "By ${item.changedByName}"
           }
        }
    }
}
