/*
 * Lists parent balance entries as a single-choice radio list and reports the chosen row to an
 * IOnPaymentUserSelected listener with its ledger id and auto-pay flag. The choice lives in
 * selectedPosition, which the click handlers and onBindViewHolder share. A click stores the row
 * and rebinds every row, and binding checks only the row equal to selectedPosition. Binding also
 * picks a starting row: first the entry whose parentName matches currentUserName, otherwise row 0
 * once the last row is bound. The listener must be set through setOnPaymentSelected before any row
 * is bound or clicked.
 */
package com.syvobex.kinderparents.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.syvobex.kinderparents.R
import com.syvobex.kinderparents.activity.PaymentActivity
import com.syvobex.kinderparents.model.Payment.ParentBalanceInfo

import java.text.NumberFormat
import java.util.ArrayList
import java.util.Locale

class NewPaymentListAdapter(
    private val activity: PaymentActivity,
    private val customPaymentModel: ArrayList<ParentBalanceInfo>,
    private var currentUserName: String
) :
    RecyclerView.Adapter<NewPaymentListAdapter.ViewHolder>() {
    /**
     * -1 means no row is chosen yet; onBindViewHolder tests for that value to decide whether to
     * fall back to the first row.
     */
    var selectedPosition = -1
    /**
     * Reading this before setOnPaymentSelected throws UninitializedPropertyAccessException, and it
     * is read on every click and whenever binding chooses a row.
     */
    lateinit var iOnPaymentUserSelected: IOnPaymentUserSelected
    /**
     * Becomes true only when no entry matched currentUserName and row 0 was chosen by default;
     * other classes can read it but only this adapter sets it.
     */
    var shouldSelectFirstPosition = false
        private set

    inner class ViewHolder(itemView: View, activity: PaymentActivity) :
        RecyclerView.ViewHolder(itemView) {
        val radioButton: RadioButton
        val tvName: TextView
        val tvAmount: TextView
        val tvAutoPayPendingStatus: TextView

        init {
            radioButton = itemView.findViewById(R.id.rb_name)
            tvName = itemView.findViewById(R.id.tv_user_name)
            tvAmount = itemView.findViewById(R.id.tv_amount)
            tvAutoPayPendingStatus = itemView.findViewById(R.id.tv_auto_pay_pending_status)
            itemView.setOnClickListener { v ->
                selectedPosition = adapterPosition
                iOnPaymentUserSelected.onPaymentAmountAndUserName(
                    selectedPosition,
                    customPaymentModel[position].ledgerId,
                    customPaymentModel[position].isSetAutoPayment
                )
                // Rebinding every row is what unchecks the previously checked radio button,
                // because checked state is only written in onBindViewHolder.
                notifyDataSetChanged()
            }
            radioButton.setOnClickListener {
                selectedPosition = adapterPosition
                iOnPaymentUserSelected.onPaymentAmountAndUserName(
                    selectedPosition,
                    customPaymentModel[position].ledgerId,
                    customPaymentModel[position].isSetAutoPayment
                )
                notifyDataSetChanged()
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_payment_radio_button, parent, false)
        return ViewHolder(view, activity)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The locale is fixed rather than taken from the device, so a balance of 50 always shows
        // as $50.00.
        holder.tvAmount.text = NumberFormat.getCurrencyInstance(Locale(
                "en",
                "US"
            )).format(customPaymentModel[position].balance)

        holder.tvName.text = customPaymentModel[position].parentName

        if (currentUserName == customPaymentModel[position].parentName) {
            selectedPosition = position
            // Clearing the name makes this match fire only once, so later rebinds of the row
            // cannot override a row the user has clicked since.
            currentUserName = ""
            iOnPaymentUserSelected.onPaymentAmountAndUserName(
                selectedPosition,
                customPaymentModel[selectedPosition].ledgerId,
                customPaymentModel[position].isSetAutoPayment
            )
        }

        // Nothing preselected once the last row is bound: fall back to the first entry
        if (selectedPosition == -1 && position == customPaymentModel.size - 1) {
            // Example: with three entries and no name match, binding row 2 sets selectedPosition
            // to 0 and reports entry 0 to the listener.
            selectedPosition = 0
            shouldSelectFirstPosition = true
            // Row 0 was bound unchecked already; it is bound again once this layout pass is over.
            holder.itemView.post { notifyItemChanged(selectedPosition) }
            iOnPaymentUserSelected.onPaymentAmountAndUserName(
                selectedPosition,
                customPaymentModel[selectedPosition].ledgerId,
                customPaymentModel[selectedPosition].isSetAutoPayment
            )
        }

        // Both branches set visibility and checked state, because a recycled holder keeps whatever
        // the previous row left in them.
        if (position == selectedPosition) {
            holder.tvAutoPayPendingStatus.visibility = View.VISIBLE
            holder.tvAutoPayPendingStatus.text =
                if (customPaymentModel[position].autoPaymentPendingStatus.isEmpty()) "" else customPaymentModel[position].autoPaymentPendingStatus.toString()
            holder.radioButton.isChecked = true
        } else {
            holder.tvAutoPayPendingStatus.visibility = View.GONE
            holder.radioButton.isChecked = false
        }
    }

    override fun getItemCount(): Int {
        return customPaymentModel.size
    }

    fun setOnPaymentSelected(listner: IOnPaymentUserSelected) {
        iOnPaymentUserSelected = listner
    }

    interface IOnPaymentUserSelected {
        fun onPaymentAmountAndUserName(position: Int, ledgerId: String, isAutoPayment: Boolean)
    }

}
