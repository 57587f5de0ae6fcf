package com.syvobex.kinderparents.model.stripe

data class Data(

	val ClientSecret: String,

	val CustomerId: String,

	val EphemeralKeySecret: String,

	val PublishableKey: String
)
