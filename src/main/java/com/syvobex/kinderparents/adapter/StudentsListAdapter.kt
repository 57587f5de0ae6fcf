/*
 * Shows one row per student in a RecyclerView, inflating item_student for each holder and filling
 * it from a StudentsItem in ViewHolder.bind. The adapter keeps only the list, context and listener
 * it was given, and reads the list by position, so the caller must notify the adapter after
 * changing it. bind sets each view's visibility, text and colour from the item's studentDetail. A
 * tap on a row goes back to the caller through OnRecyclerItemClick with that row's current
 * position.
 */
package com.syvobex.kinderparents.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.imageview.ShapeableImageView
import com.syvobex.kinderparents.R
import com.syvobex.kinderparents.extension.loadImageFromURL
import com.syvobex.kinderparents.listener.OnRecyclerItemClick
import com.syvobex.kinderparents.model.home.StudentsItem
import java.text.DecimalFormat

class StudentsListAdapter(
    private val dataList: ArrayList<StudentsItem?>,
    private val mContext: Context,
    private val onItemClickListener: OnRecyclerItemClick
) : RecyclerView.Adapter<StudentsListAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(mContext)
            .inflate(R.layout.item_student, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(dataList[position], mContext, dataList, position, onItemClickListener)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val ivStudent: ShapeableImageView = itemView.findViewById(R.id.ivStudent)
        private val ivActive: ShapeableImageView = itemView.findViewById(R.id.ivActive)
        private val tvName: AppCompatTextView = itemView.findViewById(R.id.tvName)
        private val tvClass: AppCompatTextView = itemView.findViewById(R.id.tvClass)
        private val clStudent: ConstraintLayout = itemView.findViewById(R.id.clStudent)
        private val tvBadge: AppCompatTextView = itemView.findViewById(R.id.tvBadge)
        private val tvEnrolledStatus: AppCompatTextView =
            itemView.findViewById(R.id.tvEnrolledStatus)
        private val ivBorder: ShapeableImageView = itemView.findViewById(R.id.ivBorder)

        fun bind(
            item: StudentsItem?,
            context: Context,
            dataList: ArrayList<StudentsItem?>,
            position: Int,
            onItemClickListener: OnRecyclerItemClick
        ) {
            // A null entry skips every view update below, but the click listener at the end is
            // still set.
            item?.let { data ->

                if (data.isCurrentStudent) {
                    // The current student gets both the active marker and the border. Other
                    // students hide the marker with GONE, which removes its space, and the border
                    // with INVISIBLE, which keeps its space in the layout.
                    ivActive.visibility = View.VISIBLE
                    ivBorder.visibility = View.VISIBLE
                } else {
                    ivActive.visibility = View.GONE
                    ivBorder.visibility = View.INVISIBLE
                }

                tvEnrolledStatus.text = data.studentDetail?.enrollmentStatus?.name

                // Only enrollmentStatusId 1 gets green status text and a visible class name. Any
                // other id, or a missing studentDetail or status, gives red text and hides the
                // class line. Each branch sets both values, so a recycled holder never keeps the
                // previous row's colour or visibility.
                when (data.studentDetail?.enrollmentStatus?.enrollmentStatusId) {

                    1 -> {
                        tvEnrolledStatus.setTextColor(ContextCompat.getColor(context, R.color.btn_green))
                        tvClass.visibility = View.VISIBLE
                    }

                    else -> {
                        tvEnrolledStatus.setTextColor(ContextCompat.getColor(context, R.color.btn_red))
                        tvClass.visibility = View.GONE
                    }
                }
                val profileImage =
                    data.studentDetail?.profileMedia?.thumbnailUrl

                // A non-empty thumbnailUrl already implies that profileMedia is non-null, so in
                // effect the thumbnail loads only when thumbnailUrl has text. A null or empty
                // value sends the row to the fixed base URL instead. Both branches pass
                // user_no_image for both drawable arguments.
                if (data.studentDetail?.profileMedia != null && !profileImage.isNullOrEmpty()) {
                    ivStudent.loadImageFromURL(
                        context, profileImage,
                        R.drawable.user_no_image, R.drawable.user_no_image
                    )
                } else {
                    ivStudent.loadImageFromURL(
                        context, "https://www.daycare-app.example/api",
                        R.drawable.user_no_image, R.drawable.user_no_image
                    )
                }

                // concatenate_strings gets the first and last name as its two format arguments.
                // Either name may be null when studentDetail or that name is missing.
                tvName.text = context.getString(
                    R.string.concatenate_strings,
                    data.studentDetail?.firstName,
                    data.studentDetail?.lastName
                )

                tvClass.text = data.studentDetail?.classroomName
                // A positive notificationCount shows the badge, zero-padded by the "00" pattern: 3
                // becomes "03", 12 stays "12", and 120 prints all three digits. A count of zero or
                // below hides the badge.
                if (data.notificationCount > 0) {
                    tvBadge.visibility = View.VISIBLE
                    tvBadge.text = DecimalFormat("00").format(data.notificationCount)
                } else {
                    tvBadge.visibility = View.GONE
                }
            }

            // This listener is set outside the null check, so even a null entry's row can be
            // clicked. adapterPosition is read at tap time, so it follows later inserts and
            // removals. It is RecyclerView.NO_POSITION (-1) if the row has already been removed.
            clStudent.setOnClickListener {
                onItemClickListener.onItemClick(clStudent, adapterPosition)
            }
        }
    }
}
