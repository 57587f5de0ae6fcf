/*
 * Shows media thumbnails on the home screen, one item_media row per MediaDetailItem, and reports
 * taps through an optional OnRecyclerItemClick. Each row loads a thumbnail URL and toggles a video
 * overlay icon by media type. It also attaches a click listener to its root layout.
 */
package com.syvobex.kinderparents.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.syvobex.kinderparents.R
import com.syvobex.kinderparents.extension.loadImageFromURL
import com.syvobex.kinderparents.listener.OnRecyclerItemClick
import com.syvobex.kinderparents.model.home.MediaDetailItem

class HomeMediaAdapter(
    private val dataList: ArrayList<MediaDetailItem?>,
    private val mContext:Context,
    private val onItemClickListener: OnRecyclerItemClick?
) : RecyclerView.Adapter<HomeMediaAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_media, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(dataList[position],mContext, dataList, position, onItemClickListener)
    }

    override fun getItemCount(): Int {
       return dataList.size
    }

    class ViewHolder(itemView: View):RecyclerView.ViewHolder(itemView) {
        private val ivMedia:AppCompatImageView = itemView.findViewById(R.id.ivMedia)
            private val ivThumbVideo:AppCompatImageView = itemView.findViewById(R.id.ivThumbVideo)
            private val clMain:ConstraintLayout = itemView.findViewById(R.id.clMain)

        fun bind(
            item: MediaDetailItem?,
            context: Context,
            dataList: ArrayList<MediaDetailItem?>,
            position: Int,
            click: OnRecyclerItemClick?
        ) {
            if (item != null){
                //set image view
                    val thumbnailUrl = item.media?.thumbnailUrl
                    // Without a thumbnail URL, the row loads the bare base URL with a black color
                    // as the placeholder.
                    if (thumbnailUrl != null){
                        ivMedia.loadImageFromURL(context, thumbnailUrl, R.drawable.no_image)
                    }else{
                        ivMedia.loadImageFromURL(context, "https://www.app-server.example/api", android.R.color.black)
                    }

                //set video thumb visibility
                if (item.media?.mediaTypeId==2){
                    ivThumbVideo.visibility = View.GONE
                }else{
                    ivThumbVideo.visibility = View.VISIBLE
                }
            }

            // The listener is attached even when item is null. It is replaced on every bind, so a
            // recycled row never keeps an old handler.
            clMain.setOnClickListener {
                // adapterPosition is read at tap time rather than captured from position, so the
                // reported index stays correct after items move; it is RecyclerView.NO_POSITION if
                // the row was removed.
                click?.onItemClick(clMain,adapterPosition)
            }
        }
    }
}
