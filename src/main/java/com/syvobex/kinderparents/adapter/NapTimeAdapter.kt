/*
 * Lists quiet-time entries, one QuietTimeItem per row, each with a time range, a duration and a
 * sleep-quality status. onBindViewHolder passes the item at the position to ViewHolder.bind, which
 * formats the fields into three text views. The rows have no tap handling.
 */
package com.syvobex.kinderparents.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.syvobex.kinderparents.R
import com.syvobex.kinderparents.model.report.daily.QuietTimeItem
import com.syvobex.kinderparents.utils.Utils

import java.util.ArrayList

class NapTimeAdapter(private val dataList: ArrayList<QuietTimeItem>,
                     private val mContext: Context) :
    RecyclerView.Adapter<NapTimeAdapter.ViewHolder>() {
override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
    val view = LayoutInflater.from(mContext)
        .inflate(R.layout.item_nap_time, parent, false)
    return ViewHolder(view)
}

override fun onBindViewHolder(holder: ViewHolder, position: Int) {
    val data = dataList[position]
    holder.bind(data, mContext, dataList, position)
}

override fun getItemCount(): Int {
    return dataList.size
}
class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val tvTime: AppCompatTextView = itemView.findViewById(R.id.tvTime)
    private val tvDuration: AppCompatTextView = itemView.findViewById(R.id.tvDuration)
    private val tvStatus: AppCompatTextView = itemView.findViewById(R.id.tvStatus)

    fun bind(
        data: QuietTimeItem?,
        context: Context,
        dataList: ArrayList<QuietTimeItem>,
        position: Int
    ) {
        data?.let {
            // tvTime is built in two steps: the start time plus a space, then the end time
            // appended. If startTime is empty, tvTime is cleared first, so only the end time is
            // shown.
            tvTime.text = if (!it.startTime.isNullOrEmpty())
                context.getString(R.string.concatenate_strings,
                    Utils.formatTime("h:mm a","${it.startTime}"), " ") else ""
            // When endTime is empty, the text keeps only the formatted start time and its trailing
            // space. When both times are empty, tvTime stays empty.
            if (!it.endTime.isNullOrEmpty()) tvTime.text =
                context.getString(R.string.concatenate_strings, tvTime.text.toString(),
                    Utils.formatTime("h:mm a", "${it.endTime}"))
            // The same duration string is formatted twice, once with HH for hours and once with mm
            // for minutes, and both parts go into the concatenate_time resource. A null or empty
            // duration leaves the view blank.
            tvDuration.text = if (!it.duration.isNullOrEmpty()) context.getString(
                R.string.concatenate_time,
                Utils.formatTime("HH", "${it.duration}"),
                Utils.formatTime("mm", "${it.duration}")
            ) else ""
            // The status is assigned without formatting on every bind, so a recycled row never
            // keeps an older status.
            tvStatus.text = it.qualityOfSleep
        }
    }
}
}
