/*
 * Local stand-in for PaymentConfiguration of stripe-android, which no registry serves for this
 * build. Billing is not rebuilt here: this stand-in only keeps the publishable key the app sets.
 * Written from this app's calls: PaymentConfiguration.init(context, key),
 * PaymentConfiguration.getInstance(context).publishableKey / .stripeAccountId.
 */
package com.stripe.android

import android.content.Context

class PaymentConfiguration(
    val publishableKey: String,
    val stripeAccountId: String?
) {
    companion object {
        @Volatile
        private var instance: PaymentConfiguration? = null

        fun init(context: Context, publishableKey: String) {
            instance = PaymentConfiguration(publishableKey, null)
        }

        fun getInstance(context: Context): PaymentConfiguration {
            return instance
                ?: throw IllegalStateException("PaymentConfiguration.init was not called")
        }
    }
}
