/*
 * Gson fills the Stripe client secret, customer id, ephemeral key secret and publishable key; none
 * is nullable or defaulted.
 */
package com.syvobex.kinderparents.model.stripe

import com.google.gson.annotations.SerializedName

data class Data(

	@SerializedName("ClientSecret")
	val clientSecret: String,

	@SerializedName("CustomerId")
	val customerId: String,

	@SerializedName("EphemeralKeySecret")
	val ephemeralKeySecret: String,

	@SerializedName("PublishableKey")
	val publishableKey: String
)
