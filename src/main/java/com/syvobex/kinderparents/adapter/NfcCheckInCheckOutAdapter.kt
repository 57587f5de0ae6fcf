/*
 * Shows one row per student with the name, a photo and a check-in or check-out button, and
 * forwards button taps to the OnCheckInOutClick given at construction. A tap passes the student's
 * current isOut flag and studentId. The adapter never changes isOut itself, so the button only
 * flips after the caller updates the list and notifies the adapter. setData must be called before
 * RecyclerView asks for the item count.
 */
package com.syvobex.kinderparents.adapter

import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.syvobex.kinderparents.R
import com.syvobex.kinderparents.model.nfcDialog.Student

import java.util.ArrayList

class NfcCheckInCheckOutAdapter(
    private val context: Context,
    private val onCheckInOutClick: OnCheckInOutClick
) :
    RecyclerView.Adapter<NfcCheckInCheckOutAdapter.ViewHolder>() {

    /**
     * Unset until setData runs; getItemCount and binding throw
     * UninitializedPropertyAccessException before then.
     */
    lateinit var listOfStudent: ArrayList<Student>

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater
            .from(parent.context)
            .inflate(R.layout.item_check_in, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tvName.text = listOfStudent[position].fullName
        toggleCheckInCheckOut(position, holder)

        // The listener is replaced on every bind, so a tap reports the student that was bound to
        // this holder at that time.
        holder.btnCheckInOut.setOnClickListener {
            onCheckInOutClick.onCheckInOut(
                listOfStudent[position].isOut,
                listOfStudent[position].studentId
            )

        }
        // The else branch loads the placeholder explicitly, so a recycled ImageView never keeps
        // the previous student's photo.
        if (listOfStudent[position].profileMedia != null && listOfStudent[position].profileMedia?.thumbnailUrl != null) {
            Glide.with(context)
                .load(listOfStudent[position].profileMedia?.thumbnailUrl)
                .placeholder(R.drawable.user_no_image).error(R.drawable.user_no_image)
                .into(holder.userImage)
        } else {
            Glide.with(context)
                .load(R.drawable.user_no_image)
                .placeholder(R.drawable.user_no_image).error(R.drawable.user_no_image)
                .into(holder.userImage)
        }
    }

    /**
     * A student who is not out gets the Check-Out label and its colour; a student marked out gets
     * Check-In and the other colour.
     */
    private fun toggleCheckInCheckOut(position: Int, holder: ViewHolder) {
        if (!listOfStudent[position].isOut) {
            holder.btnCheckInOut.setBackgroundColor(Color.parseColor("#ED4F4F"))
            holder.btnCheckInOut.text = "Check-Out"
        } else {
            holder.btnCheckInOut.setBackgroundColor(Color.parseColor("#3D7F57"))
            holder.btnCheckInOut.text = "Check-In"
        }
    }

    override fun getItemCount(): Int {
        Log.d("TAG::", "getItemCount: ${listOfStudent.size}")
        return listOfStudent.size
    }

    /**
     * Only swaps the reference; the caller has to notify the adapter for the rows to redraw.
     */
    fun setData(data: ArrayList<Student>) {
        this.listOfStudent = data
    }

    interface OnCheckInOutClick {
        fun onCheckInOut(isOut: Boolean, studentId: String)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val userImage: ImageView = itemView.findViewById(R.id.user_image)
        val tvName: TextView = itemView.findViewById(R.id.tv_student_name)
        val btnCheckInOut: Button = itemView.findViewById(R.id.btn_check_in_check_out)
    }

}
