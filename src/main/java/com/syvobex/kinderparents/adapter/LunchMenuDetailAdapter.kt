/*
 * Shows lunch-calendar entries as item_lunch_detail rows, one per LunchMenuCalendar entry. Each
 * row shows the meal name and type with a type-specific icon and colour, and a thumbnail when the
 * entry has photo media. Under it, one expandable section is built per menu item, listing its
 * ingredients with allergies and nutritional values. The expanded state is stored in the isExpand
 * flag of the shared list. A toggle tap flips that flag and reports "lunchexpand" to the listener,
 * and the calendar icon reports "lunchback".
 */
package com.syvobex.kinderparents.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.syvobex.kinderparents.R
import com.syvobex.kinderparents.extension.loadImageFromURL
import com.syvobex.kinderparents.listener.OnRecyclerItemClick
import com.syvobex.kinderparents.model.lunchmenu.LunchDetailModel
import java.util.ArrayList

class LunchMenuDetailAdapter(
    private val dataList: ArrayList<LunchDetailModel.LunchMenuCalendar>,
    private val mContext: Context,
    private val onItemClickListener: OnRecyclerItemClick
) : RecyclerView.Adapter<LunchMenuDetailAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView =
            LayoutInflater.from(mContext).inflate(R.layout.item_lunch_detail, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The whole list and the position are passed so a toggle tap can find its menu item in
        // that list and write the new expand state there.
        holder.bind(dataList[position], mContext, dataList, position, onItemClickListener)
    }

    override fun getItemCount() = dataList.size

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val ivThumb: AppCompatImageView = itemView.findViewById(R.id.ivThumb)
        private val ivMealType: AppCompatImageView = itemView.findViewById(R.id.ivMealType)
        private val ivCalender: AppCompatImageView = itemView.findViewById(R.id.ivCalender)
        private val txtMealFullName: AppCompatTextView = itemView.findViewById(R.id.txtMealFullName)
        private val txtMealType: AppCompatTextView = itemView.findViewById(R.id.txtMealType)
        /**
         * Read once when the holder is built, before any bind has changed the colour, so it keeps
         * the layout's own text colours. Each bind resets to them so a recycled row does not keep
         * an earlier meal type's colour.
         */
        private val defaultMealTypeColors = txtMealType.textColors
        private val linExpandRoot: LinearLayout = itemView.findViewById(R.id.linExpandRoot)

        fun bind(
            model: LunchDetailModel.LunchMenuCalendar?,
            context: Context,
            dataList: ArrayList<LunchDetailModel.LunchMenuCalendar>,
            postion: Int,
            onItemClickListener: OnRecyclerItemClick
        ) {
            model?.apply {
                txtMealFullName.text = lunchDetail?.name
                txtMealType.text = lunchDetail?.mealTypeName

                model?.let {
                    // The thumbnail is loaded only when photoMedia is present, with splash_screen
                    // passed for both drawable arguments. Otherwise ivThumb is left as it is.
                    if(lunchDetail?.photoMedia!=null){
                        val imgName=lunchDetail?.photoMedia?.url
                        ivThumb.loadImageFromURL(
                            context,imgName.toString(),
                            R.drawable.splash_screen,
                            R.drawable.splash_screen
                        )
                    }
                }

                // Meal type 1 gets the breakfast icon and tab_reports text colour. Type 2 keeps
                // the lunch icon with tab_home, and type 3 gets the afternoon snack icon with
                // tab_lessonplan. Any other id shows the lunch icon and keeps the layout's text colour.
                txtMealType.setTextColor(defaultMealTypeColors)
                // The lunch icon is the default; the checks below replace it for meal types 1 and
                // 3.
                var drawRes = R.drawable.lunch_icon
                if (lunchDetail?.mealTypeId == 1) {
                    drawRes = R.drawable.break_fast
                }
                if (lunchDetail?.mealTypeId == 2) {
                    txtMealType.setTextColor(ContextCompat.getColor(context, R.color.tab_home))
                }
                if (lunchDetail?.mealTypeId == 3) {
                    drawRes = R.drawable.afternoon_snack
                    txtMealType.setTextColor(ContextCompat.getColor(context, R.color.tab_lessonplan))
                }
                if (lunchDetail?.mealTypeId == 1) {
                    txtMealType.setTextColor(ContextCompat.getColor(context, R.color.tab_reports))
                }

                ivMealType.setImageResource(drawRes)

                //Add Child
                linExpandRoot.removeAllViews()

                // The old sections were removed just above, so the loop rebuilds them all from the
                // current data. A null or empty menuItems list leaves the area empty.
                val lunchSubItems = lunchDetail?.menuItems
                if (!lunchSubItems.isNullOrEmpty()) {

                for (index in lunchSubItems.indices) {
                    val listIngredients = lunchSubItems[index]!!.ingredients

                    // Each section view is inflated with no parent and is attached only by the
                    // addView at the end of this loop.
                    val addViewParent =
                        LayoutInflater.from(context).inflate(R.layout.layout_lunch_info, null)

                    val txtInfoTitle = addViewParent.findViewById<AppCompatTextView>(R.id.txtInfoTitle)
                    val txtInfoToggle = addViewParent.findViewById<AppCompatTextView>(R.id.txtInfoToggle)

                    val linExpandChildRoot: LinearLayout = addViewParent.findViewById(R.id.linExpandChildRoot)

                    txtInfoTitle.text = lunchSubItems[index]!!.name

                    linExpandChildRoot.removeAllViews()

                    // isExpand decides both whether the ingredient list shows and whether the
                    // toggle is selected. The click handler later reads that selected state to
                    // choose the new flag value.
                    if (lunchSubItems[index]!!.isExpand) {
                        linExpandChildRoot.visibility = View.VISIBLE
                        txtInfoToggle.isSelected=true
                    } else {
                        linExpandChildRoot.visibility = View.GONE
                        txtInfoToggle.isSelected=false
                    }

                    //Child
                    if (!listIngredients.isNullOrEmpty()) {
                        for (indexChild in listIngredients.indices) {

                            val addViewChild =
                                LayoutInflater.from(context)
                                    .inflate(R.layout.layout_lunch_info_child, null)

                            val txtTitle = addViewChild.findViewById<TextView>(R.id.txtTitle)
                            val txtAllergiesvalue = addViewChild.findViewById<TextView>(R.id.txtAllergiesvalue)
                            val txtDescvalue = addViewChild.findViewById<TextView>(R.id.txtDescvalue)

                            // Ingredient names are shown with " :  " after them.
                            txtTitle.text = "${listIngredients[indexChild]!!.name} :  "

                            // A null allergies value shows msg_no_data_available; otherwise its
                            // string form is shown.
                            if(listIngredients[indexChild]!!.allergies==null){
                                txtAllergiesvalue.text=context.getString(R.string.msg_no_data_available)

                            }else{
                                txtAllergiesvalue.text = "${listIngredients[indexChild]!!.allergies}"

                            }

                            // Each nutrition entry adds "name : value ", so one entry ("Protein",
                            // "5g") gives "Protein : 5g ", 13 characters. Any entry at all makes
                            // the text longer than 3, so only an empty list shows
                            // msg_no_data_available. A null list leaves txtDescvalue as the layout
                            // set it.
                            var sbDesc = StringBuilder()
                            val listNutritionalDetail = listIngredients[indexChild]!!.nutritionalDetail
                            if (listNutritionalDetail != null) {
                                for (ind in listNutritionalDetail.indices) {
                                    sbDesc.append(
                                        listNutritionalDetail[ind]!!.name+" : "+listNutritionalDetail[ind]!!.nutritionalValue+" "
                                    )
                                }

                                if(sbDesc.length> 3) {
                                    txtDescvalue.text=sbDesc.toString()
                                }else{
                                    txtDescvalue.text=context.getString(R.string.msg_no_data_available)

                                }
                            }

                            linExpandChildRoot.addView(addViewChild)
                        }
                    }

                    // Tag holds "<calendar position>_<menu item index>"
                    txtInfoToggle.tag = "${postion}_${index}"

                    // For the tag "4_2" the group is 4 and the child is 2. The handler sets that
                    // menu item's isExpand to the opposite of the toggle's selected state, then
                    // calls the listener with "lunchexpand". It does not change the views itself;
                    // they follow the new flag on the next bind.
                    txtInfoToggle.setOnClickListener {
                        val indexGroup = txtInfoToggle.tag.toString().split("_".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                        val groupPosition = indexGroup[0].toInt()
                        val childPosition = indexGroup[1].toInt()
                        // This writes into the list shared with the adapter, so the flag stays
                        // after the row is rebound.
                        dataList[groupPosition].lunchDetail?.menuItems?.get(childPosition)?.isExpand = !txtInfoToggle.isSelected
                        // The listener gets adapterPosition at click time, not the position stored
                        // in the tag.
                        onItemClickListener.onItemClick(txtInfoToggle,adapterPosition,"lunchexpand")
                    }
                    linExpandRoot.addView(addViewParent)
                }
                }


                // Calendar icon taps go to the same listener with the "lunchback" key and the
                // row's current adapter position.
                ivCalender.setOnClickListener {
                    onItemClickListener.onItemClick(ivCalender,adapterPosition,"lunchback")

                }
            }
        }
    }
}
