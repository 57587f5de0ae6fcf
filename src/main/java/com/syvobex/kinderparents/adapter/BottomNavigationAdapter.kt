/*
 * Renders the bottom navigation items from a list of BottomNavModel. Each item carries a title,
 * resource ids for its icon and background, a selected flag and a notification count. The selected
 * flag sets the selected state on both the container and the icon, so selector drawables can
 * switch, and chooses white or gray title text. A badge shows the count only when it is positive.
 * Taps are reported with the adapter position and no tag string, unlike the other adapters, so the
 * receiver tells items apart by position.
 */
package com.syvobex.kinderparents.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.syvobex.kinderparents.R
import com.syvobex.kinderparents.listener.OnRecyclerItemClick
import com.syvobex.kinderparents.model.BottomNavModel

import java.text.DecimalFormat
import java.util.ArrayList

class BottomNavigationAdapter(
    private val dataList: ArrayList<BottomNavModel>,
    private val mContext: Context,
    private val onItemClickListener: OnRecyclerItemClick
) : RecyclerView.Adapter<BottomNavigationAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val clBottomNav: ConstraintLayout = itemView.findViewById(R.id.clBottomNav)
        private val ivBottomNav: AppCompatImageView = itemView.findViewById(R.id.ivBottomNav)
        private val tvBottomNav: AppCompatTextView = itemView.findViewById(R.id.tvBottomNav)
        private val tvBadge: AppCompatTextView = itemView.findViewById(R.id.tvBadge)

        fun bind(
            data: BottomNavModel,
            context: Context,
            dataList: ArrayList<BottomNavModel>,
            position: Int,
            onItemClickListener: OnRecyclerItemClick
        ) {
            tvBottomNav.text = data.title
            // data.icon and data.bgColor are drawable resource ids, resolved against the given
            // context on every bind.
            ivBottomNav.setImageDrawable(ContextCompat.getDrawable(context, data.icon))
            clBottomNav.background = ContextCompat.getDrawable(context, data.bgColor)

            // Both branches set the selected state of the container and icon and the text color,
            // so a recycled row never keeps the look of the item it showed before.
            if (data.isSelected) {
                clBottomNav.isSelected = true
                ivBottomNav.isSelected = true
                tvBottomNav.setTextColor(
                    ContextCompat.getColor(
                        context,
                        android.R.color.white
                    )
                )
            } else {
                clBottomNav.isSelected = false
                ivBottomNav.isSelected = false
                tvBottomNav.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.color_text_gray
                    )
                )
            }

            if (data.notificationCount > 0) {
                tvBadge.visibility = View.VISIBLE
                // The "00" pattern pads to at least two digits: a count of 5 shows "05", 12 shows
                // "12" and 150 shows "150".
                tvBadge.text = DecimalFormat("00").format(data.notificationCount)
            } else {
                // A count of zero or less hides the badge with GONE, which also removes it from
                // the row's layout.
                tvBadge.visibility = View.GONE
            }

            clBottomNav.setOnClickListener {
                // adapterPosition is read at tap time and can be RecyclerView.NO_POSITION (-1)
                // while the row is being removed.
                onItemClickListener.onItemClick(clBottomNav, adapterPosition)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_bottom_navigation, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        // The row count follows dataList, so changes to that list appear only after the adapter is
        // notified.
        return dataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(dataList[position], mContext, dataList, position, onItemClickListener)
    }
}
