/*
 * Binds a list of pickup and drop-off contacts to RecyclerView rows, one row per SourceDataItem.
 * The adapter supplies the list, a map from relationship id to relationship label, a Context and a
 * click listener, and onBindViewHolder passes them all to ViewHolder.bind for each position.
 * Inside bind, the first contactDetails entry fills the address and the "(Home)" phone, mobile and
 * email lines, and the second entry fills the "(Work)" lines. Each line's container is shown or
 * hidden on every bind. Only the edit icon reports clicks back through the listener.
 */
package com.syvobex.kinderparents.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.imageview.ShapeableImageView
import com.syvobex.kinderparents.R
import com.syvobex.kinderparents.extension.loadImageFromURL
import com.syvobex.kinderparents.listener.OnRecyclerItemClick
import com.syvobex.kinderparents.model.message.PickUpDrop.SourceDataItem

/**
 * Rows are read straight from dataList by position, so after any change to that list the adapter
 * must be notified for the row count and contents to stay in step. relationshipList is only read,
 * to turn a contact's relationshipId into display text.
 */
class PickUpDropContactListingAdapter(
    private val dataList: ArrayList<SourceDataItem>,
    private val relationshipList: HashMap<Int, String>,
    private val mContext: Context,
    private val onItemClickListener: OnRecyclerItemClick
) : RecyclerView.Adapter<PickUpDropContactListingAdapter.ViewHolder>() {

    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

    /***********************************
     Adapter Methods
     ***********************************/

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // The row is inflated against parent so its layout params apply, but with attachToRoot
        // false, because RecyclerView adds the view itself when the holder is used.
        return ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_pickup_contact_list,
                parent,false))
    }

    override fun onBindViewHolder(holder: PickUpDropContactListingAdapter.ViewHolder, position: Int) {
        // The holder receives the item for this position plus the shared list, map, context and
        // listener, and does all of the row's text and visibility work.
        holder.bind(dataList[position], mContext, dataList, relationshipList, position, onItemClickListener)
    }

    override fun getItemCount(): Int {
        // The row count follows dataList directly, so an empty list gives an empty RecyclerView.
        return dataList.size
    }

    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

    /***********************************
     View Holder
     ***********************************/

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

        /***********************************
         Variable Declaration
         ***********************************/

        private val ivStudent: ShapeableImageView = itemView.findViewById(R.id.ivStudent)
        private val ivActive: ShapeableImageView = itemView.findViewById(R.id.ivActive)
        private val imgEdit: AppCompatImageView = itemView.findViewById(R.id.imgEdit)
        private val clPickUpContact: ConstraintLayout = itemView.findViewById(R.id.clPickUpContact)
        private val tvContactLName: AppCompatTextView = itemView.findViewById(R.id.tvContactLName)
        private val tvRelation: AppCompatTextView = itemView.findViewById(R.id.tvRelation)
        private val tvFullAddress: AppCompatTextView = itemView.findViewById(R.id.tvFullAddress)



        private val tvPhoneHome: AppCompatTextView = itemView.findViewById(R.id.tvPhoneHome)
        private val tvPhoneWork: AppCompatTextView = itemView.findViewById(R.id.tvPhoneWork)

        private val tvMobileHome: AppCompatTextView = itemView.findViewById(R.id.tvMobileHome)
        private val tvMobileWork: AppCompatTextView = itemView.findViewById(R.id.tvMobileWork)

        private val tvEmailHome: AppCompatTextView = itemView.findViewById(R.id.tvEmailHome)
        private val tvEmailWork: AppCompatTextView = itemView.findViewById(R.id.tvEmailWork)

        /**
         * Visibility is toggled on these containers, while the matching text views above only
         * receive text when their value is present.
         */
        private val clPhoneHome: ConstraintLayout = itemView.findViewById(R.id.clPhoneHome)
        private val clPhoneWork: ConstraintLayout = itemView.findViewById(R.id.clPhoneWork)
        private val clMobileHome: ConstraintLayout = itemView.findViewById(R.id.clMobileHome)
        private val clMobileWork: ConstraintLayout = itemView.findViewById(R.id.clMobileWork)
        private val clEmailHome: ConstraintLayout = itemView.findViewById(R.id.clEmailHome)
        private val clEmailWork: ConstraintLayout = itemView.findViewById(R.id.clEmailWork)


        // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

        /***********************************
         Bind Method
         ***********************************/

        fun bind(
            data: SourceDataItem,
            context: Context,
            dataList: ArrayList<SourceDataItem>,
            relationshipList: HashMap<Int, String>,
            i: Int,
            onItemClickListener: OnRecyclerItemClick
        ) {

            // A name is written on every bind, an empty one when the profile or fullName is
            // missing. Without this, a recycled row would keep the previous contact's name.
            if (data.profile != null && data.profile?.fullName != null) {
                tvContactLName.text = data.profile?.fullName.toString()
            } else {
                tvContactLName.text = ""
            }



            // The label comes from relationshipList keyed by the contact's relationshipId. A
            // missing profile link, an id absent from the map, or a blank label all clear the
            // field.
            if (data.pickupContact != null && data.pickupContact?.relationshipId != null) {
                if (!relationshipList[data.pickupContact?.relationshipId].isNullOrBlank()) {
                    tvRelation.text = relationshipList[data.pickupContact?.relationshipId]
                } else {
                    tvRelation.text = ""
                }
            } else {
                tvRelation.text = ""
            }

            if (!data.contactDetails.isNullOrEmpty() && data.contactDetails!![0] != null) {
                var addressTxt = ""
                if (data.contactDetails!![0]?.address != null) {
                    if (!data.contactDetails!![0]?.address?.addressLine1.isNullOrEmpty()) {
                        addressTxt += data.contactDetails!![0]?.address?.addressLine1+","
                    }
                    if (!data.contactDetails!![0]?.address?.addressLine2.isNullOrEmpty()) {
                        addressTxt += data.contactDetails!![0]?.address?.addressLine2+","
                    }
                    if (!data.contactDetails!![0]?.address?.stateName.isNullOrEmpty()) {
                        addressTxt += data.contactDetails!![0]?.address?.stateName+","
                    }
                    if (!data.contactDetails!![0]?.address?.cityName.isNullOrEmpty()) {
                        addressTxt += data.contactDetails!![0]?.address?.cityName+","
                    }
                    if (!data.contactDetails!![0]?.address?.zip.isNullOrEmpty()) {
                        addressTxt += data.contactDetails!![0]?.address?.zip+","
                    }
                    // Drop the trailing comma
                    tvFullAddress.text = if (addressTxt.isEmpty()) "" else addressTxt.substring(0, addressTxt.length - 1)

                } else {
                    tvFullAddress.text = ""
                }
            } else {
                tvFullAddress.text = ""
            }

            // The home phone is phone1 of the first entry's address, with " (Home)" appended.
            // Every failing level of the nested checks hides the container, so a recycled row
            // never shows an old number.
            if (!data.contactDetails.isNullOrEmpty() && data.contactDetails!![0] != null) {
                if (data.contactDetails!![0]?.address != null) {
                    if (!data.contactDetails!![0]?.address?.phone1.isNullOrBlank()) {
                        tvPhoneHome.text = data.contactDetails!![0]?.address?.phone1+" (Home)"
                        clPhoneHome.visibility = View.VISIBLE
                    } else {
                        clPhoneHome.visibility = View.GONE
                    }
                } else {
                    clPhoneHome.visibility = View.GONE
                }
            } else {
                clPhoneHome.visibility = View.GONE
            }

            // The size check guards the index 1 reads below. A list with zero or one entry hides
            // the work phone. Otherwise phone1 of the second entry's address is shown with "
            // (Work)".
            if ((data.contactDetails?.size ?: 0) > 1) {
                if (data.contactDetails!![1] != null) {
                    if (data.contactDetails!![1]?.address != null) {
                        if (!data.contactDetails!![1]?.address?.phone1.isNullOrBlank()) {
                            tvPhoneWork.text = data.contactDetails!![1]?.address?.phone1+" (Work)"
                            clPhoneWork.visibility = View.VISIBLE
                        } else {
                            clPhoneWork.visibility = View.GONE
                        }
                    } else {
                        clPhoneWork.visibility = View.GONE
                    }
                } else {
                    clPhoneWork.visibility = View.GONE
                }
            } else {
                clPhoneWork.visibility = View.GONE
            }
            //MObile

            if (!data.contactDetails.isNullOrEmpty() && data.contactDetails!![0] != null) {
                // Mobile numbers come from contactDetail, not from address, so an entry can have a
                // phone line without a mobile line, or the reverse. Blank values hide the
                // container.
                if (data.contactDetails!![0]?.contactDetail != null) {
                    if (!data.contactDetails!![0]?.contactDetail?.mobile.isNullOrBlank()) {
                        tvMobileHome.text = data.contactDetails!![0]?.contactDetail?.mobile+" (Home)"
                        clMobileHome.visibility = View.VISIBLE
                    } else {
                        clMobileHome.visibility = View.GONE
                    }
                } else {
                    clMobileHome.visibility = View.GONE
                }
            } else {
                clMobileHome.visibility = View.GONE
            }

            // Same size guard as the work phone. The second entry's contactDetail.mobile is shown
            // with " (Work)" only when it is not blank.
            if ((data.contactDetails?.size ?: 0) > 1) {
                if (data.contactDetails!![1] != null) {
                    if (data.contactDetails!![1]?.contactDetail != null) {
                        if (!data.contactDetails!![1]?.contactDetail?.mobile.isNullOrBlank()) {
                            tvMobileWork.text = data.contactDetails!![1]?.contactDetail?.mobile+" (Work)"
                            clMobileWork.visibility = View.VISIBLE
                        } else {
                            clMobileWork.visibility = View.GONE
                        }
                    } else {
                        clMobileWork.visibility = View.GONE
                    }
                } else {
                    clMobileWork.visibility = View.GONE
                }
            } else {
                clMobileWork.visibility = View.GONE
            }


            // The home email is the first entry's contactDetail.email with " (Home)" appended.
            // Each failing check hides clEmailHome so that no stale value stays visible.
            if (!data.contactDetails.isNullOrEmpty() && data.contactDetails!![0] != null) {
                if (data.contactDetails!![0]?.contactDetail != null) {
                    if (!data.contactDetails!![0]?.contactDetail?.email.isNullOrBlank()) {
                        tvEmailHome.text = data.contactDetails!![0]?.contactDetail?.email+" (Home)"
                        clEmailHome.visibility = View.VISIBLE
                    } else {
                        clEmailHome.visibility = View.GONE
                    }
                } else {
                    clEmailHome.visibility = View.GONE
                }
            } else {
                clEmailHome.visibility = View.GONE
            }

            // The work email needs at least two entries and a non-blank email on the second
            // entry's contactDetail. Otherwise clEmailWork is hidden.
            if ((data.contactDetails?.size ?: 0) > 1) {
                if (data.contactDetails!![1] != null) {
                    if (data.contactDetails!![1]?.contactDetail != null) {
                        if (!data.contactDetails!![1]?.contactDetail?.email.isNullOrBlank()) {
                            tvEmailWork.text = data.contactDetails!![1]?.contactDetail?.email+" (Work)"
                            clEmailWork.visibility = View.VISIBLE
                        } else {
                            clEmailWork.visibility = View.GONE
                        }
                    } else {
                        clEmailWork.visibility = View.GONE
                    }
                } else {
                    clEmailWork.visibility = View.GONE
                }
            } else {
                clEmailWork.visibility = View.GONE
            }




            // The URL is read with safe calls, so a null profile or null profileMedia gives a null
            // url instead of throwing.
            val url: String? = data.profile?.profileMedia?.url

            // The image is loaded on every bind, in both branches, so a recycled row replaces the
            // previous contact's picture. The profile URL is used only when profileMedia exists
            // and the URL is non-empty. Both calls pass R.drawable.user_no_image for the two
            // drawable arguments.
            if (data.profile?.profileMedia != null && !url.isNullOrEmpty()) {
                ivStudent.loadImageFromURL(context, url, R.drawable.user_no_image,R.drawable.user_no_image)
            } else {
                ivStudent.loadImageFromURL(context, "https://www.placeholder.example/api", R.drawable.user_no_image,R.drawable.user_no_image)
            }


            // A new listener replaces the old one on each bind. adapterPosition is read when the
            // icon is tapped rather than when the row is bound, so the reported position reflects
            // the holder's place at click time. The tapped view and a fixed string tag are passed
            // along with the position.
            imgEdit.setOnClickListener {
                onItemClickListener.onItemClick(
                    imgEdit,
                    adapterPosition,
                    "mediaPosition"
                )
            }

        }

        // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
    }
}
