/*
 * Local stand-in for PaymentSheet of stripe-android, which no registry serves for this build.
 * Billing is not rebuilt: no sheet is shown and nothing is charged; every presentWithPaymentIntent
 * answers PaymentSheetResult.Canceled, posted to the main thread, so the app's own result branch
 * runs. Nothing here can be switched to a completed answer; PaymentSheetResult.Completed stays
 * reachable for tests only.
 * Kotlin, not Java: the app builds Configuration and CustomerConfiguration with named arguments.
 */
package com.stripe.android.paymentsheet

import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.activity.ComponentActivity

class PaymentSheet(
    activity: ComponentActivity,
    private val callback: (PaymentSheetResult) -> Unit
) {

    fun presentWithPaymentIntent(paymentIntentClientSecret: String, configuration: Configuration) {
        Log.i(TAG, "Card payments are not available in this build; answering Canceled")
        Handler(Looper.getMainLooper()).post {
            callback(PaymentSheetResult.Canceled)
        }
    }

    class Configuration(
        val merchantDisplayName: String,
        val customer: CustomerConfiguration?,
        val allowsDelayedPaymentMethods: Boolean
    )

    class CustomerConfiguration(
        val id: String,
        val ephemeralKeySecret: String
    )

    private companion object {
        const val TAG = "PaymentSheet"
    }
}
