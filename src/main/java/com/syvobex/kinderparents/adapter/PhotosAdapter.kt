/*
 * Binds a list of nullable Media entries to thumbnail rows, marks one row as selected with a frame
 * overlay, and reports thumbnail taps to an optional listener. onBindViewHolder passes the element
 * at the position to bind. bind loads the thumbnail, sets the visibility of the frame and the
 * video icon, and attaches the tap handler. The inner ViewHolder reads selectedPosition on each
 * bind, so the frame moves only when the affected rows are rebound.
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
import com.syvobex.kinderparents.model.photos.Media

import java.util.ArrayList

class PhotosAdapter(
    private val dataList: ArrayList<Media?>,
    private val mContext: Context,
    private val onItemClickListener: OnRecyclerItemClick?
) : RecyclerView.Adapter<PhotosAdapter.ViewHolder>() {
    /**
     * Index of the highlighted row; -1 matches no position, so no frame is shown until it is set.
     */
    var selectedPosition = -1
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_media_gallery, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(dataList[position], mContext, dataList, position, onItemClickListener)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    /**
     * Declared inner so bind can read the adapter's selectedPosition directly.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {


        private val ivMedia: AppCompatImageView = itemView.findViewById(R.id.ivMedia)
        private val ivThumbVideo: AppCompatImageView = itemView.findViewById(R.id.ivThumbVideo)
        private val clMain: ConstraintLayout = itemView.findViewById(R.id.clMain)
        private val ivMediaFrame: AppCompatImageView = itemView.findViewById(R.id.ivMediaFrame)

        fun bind(media: Media?, context: Context, dataList: ArrayList<Media?>, position: Int, response: OnRecyclerItemClick?) {

            // A null Media leaves the views unchanged, while the tap handler is still set.
            media?.let { item ->
                if (selectedPosition == position) {
                    ivMediaFrame.visibility = View.VISIBLE
                }
                else ivMediaFrame.visibility = View.GONE
                // With a thumbnail URL, that URL is loaded with no_image for both drawable
                // arguments; without one, a fixed URL is loaded with black for both.
                item.thumbnailUrl?.let {thumbnailUrl->
                        ivMedia.loadImageFromURL(context, thumbnailUrl, R.drawable.no_image, R.drawable.no_image)
                }?: run {
                    ivMedia.loadImageFromURL(context,
                        "https://www.photoapp.example/api", android.R.color.black,android.R.color.black)
                }

                // mediaTypeId 2 hides the ivThumbVideo overlay; every other value, null included,
                // shows it.
                if (item.mediaTypeId == 2) {
                    ivThumbVideo.visibility = View.GONE
                } else {
                    ivThumbVideo.visibility = View.VISIBLE
                }
            }

            ivMedia.setOnClickListener {
                // With no listener the safe call makes a tap do nothing; adapterPosition is read
                // at tap time.
                response?.onItemClick(ivMedia, adapterPosition)
            }


        }

    }


}
