/*
 * Pairs one contact's details with an address, each filled by Gson from a nested JSON object under
 * its key.
 */
package com.syvobex.kinderparents.model.home

import com.google.gson.annotations.SerializedName

data class ContactDetailsItem (

    @SerializedName("ContactDetail")
    var contactDetail: ContactDetail? = null,

    @SerializedName("Address")
    var address: Address? = null
)
