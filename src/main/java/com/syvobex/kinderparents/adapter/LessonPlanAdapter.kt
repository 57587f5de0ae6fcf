/*
 * Shows lesson-plan entries from an array, one item_lesson_plan row each, with a time, title,
 * description and coloured ring and line. onBindViewHolder hands the model at that index to the
 * holder's bind, which works out one colour and applies it to the row. A tap on the row's root
 * layout goes to the OnRecyclerItemClick listener given to the constructor, with the holder's
 * current adapter position.
 */
package com.syvobex.kinderparents.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView
import com.syvobex.kinderparents.R
import com.syvobex.kinderparents.listener.OnRecyclerItemClick
import com.syvobex.kinderparents.model.lessonplan.LessonPlanModel
import com.syvobex.kinderparents.utils.Utils

class LessonPlanAdapter(
    private val lessonPlanModel: Array<LessonPlanModel>,
    private val mContext: Context,
    private val onItemClickListener: OnRecyclerItemClick

) : RecyclerView.Adapter<LessonPlanAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView =
            LayoutInflater.from(mContext).inflate(R.layout.item_lesson_plan, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Along with the model, the whole array, the position and the listener are passed, so the
        // holder keeps no reference to the adapter.
        holder.bind(lessonPlanModel[position], mContext,lessonPlanModel,position,onItemClickListener)
    }

    override fun getItemCount() = lessonPlanModel.size

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvTitle: AppCompatTextView = itemView.findViewById(R.id.tvTitle)
        private val tvTime: AppCompatTextView = itemView.findViewById(R.id.tvTime)
        private val tvDesc: AppCompatTextView = itemView.findViewById(R.id.tvDesc)
        private val ivRing: AppCompatImageView = itemView.findViewById(R.id.ivRing)
        private val bottomLine: View = itemView.findViewById(R.id.bottomLine)
        private val lllessonroot: LinearLayout = itemView.findViewById(R.id.lllessonroot)

        fun bind(
            model: LessonPlanModel?,
            context: Context,
            dataList: Array<LessonPlanModel>,
            postion: Int,
            onItemClickListener: OnRecyclerItemClick
        ) {
            // When model is null, text and colours are left as they were and only the click
            // listener is set.
            model?.apply {
                // colorCode must be a string Color.parseColor accepts, such as "#RRGGBB", or be null
                // or empty for the primary colour; anything else throws and aborts the bind. This
                // one colour drives the title, the bottom line and the ring.
                val colorInt = activityDetail?.colorCode?.takeIf { it.isNotEmpty() }?.let { Color.parseColor(it) }
                    ?: ContextCompat.getColor(context, R.color.colorPrimary)

                // startTime is formatted with the "h:mm a" pattern through Utils.formatTime. A
                // null startTime makes the text null, which clears the time shown on a recycled
                // row.
                tvTime.text = startTime?.let {
                    Utils.formatTime(
                        "h:mm a", it
                    )
                }
                tvTitle.text = activityDetail?.name
                tvTitle.setTextColor(colorInt)
                tvDesc.text = scheduleLogDetail?.description
                bottomLine.setBackgroundColor(colorInt)

                // The lesson_circle drawable is wrapped with DrawableCompat so the same colorInt
                // as the title and bottom line can be applied to it as a tint.
                val drawable =
                    ContextCompat.getDrawable(context, R.drawable.lesson_circle)
                val wrapped = DrawableCompat.wrap(drawable!!)
                ivRing.setImageDrawable(wrapped)
                DrawableCompat.setTint(wrapped, colorInt)
            }

            // adapterPosition is read when the tap happens, not when the row is bound, so it
            // follows any change in the row's place since the last bind.
            lllessonroot.setOnClickListener {
                onItemClickListener.onItemClick(lllessonroot,adapterPosition)
            }
        }


    }

}
