/*
 * Local stand-in for PaymentLauncher of stripe-android, which no registry serves for this build.
 * Billing is not rebuilt: nothing is confirmed, and every confirm answers PaymentResult.Failed,
 * posted to the main thread, so the app's own result branch runs. Nothing here can be switched to
 * a completed answer; PaymentResult.Completed stays reachable for tests only.
 * Written from this app's calls: PaymentLauncher.create(activity, publishableKey,
 * stripeAccountId, callback), confirm(ConfirmSetupIntentParams).
 */
package com.stripe.android.payments.paymentlauncher

import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.activity.ComponentActivity
import com.stripe.android.model.ConfirmSetupIntentParams

class PaymentLauncher private constructor(
    private val callback: (PaymentResult) -> Unit
) {

    fun confirm(params: ConfirmSetupIntentParams) {
        Log.i(TAG, "Payment confirmation is not available in this build; answering Failed")
        Handler(Looper.getMainLooper()).post {
            callback(PaymentResult.Failed(IllegalStateException(NOT_AVAILABLE)))
        }
    }

    companion object {
        private const val TAG = "PaymentLauncher"
        private const val NOT_AVAILABLE = "Payments are not available in this build"

        fun create(
            activity: ComponentActivity,
            publishableKey: String,
            stripeAccountId: String?,
            callback: (PaymentResult) -> Unit
        ): PaymentLauncher {
            return PaymentLauncher(callback)
        }
    }
}
