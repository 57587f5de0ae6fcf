/*
 * Shows each parent's name beside their balance, one row per ParentBalanceInfo, and
 * ViewHolder.bind formats the balance as US currency.
 */
package com.syvobex.kinderparents.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.syvobex.kinderparents.R
import com.syvobex.kinderparents.model.home.ParentBalanceInfo

import java.text.NumberFormat
import java.util.ArrayList
import java.util.Locale

class ParentBalanceInfoAdapter: RecyclerView.Adapter<ParentBalanceInfoAdapter.ViewHolder>()  {
    private lateinit var parentBalanceList: ArrayList<ParentBalanceInfo>
    private lateinit var mContext : Context

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Inflation uses the stored mContext instead of the parent's context, so mContext has to
        // be assigned before the first row is created.
        val view =
            LayoutInflater.from(mContext)
                .inflate(R.layout.item_parent_balance, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        // Throws UninitializedPropertyAccessException if parentBalanceList has not been assigned.
        return parentBalanceList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(parentBalanceList[position])
    }

     class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val txtParentName: AppCompatTextView = itemView.findViewById(R.id.txtParentName)
        private val txtParentBalance: AppCompatTextView = itemView.findViewById(R.id.txtParentBalance)

        fun bind(parentBalanceInfo: ParentBalanceInfo){
            txtParentName.text = parentBalanceInfo.parentName
            // The locale is fixed, so a balance of 1234.5 shows as $1,234.50 on any device.
            txtParentBalance.text = NumberFormat.getCurrencyInstance(Locale("en", "US")).format(parentBalanceInfo.balance)
        }
    }
}
