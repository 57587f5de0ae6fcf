/*
 * Shows activity rows in a RecyclerView from ActivitiesItem entries, inflating item_today_activity
 * for each holder. bind works out one colour per item, from the activity's colorCode or else the
 * primary colour. It applies that colour to the icon tint, the title text and the ring drawable.
 * The icon loads from the fixed base URL plus the activity's image path, or is reset to no_image
 * when there is no path. Start and end progress frames are shown or hidden from the item's two
 * flags.
 */
package com.syvobex.kinderparents.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.syvobex.kinderparents.R
import com.syvobex.kinderparents.extension.loadImageFromURL
import com.syvobex.kinderparents.listener.OnRecyclerItemClick
import com.syvobex.kinderparents.model.home.ActivitiesItem
import com.syvobex.kinderparents.utils.Utils
import java.util.ArrayList

class TodayActivitiesAdapter(
    private val dataList: ArrayList<ActivitiesItem?>,
    private val mContext: Context,
    private val onItemClickListener: OnRecyclerItemClick?
) : RecyclerView.Adapter<TodayActivitiesAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(mContext)
            .inflate(R.layout.item_today_activity, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(dataList[position], mContext, dataList, position, onItemClickListener)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val ivActivity: AppCompatImageView = itemView.findViewById(R.id.ivActivity)
        private val tvTitle: AppCompatTextView = itemView.findViewById(R.id.tvTitle)
        private val tvTime: AppCompatTextView = itemView.findViewById(R.id.tvTime)
        private val imgRing: AppCompatImageView = itemView.findViewById(R.id.imgRing)
        private val flProgressStart: FrameLayout = itemView.findViewById(R.id.flProgressStart)
        private val flProgressEnd: FrameLayout = itemView.findViewById(R.id.flProgressEnd)

        fun bind(
            item: ActivitiesItem?,
            context: Context,
            dataList: ArrayList<ActivitiesItem?>,
            position: Int,
            click: OnRecyclerItemClick?
        ) {
            item?.let { data ->
                var drawable: Drawable? = null
                val imageUrl = data.activityDetail?.pNGImageUrl
                // colorCode must be a string Color.parseColor accepts, such as "#4CAF50". A null or
                // empty value falls back to the primary colour; a malformed one throws.
                val color = data.activityDetail?.colorCode?.takeIf { it.isNotEmpty() }?.let { Color.parseColor(it) }
                    ?: ContextCompat.getColor(context, R.color.colorPrimary)
                imageUrl?.let {
                    // pNGImageUrl is a path appended to the fixed base URL. A null path starts no
                    // load.
                    ivActivity.loadImageFromURL(
                            context, "https://www.daycare-app.example/api" + it,
                            R.drawable.no_image, R.drawable.no_image)
                }
                // Glide.clear cancels any request still pending on this recycled view, so an image
                // from an earlier row cannot arrive after no_image is set.
                if (imageUrl == null) {
                    Glide.with(context).clear(ivActivity)
                    ivActivity.setImageResource(R.drawable.no_image)
                }
                // Every activity except lessonPlanActivityId 23 has its icon tinted with the item
                // colour; a null id also differs from 23, so it is tinted. For 23,
                // clearColorFilter removes a tint left by a previous bind, so the image shows its
                // own colours.
                if (data.activityDetail?.lessonPlanActivityId!=23){
                    ivActivity.setColorFilter(color)
                } else {
                    ivActivity.clearColorFilter()
                }
                tvTitle.text = data.activityDetail?.name
                tvTitle.setTextColor(color)
                // Wrapping lets DrawableCompat.setTint below apply the item colour to the ring on
                // every API level the library supports.
                drawable = ContextCompat.getDrawable(context,R.drawable.lesson_circle)
                drawable = drawable?.let { DrawableCompat.wrap(it) }

                imgRing.setImageDrawable(drawable)
                DrawableCompat.setTint(imgRing.drawable,color)
                // The "hh:mm aaa" pattern asks for 12-hour hours and minutes with an am/pm marker.
                // A null startTime blanks the text, so a recycled row does not keep the previous
                // row's time.
                if (data.startTime != null) {
                    tvTime.text = Utils.formatDate("hh:mm aaa", data.startTime)
                } else {
                    tvTime.text = ""
                }
                // Each flag toggles its own frame independently. GONE removes the frame from the
                // layout instead of only hiding it, and both branches run on every bind, so
                // recycled rows are reset.
                if (data.showStartProgress) {
                    flProgressStart.visibility = View.VISIBLE
                } else {
                    flProgressStart.visibility = View.GONE
                }
                if (data.showEndProgress) {
                    flProgressEnd.visibility = View.VISIBLE

                } else {
                    flProgressEnd.visibility = View.GONE
                }
            }

        }
    }
}
