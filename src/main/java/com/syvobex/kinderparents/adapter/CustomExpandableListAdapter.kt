/*
 * Feeds an ExpandableListView, which asks for counts and then for a view per visible header and
 * row. Every lookup goes through titleList[groupPosition] into listData, so both must describe the
 * same groups. Each view reuses convertView when given one and sets all its fields again, so
 * nothing from an earlier row carries over. Ids are plain positions, marked unstable.
 */
package com.syvobex.kinderparents.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import androidx.appcompat.widget.AppCompatTextView
import com.syvobex.kinderparents.R
import com.syvobex.kinderparents.model.message.Communication.SourceDataItem

/**
 * The communication categories as groups and their messages as children.
 *
 * titleList holds the category names in response order and keys listData. colorList holds each
 * category's colour code ("#RRGGBB") at the same index, and unreadCountList each category's
 * "name/count" key, from which the count after the last "/" is shown as a badge. Unread messages
 * are shown in bold.
 */
class CustomExpandableListAdapter(
    private val context: Context,
    private val titleList: ArrayList<String>,
    private val listData: LinkedHashMap<String, List<SourceDataItem>>,
    private val colorList: ArrayList<String>,
    private val unreadCountList: ArrayList<String>
) : BaseExpandableListAdapter() {

    override fun getGroupCount(): Int {
        return titleList.size
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        // A title with no entry in listData gives an empty group instead of failing.
        return listData[titleList[groupPosition]]?.size ?: 0
    }

    override fun getGroup(groupPosition: Int): Any {
        return titleList[groupPosition]
    }

    override fun getChild(groupPosition: Int, childPosition: Int): SourceDataItem {
        // The !! relies on the title having an entry; getChildrenCount reports zero children for a
        // title without one.
        return listData[titleList[groupPosition]]!![childPosition]
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        // Child ids repeat across groups: the first child of every group gets 0.
        return childPosition.toLong()
    }

    override fun hasStableIds(): Boolean {
        return false
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }

    override fun getGroupView(
        groupPosition: Int,
        isExpanded: Boolean,
        convertView: View?,
        parent: ViewGroup?
    ): View {
        val view = convertView ?: LayoutInflater.from(context)
            .inflate(R.layout.item_communication_group, parent, false)

        view.findViewById<AppCompatTextView>(R.id.listTitle).text = titleList[groupPosition]

        // A missing or unreadable colour leaves the strip grey.
        val colorView = view.findViewById<View>(R.id.viewBg)
        val color = try {
            // For example "#1E88E5" parses to that colour, while "#12" makes parseColor throw and
            // is caught below. An index past colorList's end gives null and also falls back to
            // grey.
            colorList.getOrNull(groupPosition)?.let { Color.parseColor(it) } ?: Color.LTGRAY
        } catch (e: IllegalArgumentException) {
            Color.LTGRAY
        }
        colorView.setBackgroundColor(color)

        val tvBadge = view.findViewById<AppCompatTextView>(R.id.tvBadge)
        // For example "Art/3" gives 3. A key without "/" is read whole, so "Art" gives no number
        // and the count falls back to 0, hiding the badge.
        val unreadCount = unreadCountList.getOrNull(groupPosition)
            ?.substringAfterLast("/")?.toIntOrNull() ?: 0
        if (unreadCount > 0) {
            tvBadge.visibility = View.VISIBLE
            tvBadge.text = unreadCount.toString()
        } else {
            tvBadge.visibility = View.GONE
        }
        return view
    }

    override fun getChildView(
        groupPosition: Int,
        childPosition: Int,
        isLastChild: Boolean,
        convertView: View?,
        parent: ViewGroup?
    ): View {
        val view = convertView ?: LayoutInflater.from(context)
            .inflate(R.layout.item_communication_child, parent, false)
        val item = getChild(groupPosition, childPosition)

        val tvSubject = view.findViewById<AppCompatTextView>(R.id.expandedListItem)
        tvSubject.text = item.subject
        // Only an explicit false is bold; a null flag shows as normal, like a read message.
        tvSubject.setTypeface(null, if (item.isRead == false) Typeface.BOLD else Typeface.NORMAL)

        // Formatted as in the thread screen, so a message's date reads the same in both lists.
        view.findViewById<AppCompatTextView>(R.id.tvDate).text = CommunicationMessageThreadAdapter.formatPostedDate(item.postedDate)
        return view
    }
}
