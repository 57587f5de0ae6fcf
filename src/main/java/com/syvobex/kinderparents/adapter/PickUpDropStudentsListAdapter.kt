/*
 * Shows students in rows that each hold a photo, an active marker and a checkbox labelled with the
 * student's name. The checkbox is ticked when the student's id appears in
 * pickupContactStudentsList. A checkbox tap goes to the OnRecyclerItemClick with clStudent and the
 * row's current position, and the listener decides what changes. The adapter keeps no selection of
 * its own. Both lists are read again on each bind, so the caller's edits appear only after the
 * adapter is notified.
 */
package com.syvobex.kinderparents.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.imageview.ShapeableImageView
import com.syvobex.kinderparents.R
import com.syvobex.kinderparents.extension.loadImageFromURL
import com.syvobex.kinderparents.listener.OnRecyclerItemClick
import com.syvobex.kinderparents.model.home.StudentsItem
import java.util.ArrayList

/**
 * The constructor keeps references to both lists, not copies, so the caller and the adapter share
 * them.
 */
class PickUpDropStudentsListAdapter(
    private val dataList: ArrayList<StudentsItem>,
    private val pickupContactStudentsList: ArrayList<String>,
    private val mContext: Context,
    private val onItemClickListener: OnRecyclerItemClick
) :
    RecyclerView.Adapter<PickUpDropStudentsListAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(mContext).inflate(R.layout.item_media_horizontal, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(
            dataList[position],
            mContext,
            dataList,
            pickupContactStudentsList,
            position,
            onItemClickListener
        )
    }

    override fun getItemCount() = dataList.size

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val ivStudent: ShapeableImageView = itemView.findViewById(R.id.ivStudent)
        private val ivActive: ShapeableImageView = itemView.findViewById(R.id.ivActive)
        private val cbName: AppCompatCheckBox = itemView.findViewById(R.id.cbName)
        private val clStudent: ConstraintLayout = itemView.findViewById(R.id.clStudent)

        fun bind(
            data: StudentsItem,
            context: Context,
            dataList: ArrayList<StudentsItem>,
            list: ArrayList<String>,
            position: Int,
            onItemClickListener: OnRecyclerItemClick,
        ) {
            with(data) {
                // isCurrentStudent is nullable, and null counts as not current. GONE also removes
                // the marker's space from the layout.
                ivActive.visibility = if (isCurrentStudent == true) View.VISIBLE else View.GONE
                val urlStudent = studentDetail?.profileMedia?.thumbnailUrl
                // Both checks must pass to use the student's thumbnail. For example, a
                // profileMedia whose thumbnailUrl is "" goes to the else branch, which loads a
                // fixed address with the same fallback drawable.
                if (studentDetail?.profileMedia != null && !urlStudent.isNullOrEmpty()
                ) {
                    ivStudent.loadImageFromURL(context, urlStudent, R.drawable.user_no_image, R.drawable.user_no_image)
                } else {
                    ivStudent.loadImageFromURL(context, "https://www.childcare.example/api", R.drawable.user_no_image, R.drawable.user_no_image)
                }

                // When studentDetail is null, both name arguments given to the format resource are
                // null.
                val stStudentName = context.getString(
                    R.string.concatenate_strings,
                    studentDetail?.firstName,
                    studentDetail?.lastName
                )

                cbName.text = stStudentName

                // With an empty list the row is shown unchecked. With a non-empty list,
                // studentDetail must be non-null or the !! throws.
                if (list.isNotEmpty()) {
                    cbName.isChecked = list.contains(studentDetail!!.studentId)
                } else {
                    cbName.isChecked = false
                }

                // The position is read when the tap happens, not when the row is bound, so it
                // stays correct after rows move. It can be RecyclerView.NO_POSITION (-1) while the
                // row is being removed. The checkbox toggles itself before this listener runs, and
                // the next bind resets it from the list.
                cbName.setOnClickListener {
                    onItemClickListener.onItemClick(clStudent, adapterPosition)
                }
            }
        }
    }
}
