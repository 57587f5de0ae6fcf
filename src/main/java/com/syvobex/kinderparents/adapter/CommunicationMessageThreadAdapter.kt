package com.syvobex.kinderparents.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.syvobex.kinderparents.R
import com.syvobex.kinderparents.listener.OnRecyclerItemClick
import com.syvobex.kinderparents.model.message.CommunicationThread.MessageDetailsItem
import com.syvobex.kinderparents.utils.Utils
import java.text.ParseException

/**
 * The messages of one communication thread, oldest first, as chat bubbles: messages the parent
 * received on the left, messages the parent sent on the right. Tapping a bubble's star flips the
 * message's favourite flag and reports the tap (imgFav on the left, imgFav2 on the right) with
 * the row's position, which the screen uses to send the change.
 */
class CommunicationMessageThreadAdapter(
    private val mContext: Context,
    private val dataList: ArrayList<MessageDetailsItem?>?,
    private val onItemClickListener: OnRecyclerItemClick
) : RecyclerView.Adapter<CommunicationMessageThreadAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(mContext)
            .inflate(R.layout.item_communication_thread, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(dataList?.get(position), onItemClickListener)
    }

    override fun getItemCount(): Int {
        return dataList?.size ?: 0
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val llLeft: LinearLayout = itemView.findViewById(R.id.ll_left)
        private val txtLeftPerson: AppCompatTextView = itemView.findViewById(R.id.txtLeftPerson)
        private val txtLeftContent: AppCompatTextView = itemView.findViewById(R.id.txtLeftContent)
        private val txtLeftTime: AppCompatTextView = itemView.findViewById(R.id.txtLeftTime)
        private val txtLeftReadBy: AppCompatTextView = itemView.findViewById(R.id.txtLeftReadBy)
        private val imgFav: AppCompatImageView = itemView.findViewById(R.id.imgFav)

        private val llRight: LinearLayout = itemView.findViewById(R.id.ll_right)
        private val txtRightPerson: AppCompatTextView = itemView.findViewById(R.id.txtRightPerson)
        private val txtRightContent: AppCompatTextView = itemView.findViewById(R.id.txtRightContent)
        private val txtRightTime: AppCompatTextView = itemView.findViewById(R.id.txtRightTime)
        private val txtRightReadBy: AppCompatTextView = itemView.findViewById(R.id.txtRightReadBy)
        private val imgFav2: AppCompatImageView = itemView.findViewById(R.id.imgFav2)

        fun bind(item: MessageDetailsItem?, onItemClickListener: OnRecyclerItemClick) {
            // A null entry shows an empty row.
            if (item == null) {
                llLeft.visibility = View.GONE
                llRight.visibility = View.GONE
                return
            }
            val received = item.isMessageReceived == true
            llLeft.visibility = if (received) View.VISIBLE else View.GONE
            llRight.visibility = if (received) View.GONE else View.VISIBLE

            val person: AppCompatTextView
            val content: AppCompatTextView
            val time: AppCompatTextView
            val readBy: AppCompatTextView
            val fav: AppCompatImageView
            if (received) {
                person = txtLeftPerson
                content = txtLeftContent
                time = txtLeftTime
                readBy = txtLeftReadBy
                fav = imgFav
            } else {
                person = txtRightPerson
                content = txtRightContent
                time = txtRightTime
                readBy = txtRightReadBy
                fav = imgFav2
            }

            person.text = item.postedBy ?: ""
            content.text = item.messageText ?: ""
            time.text = formatPostedDate(item.postedDate)
            if (item.readBy.isNullOrBlank()) {
                readBy.visibility = View.GONE
            } else {
                readBy.visibility = View.VISIBLE
                readBy.text = item.readBy
            }
            setFavIcon(fav, item.isFavorite == true)

            fav.setOnClickListener {
                // The flag is flipped here; the screen sends the change and redraws the list.
                item.isFavorite = item.isFavorite != true
                setFavIcon(fav, item.isFavorite == true)
                onItemClickListener.onItemClick(fav, adapterPosition)
            }
        }

        private fun setFavIcon(fav: AppCompatImageView, isFavorite: Boolean) {
            fav.setImageResource(
                if (isFavorite) android.R.drawable.btn_star_big_on
                else android.R.drawable.btn_star_big_off
            )
        }
    }

    companion object {
        /**
         * Shows yyyy-MM-dd'T'HH:mm:ss as, for example, "03/05/2023 10:15 AM". Text in any other
         * form is shown as it came. The thread list (CustomExpandableListAdapter) shows its dates
         * the same way.
         */
        fun formatPostedDate(postedDate: String?): String {
            if (postedDate.isNullOrBlank()) return ""
            return try {
                Utils.formatDateTime("MM/dd/yyyy hh:mm a", postedDate)
            } catch (e: ParseException) {
                postedDate
            }
        }
    }
}
