/*
 * Turns each ParentDetailsItem into one block of text about what a parent did with a shared media
 * item: delivery, viewing, likes and shares. ViewHolder.bind builds the text in a StringBuilder
 * one section at a time, adding each section only when its source field is non-empty, and puts the
 * result in a single text view. The delivered section ends with a newline and each later line
 * starts with one, so adjoining sections are separated by a blank line.
 */
package com.syvobex.kinderparents.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.syvobex.kinderparents.R
import com.syvobex.kinderparents.model.photos.ParentDetailsItem
import com.syvobex.kinderparents.utils.Utils

import java.util.ArrayList

class ParentActionAdapter(
    private val dataList: ArrayList<ParentDetailsItem>,
    private val mContext: Context
) :
    RecyclerView.Adapter<ParentActionAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(mContext).inflate(R.layout.item_parent_action, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(dataList[position], mContext, dataList, position)
    }


    override fun getItemCount(): Int {
        return dataList.size
    }

    class ViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        private val tvParentAction: AppCompatTextView = itemView.findViewById(R.id.tvParentAction)

        fun bind(
            item: ParentDetailsItem?,
            context: Context,
            dataList: ArrayList<ParentDetailsItem>,
            i: Int
        ) {
            item?.let {
                var desc: String? = null
                // Records whether sharedDesc already holds the full shared sentence, so any later
                // non-Like action is added as a bare name.
                var isFirstShared = false
                val descMessage = StringBuilder()

                if (!item.deliveredDateTime.isNullOrEmpty()) {

                    val deliveredDateTime: String =
                        Utils.formatDateTime("M/dd/yyyy hh:mm aa", item.deliveredDateTime)
                    // The delivered and seen strings both take the parent name, the relationship
                    // name and a time formatted with the same pattern.
                    desc = context.getString(
                        R.string.msg_media_delivered,
                        item.parentName,
                        item.relationshipName,
                        deliveredDateTime
                    )
                    descMessage.append(desc).append("\n")
                }

                if (!item.seenDateTime.isNullOrEmpty()) {
                    val seenDateTime: String =
                        Utils.formatDateTime("M/dd/yyyy hh:mm aa", item.seenDateTime)
                    desc = context.getString(
                        R.string.msg_media_seen,
                        item.parentName,
                        item.relationshipName,
                        seenDateTime
                    )
                    descMessage.append("\n").append(desc).append("\n")
                }

                if (!item.parentActions.isNullOrEmpty()) {
                    // Shared targets are collected into one line, likes are written at once
                    var sharedDesc = " "
                    // Example: actions A, Like, B write the liked line inside the loop, then one
                    // shared line naming A followed by ,B after it, so shares always come after
                    // likes.
                    for (action in item.parentActions) {
                        if (action.name == "Like") {
                            desc = context.getString(
                                R.string.msg_media_liked,
                                item.parentName,
                                item.relationshipName
                            )
                            descMessage.append("\n").append(desc).append("\n")
                        } else {
                            if (!isFirstShared) {
                                sharedDesc = context.getString(
                                    R.string.msg_media_shared,
                                    item.parentName,
                                    item.relationshipName,
                                    action.name
                                )
                                isFirstShared = true
                            } else {
                                // Names are joined by a comma with no space after it.
                                sharedDesc = sharedDesc + "," + action.name
                            }

                        }

                    }
                    // This runs even when every action is Like, and then the line holds only the
                    // initial single space.
                    descMessage.append("\n").append(sharedDesc).append("\n")
                }
                tvParentAction.text = descMessage.toString()
            }
        }
    }
}
