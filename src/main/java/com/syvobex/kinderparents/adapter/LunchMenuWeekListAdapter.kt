/*
 * Displays lunch menu data as one flat list that mixes date header rows and meal rows, and both
 * kinds use the same item layout. onCreateViewHolder inflates that layout whatever the view type.
 * onBindViewHolder passes the list item at the position to ViewHolder.bind, which decides which
 * views each row shows. getItemViewType gives headers their own view type, so RecyclerView reuses
 * a recycled holder only for rows of the same kind. Taps on the header area go to the
 * OnRecyclerItemClick given to the constructor.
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
import com.syvobex.kinderparents.model.lunchmenu.LunchData
import com.syvobex.kinderparents.utils.Utils

import java.util.ArrayList

class LunchMenuWeekListAdapter(
    private val dataList: ArrayList<LunchData>,
    private val mContext: Context,
    private val onItemClickListener: OnRecyclerItemClick
) : RecyclerView.Adapter<LunchMenuWeekListAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(mContext)
            .inflate(R.layout.item_lunchmenu_week_list, parent, false)

        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = dataList[position]
        holder.bind(data, mContext, dataList, position, onItemClickListener)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    /**
     * Header rows are the ones with isHead set. The view type only separates the recycling pools,
     * because onCreateViewHolder inflates the same layout for both types.
     */
    override fun getItemViewType(position: Int): Int {
        val data: LunchData = dataList[position]
        // 1 for date header rows, 0 for meal rows
        return if (data.isHead) 1 else 0
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val ivMealType: AppCompatImageView = itemView.findViewById(R.id.ivMealType)
        private val tvHeaderDate: AppCompatTextView = itemView.findViewById(R.id.tvHeaderDate)
        private val tvMealName: AppCompatTextView = itemView.findViewById(R.id.tvMealName)
        private val clLunchMenuDateHeader: ConstraintLayout = itemView.findViewById(R.id.clLunchMenuDateHeader)
        private val view: View = itemView.findViewById(R.id.view)

        fun bind(
            data: LunchData?,
            context: Context,
            dataList: ArrayList<LunchData>,
            position: Int,
            onItemClickListener: OnRecyclerItemClick
        ) {
            data?.let {
                // A row is drawn as a header only if it is flagged isHead and also has a date. A
                // head row with a null date takes the meal branch and shows its mealType icon and
                // mealName instead.
                if (it.isHead && it.date != null) {
                    // Each branch sets the visibility of all four views it toggles, because a
                    // recycled holder keeps whatever visibility its previous row left behind.
                    tvHeaderDate.visibility = View.VISIBLE
                    view.visibility = View.VISIBLE
                    // The pattern gives the full weekday name followed by month/day/year.
                    tvHeaderDate.text = it.date?.let { it1 ->
                        Utils.formatDate("EEEE MM/dd/yyyy", it1)
                    }
                    ivMealType.visibility = View.GONE
                    tvMealName.visibility = View.GONE
                } else {
                    ivMealType.visibility = View.VISIBLE
                    tvMealName.visibility = View.VISIBLE
                    // Set the meal type icon based on the mealType value
                    val iconResource = when (data.mealType) {
                        // mealType 1, 2 and 3 pick the breakfast, lunch and afternoon-snack icons.
                        // Any other value, for example 0 or 4, falls back to the lunch icon.
                        1 -> R.drawable.break_fast
                        2 -> R.drawable.lunch_icon
                        3 -> R.drawable.afternoon_snack
                        else -> R.drawable.lunch_icon
                    }
                    ivMealType.setImageResource(iconResource)
                    // Set the meal name
                    tvMealName.text = data.mealName
                    tvHeaderDate.visibility = View.GONE
                    view.visibility = View.GONE
                }
            }
                // The listener is attached outside the null check, so it is set even when data is
                // null. It reads adapterPosition at tap time rather than the bound position, so a
                // row shifted by later inserts or removals still reports where it currently is.
                clLunchMenuDateHeader.setOnClickListener {
                    onItemClickListener.onItemClick(clLunchMenuDateHeader, adapterPosition)
                }
        }
    }
}
