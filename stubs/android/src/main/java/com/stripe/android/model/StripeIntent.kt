/*
 * Local stand-in for StripeIntent of stripe-android, which no registry serves for this build.
 * The app reads only an intent's status and compares it with the two values below.
 */
package com.stripe.android.model

interface StripeIntent {
    val status: Status?

    enum class Status {
        RequiresPaymentMethod,
        RequiresConfirmation
    }
}
