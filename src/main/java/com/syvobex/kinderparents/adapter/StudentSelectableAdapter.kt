/*
 * Shows students as avatars with selectable name checkboxes. On creation it copies the given items
 * and preselects the one whose student id matches the stored "studentId" preference. Binding shows
 * an active marker for the current student, loads the thumbnail or a placeholder, and gives the
 * item to the holder. The view type tells the holder whether multi-selection is on. The adapter is
 * the holder's listener: in single mode it clears other selections and redraws all rows, then
 * forwards the item to the outer listener.
 */
package com.syvobex.kinderparents.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.syvobex.kinderparents.R
import com.syvobex.kinderparents.extension.loadImageFromURL
import com.syvobex.kinderparents.helper.PrefsHelper
import com.syvobex.kinderparents.model.home.StudentsItem

/**
 * A custom adapter for recyclerview which shows data in the form of [SelectableViewHolder]
 */
class StudentSelectableAdapter(private val mContext: Context,private var listener: SelectableViewHolder.OnItemSelectedListener,items: ArrayList<StudentsItem>,private var isMultiSelectionEnabled: Boolean) : RecyclerView.Adapter<SelectableViewHolder>(), SelectableViewHolder.OnItemSelectedListener {
  /**
   * The list is a new container, but it holds the caller's StudentsItem objects, so changes to
   * isSelected are visible through the caller's list too.
   */
  private var mValues: ArrayList<StudentsItem> = ArrayList()

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectableViewHolder {
    val view =
      LayoutInflater.from(parent.context).inflate(R.layout.item_media_horizontal, parent, false)
    return SelectableViewHolder(view, this)
  }

  override fun onBindViewHolder(holder: SelectableViewHolder, position: Int) {

    val item = mValues[position]

    if (item.isCurrentStudent){
      holder.ivActive.visibility = View.VISIBLE
    }else{
      holder.ivActive.visibility = View.GONE
    }

    val studentProfileImage =
      item.studentDetail?.profileMedia?.thumbnailUrl


    // A null profile media or an empty thumbnail URL both fall back to loading a fixed address
    // with the no-image drawable.
    if (item.studentDetail?.profileMedia!=null && !studentProfileImage.isNullOrEmpty()) {

      holder.ivStudent.loadImageFromURL(
        mContext, studentProfileImage, R.drawable.user_no_image, R.drawable.user_no_image
      )
    } else {

      holder.ivStudent.loadImageFromURL(
        mContext, "https://www.school-portal.example/api", R.drawable.user_no_image,
        R.drawable.user_no_image
      )
    }



    holder.cbName.text = mContext.getString(R.string.concatenate_strings,item.studentDetail?.firstName,item.studentDetail?.lastName)
    // mItem is assigned before setChecked because setChecked dereferences it.
    holder.mItem = item
    holder.setChecked(holder.mItem!!.isSelected)
  }

  override fun getItemCount(): Int {
    return mValues.size
  }

  /**
   * Rebuilt on every access in list order; empty when nothing is selected.
   */
  val selectedItems: ArrayList<StudentsItem> get() {
    val selectedItems = ArrayList<StudentsItem>()
    for (selectableItem in mValues) {
      if (selectableItem.isSelected) {
        selectedItems.add(selectableItem)
      }
    }
    return selectedItems
  }

  override fun getItemViewType(position: Int): Int {
    return if (isMultiSelectionEnabled) SelectableViewHolder.MULTI_SELECTION else SelectableViewHolder.SINGLE_SELECTION
  }

  /**
   * In single mode, with A selected, a tap on B makes the holder set B; this loop clears A, leaves
   * B set, and notifyDataSetChanged redraws every row.
   */
  override fun onItemSelected(item: StudentsItem?) {
    if (!isMultiSelectionEnabled) {
      for (p in mValues) {
        if (p != item && p.isSelected) {
          p.isSelected = false
        } else if (p == item && item.isSelected) {
          p.isSelected = true
        }
      }
      notifyDataSetChanged()
    }
    // The outer listener is called in both modes, after any clearing.
    listener.onItemSelected(item)
  }

  init {
    mValues.addAll(items)

    // Preselect the student stored as the current one
    for (item in mValues){
      if (item.studentDetail?.studentId.equals(PrefsHelper.getValue("studentId",""))) {
        item.isSelected=true
        // Stopping at the first match means at most one item is preselected here, though flags
        // already set on the incoming items stay as they are.
        break
      }
    }
  }
}
