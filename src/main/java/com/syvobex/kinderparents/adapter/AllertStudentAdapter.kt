/*
 * Lists a student's restrictions, each with a title, a toggle icon and an editable note. Note
 * edits and icon taps go to two separate callbacks. Each bind sets the title, the icon's selected
 * state and the note's enabled state from the model. It then replaces the holder's previous
 * TextWatcher with a new one: the old watcher is detached first, then the stored note is written,
 * then the new watcher is attached. Because of this order, writing the stored note does not report
 * an edit, and a recycled holder never carries watchers left over from earlier rows. The adapter
 * never changes the list itself, so receivers must update the models and rebind.
 */
package com.syvobex.kinderparents.adapter

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.syvobex.kinderparents.R
import com.syvobex.kinderparents.listener.OnAllertEditTextChangeListner
import com.syvobex.kinderparents.listener.OnRecyclerItemClick
import com.syvobex.kinderparents.model.profile.student.StudentRestrictionDetail

class AllertStudentAdapter(private val restrictionModelList: List<StudentRestrictionDetail>,
                           private val mContext: Context,
                           private val onItemClickListener: OnRecyclerItemClick,
                           private val onEditTextChanged: OnAllertEditTextChangeListner
) : RecyclerView.Adapter<AllertStudentAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvAllertTittle: AppCompatTextView = itemView.findViewById(R.id.tvAllertTittle)
        private val ivAllert: AppCompatImageView = itemView.findViewById(R.id.ivAllert)
        private val edtAlertNotedetail: AppCompatEditText = itemView.findViewById(R.id.edtAlertNotedetail)
        /**
         * Holds the watcher attached by the last bind, so the next bind of this holder can detach
         * it.
         */
        private var noteWatcher: TextWatcher? = null

        fun bind(restrictionModel: StudentRestrictionDetail, onItemClickListener: OnRecyclerItemClick, onEditTextChanged: OnAllertEditTextChangeListner) {
            // Only restrictionId 1 gets the comma-separated entry hint added to its title. Every
            // other id shows the bare name.
            if(restrictionModel.restrictionId == 1){
                tvAllertTittle.text = restrictionModel.restrictionName + "(Entry must be in comma separated Ex. - Oats, Chili)."
            }else{
                tvAllertTittle.text = restrictionModel.restrictionName
            }
            // isActive is force-unwrapped, so a restriction with a null isActive throws
            // NullPointerException here. This field must be set before binding.
            ivAllert.isSelected = restrictionModel.isActive!!
            // The note can be edited only while the restriction is active, and the icon's selected
            // state mirrors that same flag.
            edtAlertNotedetail.isEnabled = restrictionModel.isActive!!
            // If the old watcher were still attached when the text is set below, it would report
            // the loaded note as a user edit, possibly under another row's position.
            noteWatcher?.let { edtAlertNotedetail.removeTextChangedListener(it) }
            edtAlertNotedetail.text = Editable.Factory.getInstance().newEditable("${restrictionModel.restrictionNote}")
            val watcher = object : TextWatcher {
                override fun afterTextChanged(s: Editable) {
                }

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    // Fires on every change with the position, read at that moment, and the whole
                    // current text, not just the changed part.
                    onEditTextChanged.onTextChanged(adapterPosition, s.toString())
                }

            }
            edtAlertNotedetail.addTextChangedListener(watcher)
            // Without keeping this reference, each rebind of a recycled holder would stack another
            // watcher, and one keystroke would report several times.
            noteWatcher = watcher
            ivAllert.setOnClickListener {
                // Toggling isActive is left to the receiver, and the icon and note only change
                // after the row is bound again.
                onItemClickListener.onItemClick(ivAllert, adapterPosition, "ivAllertItemClick")
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.adapter_allert_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return restrictionModelList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(restrictionModelList[position], onItemClickListener, onEditTextChanged)
    }
}
