/*
 * Lists schools in a dialog, one row per SwitchSchoolResponse, and lets the user switch to another
 * school. bind compares each row's schoolId with the id saved under prefSchoolId. The matching row
 * is highlighted with the active icon, and tapping it only closes the dialog. Every other row gets
 * a ripple background, and tapping it asks MainActivity to switch school before closing the same
 * AlertDialog.
 */
package com.syvobex.kinderparents.adapter

import android.app.AlertDialog
import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.syvobex.kinderparents.R
import com.syvobex.kinderparents.activity.MainActivity
import com.syvobex.kinderparents.helper.PrefsHelper
import com.syvobex.kinderparents.model.switchschool.SwitchSchoolResponse

class SwitchSchoolDialogAdapter(
    private val dataList: ArrayList<SwitchSchoolResponse>,
    private val mContext: Context, private val dialog: AlertDialog
) : RecyclerView.Adapter<SwitchSchoolDialogAdapter.ViewHolder>() {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): ViewHolder {
        val itemView = LayoutInflater.from(mContext)
            .inflate(R.layout.item_switch_school_action, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(
        holder: ViewHolder,
        position: Int,
    ) {
        holder.bind(dataList[position], mContext, dataList, position, dialog)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    class ViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        private val tvParentAction: AppCompatTextView = itemView.findViewById(R.id.tvParentAction)
        private val clItem: RelativeLayout = itemView.findViewById(R.id.clItem)
        private val ivActive: AppCompatImageView = itemView.findViewById(R.id.ivActive)

        fun bind(
            dataResponse: SwitchSchoolResponse?,
            context: Context,
            dataList: ArrayList<SwitchSchoolResponse>,
            pos: Int,
            dialog: AlertDialog
        ) {

            // An empty or unset stored id counts as a match, so when nothing is saved every row
            // shows as the current school. With "7" stored, only the row whose schoolId is "7" is
            // highlighted.
            dataResponse?.let { response ->
                val schoolId = PrefsHelper.getValue("prefSchoolId", "")
                if (schoolId.isNullOrEmpty() || schoolId == response.schoolId) {
                    tvParentAction.text = context.getString(R.string.lbl_current_school, response.name)

                    clItem.setOnClickListener {
                        dialog.dismiss()
                    }

                    clItem.setBackgroundColor(
                        ContextCompat.getColor(
                            context,
                            R.color.swich_school_selected
                        )
                    )
                    ivActive.visibility = View.VISIBLE
                } else {
                    tvParentAction.text = response.name

                    clItem.setOnClickListener {
                        // A row without a schoolId makes no switch call and only closes the
                        // dialog. The cast requires context to be a MainActivity; any other
                        // Context throws ClassCastException on tap.
                        if (!response.schoolId.isNullOrEmpty()) {
                            (context as MainActivity).apiSwitchSchool(response.schoolId)
                        }
                        dialog.dismiss()
                    }

                    // Resolves the theme's selectableItemBackground to a resource id, with
                    // resolveRefs true so that references are followed. This replaces any
                    // highlight colour left on the recycled row by an earlier bind.
                    val outValue = TypedValue()
                    context.theme.resolveAttribute(
                        R.attr.selectableItemBackground,
                        outValue, true
                    )
                    clItem.setBackgroundResource(outValue.resourceId)

                    // INVISIBLE rather than GONE keeps the icon's space in the row.
                    ivActive.visibility = View.INVISIBLE
                }
            }
        }
    }
}
