/*
 * Renders the tiles of a message home screen, one MessageHomeModel per tile, each with an icon, a
 * title, a background and an optional unread badge. onBindViewHolder hands the item at the
 * position to ViewHolder.bind, which fills the tile and wires its tap. The listener passed to the
 * constructor may be null, and then taps do nothing.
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
import com.syvobex.kinderparents.model.message.MessageHomeModel
import com.syvobex.kinderparents.utils.Utils

import java.util.ArrayList

class MessagesAdapter constructor(
    private val dataList: ArrayList<MessageHomeModel>,
    private val mContext: Context,
    private val onItemClickListener: OnRecyclerItemClick?
) : RecyclerView.Adapter<MessagesAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(mContext)
            .inflate(R.layout.item_message_home, parent, false)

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
        private val imgThumb: AppCompatImageView = itemView.findViewById(R.id.imgThumb)
        private val txtTitle: AppCompatTextView = itemView.findViewById(R.id.txtTitle)
        private val imgBadge: AppCompatImageView = itemView.findViewById(R.id.imgBadge)
        private val layBg: ConstraintLayout = itemView.findViewById(R.id.layBg)
        fun bind(
            model: MessageHomeModel?,
            context: Context,
            dataList: ArrayList<MessageHomeModel>,
            position: Int,
            click: OnRecyclerItemClick?
        ) {
            model?.let {
                // icon and bgColor are used as resource ids. icon is resolved to a drawable
                // through ContextCompat, and bgColor is applied with setBackgroundResource.
                imgThumb.setImageDrawable(ContextCompat.getDrawable(context, model.icon))
                txtTitle.text = model.title
                layBg.setBackgroundResource(model.bgColor)
                // The badge appears only on the tile whose title equals the localized
                // str_communication string and whose unReadCount is non-zero. A count of 3 shows
                // the drawable built from 3, while 0 hides the badge. The else branch hides it
                // again on recycled tiles.
                if (model.title == context.getString(R.string.str_communication)
                    && model.unReadCount != 0
                ) {
                    imgBadge.visibility = View.VISIBLE
                    imgBadge.setImageDrawable(Utils.generateBadge(model.unReadCount))
                }else{
                    imgBadge.visibility = View.GONE
                }
            }
            // The listener is attached outside the null check. adapterPosition is read at tap
            // time, so the reported index matches the tile's current place in the list.
            layBg.setOnClickListener {
                click?.onItemClick(layBg, adapterPosition)
            }
        }
    }
}
