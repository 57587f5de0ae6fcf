/*
 * Pairs a ContactDetail with its Address from one nested JSON object; either side may be null.
 */
package com.syvobex.kinderparents.model.message.PickUpDrop

import com.google.gson.annotations.SerializedName

data class ContactDetailsItem(
    @SerializedName("ContactDetail") val contactDetail: ContactDetail? = null,
    @SerializedName("Address") val address: Address? = null
)
