/*
 * Lists observation reports, and each row shows a formatted date and an icon for whether a parent
 * signed the report. Binding only sets the view contents. A tap on a row sends clMain and the
 * row's current position to the OnRecyclerItemClick, and the listener handles everything after
 * that. The adapter never changes dataList.
 */
package com.syvobex.kinderparents.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.syvobex.kinderparents.R
import com.syvobex.kinderparents.listener.OnRecyclerItemClick
import com.syvobex.kinderparents.model.report.observation.SourceDataItem
import com.syvobex.kinderparents.utils.Utils
import java.util.ArrayList

class ReportsListAdapter(
    private val dataList: ArrayList<SourceDataItem>,
    private val mContext: Context,
    private val onItemClickListener: OnRecyclerItemClick
) : RecyclerView.Adapter<ReportsListAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(mContext).inflate(R.layout.item_report_list, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(dataList[position], mContext, dataList, position, onItemClickListener)
    }

    override fun getItemCount() = dataList.size

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val tvDate: AppCompatTextView = itemView.findViewById(R.id.tvDate)
        private val ivSigned: AppCompatImageView = itemView.findViewById(R.id.ivSigned)
        private val clMain: ConstraintLayout = itemView.findViewById(R.id.clMain)

        fun bind(
            item: SourceDataItem?, context: Context,
            dataList: ArrayList<SourceDataItem>,
            position: Int, onItemClickListener: OnRecyclerItemClick
        ) {
            // The parameter is declared nullable even though dataList holds non-null items. When
            // item is null, the text and icon are left untouched.
            if (item != null) {
                // A report without mWhen shows an empty tvDate.
                tvDate.text = ""
                item.mWhen?.let {
                    // The pattern gives a two-digit month, a two-digit day and a four-digit year,
                    // separated by slashes.
                    tvDate.text = Utils.formatDate("MM/dd/yyyy", it)
                }

                // Both false and null show the deactive icon, so only an explicit true counts as
                // signed.
                if (item.isApprovedByParent == true) {
                    ivSigned.setImageResource(R.drawable.student_active)
                } else {
                    ivSigned.setImageResource(R.drawable.student_deactive)
                }
            }

            // The listener is set outside the null check, so every row can be tapped. The position
            // is read at tap time and can be RecyclerView.NO_POSITION (-1) while the row is being
            // removed.
            clMain.setOnClickListener {
                onItemClickListener.onItemClick(
                    clMain,
                    adapterPosition
                )
            }
        }
    }
}
