/*
 * Holds a student row that can be selected by tapping either its checkbox or the whole row. Both
 * click handlers apply the same rule. In the multi-selection view type, a tap on a selected item
 * clears it; every other tap selects. In single-selection mode a tap therefore never deselects.
 * mItem must be assigned before any click or setChecked call, since both dereference it with !!.
 */
package com.syvobex.kinderparents.adapter

import android.view.View
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.imageview.ShapeableImageView
import com.syvobex.kinderparents.R
import com.syvobex.kinderparents.model.home.StudentsItem

/**
 * A view holder extension for data model items that can be selected
 */
class SelectableViewHolder(view: View, private val itemSelectedListener: OnItemSelectedListener
) : RecyclerView.ViewHolder(
    view
) {
  val ivStudent: ShapeableImageView = itemView.findViewById(R.id.ivStudent)
  val ivActive: ShapeableImageView = itemView.findViewById(R.id.ivActive)
  val cbName: AppCompatCheckBox = itemView.findViewById(R.id.cbName)
  var mItem: StudentsItem? = null
  private val clStudent: ConstraintLayout = itemView.findViewById(R.id.clStudent)

  /**
   * Sets the model flag and the checkbox together so the two never disagree.
   */
  fun setChecked(value: Boolean) {
    mItem!!.isSelected = value
    cbName.isChecked = value
  }



  companion object {
    /**
     * These values are returned as view types, so itemViewType tells the holder which toggle rule
     * applies.
     */
    const val SINGLE_SELECTION = 1
    const val MULTI_SELECTION = 2
  }

  init {
    cbName.setOnClickListener {
      if (mItem!!.isSelected && itemViewType == MULTI_SELECTION) {
        setChecked(false)
      } else {
        setChecked(true)
      }
      itemSelectedListener.onItemSelected(mItem)
    }
    clStudent.setOnClickListener {
      if (mItem!!.isSelected && itemViewType == MULTI_SELECTION) {
        setChecked(false)
      } else {
        setChecked(true)
      }
      itemSelectedListener.onItemSelected(mItem)
    }
  }

  interface OnItemSelectedListener {
    fun onItemSelected(item: StudentsItem?)
  }
}
