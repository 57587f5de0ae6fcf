/*
 * Shows each StudentLives entry as a checkbox labelled with the name and, in brackets, the
 * relationship. The checkbox's state is taken from the model's isChecked each time the row is
 * bound. A tap on the row layout does not change that state here. It only forwards the row view,
 * its current position and the tag "livesItemClick" to the OnRecyclerItemClick listener.
 */
package com.syvobex.kinderparents.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.syvobex.kinderparents.R
import com.syvobex.kinderparents.listener.OnRecyclerItemClick
import com.syvobex.kinderparents.model.profile.student.Lives.StudentLives

class StudentProfileLiveWithAdapter(
    private val studentList: List<StudentLives>,
    private val mContext: Context,
    private val relationChecked: List<String>,
    private val onItemClickListener: OnRecyclerItemClick,

    ) :
    RecyclerView.Adapter<StudentProfileLiveWithAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(mContext).inflate(R.layout.item_checkbox_liveswith, parent, false)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int {

        return studentList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        holder.bind(studentList[position],relationChecked,onItemClickListener)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val relMain: RelativeLayout = itemView.findViewById(R.id.relMain)
        private val chkItem: CheckBox = itemView.findViewById(R.id.chkItem)

        fun bind(studentLives: StudentLives, relationChecked: List<String>, onItemClickListener: OnRecyclerItemClick) {

            // For example, name "Alex" with relationship "Father" gives "Alex (Father)".
            chkItem.text = "${studentLives.name.plus(" (")}${studentLives.relationshipName})"

            // A null isChecked makes !! throw during binding, so every item needs the flag set.
            chkItem.isChecked=studentLives.isChecked!!


            relMain.setOnClickListener {
                // adapterPosition is read when the click happens, so it reflects moves since
                // binding; it is RecyclerView.NO_POSITION if the item has been removed.
                onItemClickListener.onItemClick(relMain, adapterPosition, "livesItemClick")
            }
        }
    }
}
