/*
 * Lists medication history entries, one row per SourceDataItem, each showing a start date, an end
 * date and a medication name. onBindViewHolder passes the item at the position to ViewHolder.bind.
 * bind fills the three text views and attaches a click handler to the row's container. Taps go
 * back to the OnRecyclerItemClick from the constructor, together with the row's current position.
 */
package com.syvobex.kinderparents.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.syvobex.kinderparents.R
import com.syvobex.kinderparents.listener.OnRecyclerItemClick
import com.syvobex.kinderparents.model.message.SourceDataItem
import com.syvobex.kinderparents.utils.Utils

import java.util.ArrayList

class MedicationHistoryListAdapter(
    private val dataList: ArrayList<SourceDataItem>,
    private val mContext: Context,
    private val onItemClickListener: OnRecyclerItemClick
) : RecyclerView.Adapter<MedicationHistoryListAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(mContext)
            .inflate(R.layout.history_list_item, parent, false)

        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = dataList[position]
        holder.bind(data, mContext, dataList, position, onItemClickListener)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val ivStartDate: AppCompatTextView = itemView.findViewById(R.id.tvItemStartDate)
        private val tvEndDate: AppCompatTextView = itemView.findViewById(R.id.tvItemEndDate)
        private val tvMedicationName: AppCompatTextView = itemView.findViewById(R.id.tvItemMedicationName)
        private val clHistoryItemList: ConstraintLayout = itemView.findViewById(R.id.clHistoryItemList)
        private val view: View = itemView.findViewById(R.id.view)

        fun bind(
            data: SourceDataItem?,
            context: Context,
            dataList: ArrayList<SourceDataItem>,
            position: Int,
            onItemClickListener: OnRecyclerItemClick
        ) {
            data?.let {
                // The string template turns a null startDate or endDate into the text "null"
                // before Utils.formatDateTime receives it, so the formatter is always given a
                // non-null string.
                ivStartDate.text = Utils.formatDateTime("MM/dd/yyyy", "${it.startDate}")
                tvEndDate.text = Utils.formatDateTime("MM/dd/yyyy", "${it.endDate}")
                tvMedicationName.text = it.medicationName
            }
            // The handler is attached outside the null check, so a row without data can still be
            // tapped. adapterPosition is read when the tap happens, so it reflects any later
            // reordering. The extra "mediaPosition" argument selects the three-argument
            // onItemClick.
            clHistoryItemList.setOnClickListener {
                onItemClickListener.onItemClick(clHistoryItemList, adapterPosition,"mediaPosition")
            }
        }
    }
}
