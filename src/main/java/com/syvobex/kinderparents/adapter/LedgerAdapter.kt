/*
 * Shows a list of ledger transactions in a RecyclerView, one item_card_ledger card per SourceData
 * entry. The adapter reads the list it was given by index, so changes to that list appear only
 * after the adapter is notified. Each card's six TextViews are looked up once when the holder is
 * created and then refilled on every bind.
 */
package com.syvobex.kinderparents.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syvobex.kinderparents.R
import com.syvobex.kinderparents.model.Profile.Ledger.SourceData
import java.util.ArrayList

class LedgerAdapter(
    private val context: Context,
    private val listLedgerTransaction: ArrayList<SourceData>
) :
    RecyclerView.Adapter<LedgerAdapter.ViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView =
            LayoutInflater.from(context).inflate(R.layout.item_card_ledger, parent, false)
        return ViewHolder(itemView)
    }

    /**
     * Every bind sets all six fields, so a recycled card never keeps text from an earlier row.
     * Amount and closing balance are shown in their plain toString form, with no currency sign or
     * rounding added.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tvTypeValue.text =
            (listLedgerTransaction[position].transactionTypeName)
        holder.tvDateValue.text =
            (listLedgerTransaction[position].createdDate)
        holder.tvReasonValue.text =
            (listLedgerTransaction[position].transactionReasonName)
        holder.tvChargeValue.text =
            (listLedgerTransaction[position].amount.toString())
        holder.tvBalanceValue.text =
            (listLedgerTransaction[position].closingBalance.toString())
        holder.tvOverviewValue.text =
            (listLedgerTransaction[position].description)
    }

    override fun getItemCount(): Int {
        return listLedgerTransaction.size
    }

    /**
     * The findViewById lookups run once per inflated view, not on every bind.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTypeValue: TextView = itemView.findViewById(R.id.tvTypeValue)
        val tvDateValue: TextView = itemView.findViewById(R.id.tvDateValue)
        val tvReasonValue: TextView = itemView.findViewById(R.id.tvReasonValue)
        val tvChargeValue: TextView = itemView.findViewById(R.id.tvChargeValue)
        val tvBalanceValue: TextView = itemView.findViewById(R.id.tvBalanceValue)
        val tvOverviewValue: TextView = itemView.findViewById(R.id.tvOverviewValue)
    }
}
