/*
 * Shows programs as radio rows and checks the one whose id matches the programId given at
 * construction. That id is a val, so a different selection needs a new adapter. A tap anywhere on
 * a row sends relMain, the current position and the tag "programItemClick" to the listener, and
 * the listener handles any change.
 */
package com.syvobex.kinderparents.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.syvobex.kinderparents.R
import com.syvobex.kinderparents.listener.OnRecyclerItemClick
import com.syvobex.kinderparents.model.profile.student.program.ProgramBySchool

class ProgramsAdapter(
    private val programList: List<ProgramBySchool>,
    private val mContext: Context,
    private val programId: String,
    private val onItemClickListener: OnRecyclerItemClick
) : RecyclerView.Adapter<ProgramsAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(mContext).inflate(R.layout.item_radio_button, parent, false)
        )
    }

    override fun getItemCount() = programList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(programList[position], programId, onItemClickListener)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val rbItem: RadioButton = itemView.findViewById(R.id.rbItem)
        private val relMain: RelativeLayout = itemView.findViewById(R.id.relMain)

        fun bind(program: ProgramBySchool, programId: String, onItemClickListener: OnRecyclerItemClick) {
            with(program) {
                // this.programId is the item's id and programId is the bound selection. The match
                // is case-sensitive, so "abc" against "ABC" leaves the row unchecked.
                rbItem.isChecked = this.programId.equals(programId, ignoreCase = false)
                rbItem.text = name

                // The listener is on the row container, and the string tag tells the listener
                // which kind of click this is.
                relMain.setOnClickListener {
                    onItemClickListener.onItemClick(
                        relMain,
                        adapterPosition,
                        "programItemClick"
                    )
                }
            }
        }
    }
}
