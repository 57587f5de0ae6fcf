/*
 * Binds daily-report activity entries into a RecyclerView list, one inflated item_my_activity row
 * per MyActivities element. The adapter only inflates rows and passes each element with its
 * context to ViewHolder.bind. Bind fills the time, the title, the HTML-formatted description,
 * objectives and materials, and picks one image. It also tints the time, title and icon with the
 * activity's color code. Because rows are recycled, bind sets visibility and tint in both branches
 * so that one item's state does not carry over to the next.
 */
package com.syvobex.kinderparents.adapter

import android.content.Context
import android.graphics.Color
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.syvobex.kinderparents.R
import com.syvobex.kinderparents.extension.loadImageFromURL
import com.syvobex.kinderparents.model.report.daily.MyActivities
import com.syvobex.kinderparents.utils.Utils

class DailyMyActivityAdapter(
    private val dataList: ArrayList<MyActivities>,
    private val mContext:Context
) : RecyclerView.Adapter<DailyMyActivityAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_my_activity,parent,false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(dataList[position],mContext)
    }

    override fun getItemCount(): Int {
       return dataList.size
    }

    class ViewHolder(itemView: View):RecyclerView.ViewHolder(itemView){
        private val ivActivityMedia:AppCompatImageView = itemView.findViewById(R.id.ivActivityMedia)
            private val ivActivity:AppCompatImageView = itemView.findViewById(R.id.ivActivity)
            private val tvTime:AppCompatTextView = itemView.findViewById(R.id.tvTime)
            private val tvTitle:AppCompatTextView = itemView.findViewById(R.id.tvTitle)
                private val tvDescText:AppCompatTextView = itemView.findViewById(R.id.tvDescText)
                private val tvObjText:AppCompatTextView = itemView.findViewById(R.id.tvObjText)
                private val tvMaterialText:AppCompatTextView = itemView.findViewById(R.id.tvMaterialText)
        /**
         * Captured once at construction, before any tint is applied, so bind can restore the
         * layout's original colors when a later item has no color code; reading textColors inside
         * bind would return the previous item's tint instead.
         */
        private val defaultTimeColors = tvTime.textColors
        private val defaultTitleColors = tvTitle.textColors


        fun bind(item: MyActivities?, context: Context) {
            if (item != null){
                //set Time
                if (!item.startTime.isNullOrEmpty()){
                    // The exact output comes from Utils.formatDate; if it returns, say, "3:05 PM",
                    // lowercase turns it into "3:05 pm".
                    val formattedTime = Utils.formatDate("h:mm a", item.startTime!!)
                    tvTime.text = formattedTime.lowercase()
                }
                //set Title
                tvTitle.text = item.activityDetail?.name

                //set Description
                val description = context.getString(R.string.str_desc, item.activityDetail?.colorCode, item.scheduleLogDetail?.description)
                // The string resource is formatted with the color code and the description, then
                // parsed as HTML so that markup in the result, such as colored text, renders
                // instead of showing raw tags.
                tvDescText.text = Html.fromHtml(description, Html.FROM_HTML_MODE_LEGACY)

                //set Media Photos
                if (!item.photos.isNullOrEmpty()){
                    // Only the first photo is shown; any later photos in the list are not used by
                    // this row.
                    val media = item.photos!![0].media
                    if (media != null && !media.url.isNullOrEmpty()){
                        ivActivityMedia.loadImageFromURL(context, media.url, R.drawable.no_image)
                    }
                }else{
                    // With no photos, the activity's PNG path is appended to a fixed base URL and
                    // loaded, with no_image as the placeholder.
                    ivActivityMedia.loadImageFromURL(context, "https://www.app-server.example/api" +item.activityDetail?.pNGImageUrl, R.drawable.no_image)
                }

                //set Objectives
                if (!item.scheduleLogDetail?.objectives.isNullOrEmpty()){
                    // Visibility is set in both branches because a recycled row may have hidden or
                    // shown this view for an earlier item.
                    tvObjText.visibility = View.VISIBLE
                    val objDesc = context.getString(R.string.str_obj, item.activityDetail?.colorCode, item.scheduleLogDetail?.objectives)
                    tvObjText.text = Html.fromHtml(objDesc, Html.FROM_HTML_MODE_LEGACY)
                }else{
                    tvObjText.visibility = View.GONE
                }

                //set Material Used
                if (!item.scheduleLogDetail?.materialUsed.isNullOrEmpty()){
                    tvMaterialText.visibility = View.VISIBLE
                    val materialDesc = context.getString(R.string.str_materials_used, item.activityDetail?.colorCode, item.scheduleLogDetail?.materialUsed)
                    tvMaterialText.text = Html.fromHtml(materialDesc, Html.FROM_HTML_MODE_LEGACY)
                }else{
                    tvMaterialText.visibility = View.GONE
                }

                val colorCode = item.activityDetail?.colorCode
                if (!colorCode.isNullOrEmpty()) {
                    // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
                    // IllegalArgumentException for a string it cannot parse, which would propagate
                    // out of bind.
                    val color = Color.parseColor(colorCode)
                    tvTime.setTextColor(color)
                    tvTitle.setTextColor(color)
                    ivActivity.setColorFilter(color)
                } else {
                    tvTime.setTextColor(defaultTimeColors)
                    tvTitle.setTextColor(defaultTitleColors)
                    ivActivity.clearColorFilter()
                }
            }
        }
    }
}
