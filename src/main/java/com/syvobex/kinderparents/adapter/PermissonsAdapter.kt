/*
 * Shows permission entries in a RecyclerView, one row per Response in dataList, and passes row
 * taps to an OnRecyclerItemClick. onCreateViewHolder inflates adapter_permission_item, and
 * onBindViewHolder hands the element at that position to ViewHolder.bind. bind fills in the date,
 * subject and sign-off icon, then attaches the tap handler. The list is held by reference, so
 * getItemCount reports whatever dataList holds when RecyclerView asks.
 */
package com.syvobex.kinderparents.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.syvobex.kinderparents.R
import com.syvobex.kinderparents.listener.OnRecyclerItemClick
import com.syvobex.kinderparents.model.profile.permission.Response
import com.syvobex.kinderparents.utils.Utils

import java.util.ArrayList

/**
 * Holds the caller's list, the context used for inflating and loading drawables, and the listener
 * that receives row taps.
 */
class PermissonsAdapter(
    private val dataList: ArrayList<Response>,
    private val mContext: Context,
    private val onItemClickListener: OnRecyclerItemClick
) : RecyclerView.Adapter<PermissonsAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.adapter_permission_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(dataList[position], mContext, dataList, position, onItemClickListener)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }


    /**
     * Looks up its child views once at construction, so each bind only sets values on them.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {


        private val tvItemDate: AppCompatTextView = itemView.findViewById(R.id.tvItemDate)
        private val tvFormName: AppCompatTextView = itemView.findViewById(R.id.tvItemFormName)
        private val ltPermisionItemList: LinearLayout = itemView.findViewById(R.id.ltPermisionItemList)
        private val ivCheck : AppCompatImageView = itemView.findViewById(R.id.ivItemcheck)
        private val view : View = itemView.findViewById(R.id.view)

        fun bind(permissionItemResponse: Response?, context: Context, dataList: ArrayList<Response>, position: Int, response: OnRecyclerItemClick) {
            // A null item leaves the texts and icon as they were, but the tap handler below is
            // still attached.
            permissionItemResponse?.let {item ->
                if (!item.createdDate.isNullOrEmpty()){
                    // The emptiness check above means this inner let always runs; the pattern
                    // gives day/month/year with a 12-hour clock and AM/PM marker.
                    tvItemDate.text = item.createdDate?.let {date ->
                        Utils.formatDateTime("dd/MM/yyyy hh:mm aa",date)
                    }
                } else {
                    // Clearing the text keeps a recycled row from showing the previous item's date
                    // when this item has none.
                    tvItemDate.text = ""
                }
                tvFormName.text = item.subject
                // isSignOff must be set here, since !! throws on null; true picks the active
                // student drawable and false the inactive one.
                if (item.isSignOff!!) {
                    ivCheck.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.student_active))
                } else {
                    ivCheck.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.student_deactive))
                }
            }

            // adapterPosition is read at tap time rather than using the bound position, so the
            // reported index follows later shifts in the list; the string goes to the listener as
            // its third argument.
            ltPermisionItemList.setOnClickListener { v: View? ->
                response.onItemClick(
                    ltPermisionItemList,
                    adapterPosition,
                    "permissionPosition"
                )
            }
        }

    }

}
