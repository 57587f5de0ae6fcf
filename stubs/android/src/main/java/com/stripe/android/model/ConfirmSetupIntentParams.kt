/*
 * Local stand-in for ConfirmSetupIntentParams of stripe-android, which no registry serves for
 * this build. Written from this app's call ConfirmSetupIntentParams.create(clientSecret, type);
 * it only carries the two values to PaymentLauncher.confirm.
 */
package com.stripe.android.model

class ConfirmSetupIntentParams private constructor(
    val clientSecret: String,
    val paymentMethodType: PaymentMethod.Type
) {
    companion object {
        fun create(clientSecret: String, paymentMethodType: PaymentMethod.Type): ConfirmSetupIntentParams {
            return ConfirmSetupIntentParams(clientSecret, paymentMethodType)
        }
    }
}
