/*
 * Lists items from a daily report, one item_items_needed row per ItemsNeededItem, showing each
 * item's name with its used and remaining quantities. Only the first row also shows three extra
 * views (view1, tvAmtUsed, tvRemaining), which bind toggles through viewsVisibility based on the
 * row position.
 */
package com.syvobex.kinderparents.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.syvobex.kinderparents.R
import com.syvobex.kinderparents.model.report.daily.ItemsNeededItem

class ItemNeededAdapter(private val dataList:ArrayList<ItemsNeededItem>,private val mContext:Context):RecyclerView.Adapter<ItemNeededAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
       val view = LayoutInflater.from(mContext).inflate(R.layout.item_items_needed,parent,false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(dataList[position], mContext, dataList, position)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    class ViewHolder(itemView: View):RecyclerView.ViewHolder(itemView) {
        private val view1:View = itemView.findViewById(R.id.view1)
            private val tvAmtUsed:AppCompatTextView = itemView.findViewById(R.id.tvAmtUsed)
                private val tvRemaining:AppCompatTextView = itemView.findViewById(R.id.tvRemaining)
                    private val tvTitle:AppCompatTextView = itemView.findViewById(R.id.tvTitle)
                        private val tvUsed:AppCompatTextView = itemView.findViewById(R.id.tvUsed)
                            private val tvRemain:AppCompatTextView = itemView.findViewById(R.id.tvRemain)
        fun bind(
            item: ItemsNeededItem?,
            context: Context,
            dataList: ArrayList<ItemsNeededItem>,
            position: Int
        ) {
            if (item != null) {
                //set Visibility
                if (position == 0) viewsVisibility(View.VISIBLE) else viewsVisibility(View.GONE)

                //set Title
                if (!item.itemName.isNullOrEmpty()){
                    tvTitle.text = item.itemName
                }

                //set used
                tvUsed.text = item.quantityUsed.toString()

                //set Remain
                tvRemain.text = item.quantityRemaining.toString()
            }
        }

        /**
         * Applies one visibility value to the three views that appear only in the first row.
         */
        private fun viewsVisibility(visibility: Int) {
            view1.visibility = visibility
            tvAmtUsed.visibility = visibility
            tvRemaining.visibility = visibility
        }
    }
}
