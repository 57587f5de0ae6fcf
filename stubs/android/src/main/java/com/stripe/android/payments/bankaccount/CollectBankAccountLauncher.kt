/*
 * Local stand-in for CollectBankAccountLauncher of stripe-android, which no registry serves for
 * this build. Billing is not rebuilt: no bank account is collected, and every
 * presentWithSetupIntent answers CollectBankAccountResult.Cancelled, posted to the main thread,
 * so the app's own result branch runs. Nothing here can be switched to a completed answer;
 * CollectBankAccountResult.Completed stays constructible for tests only.
 * Kotlin, not Java: the app calls presentWithSetupIntent with named arguments.
 */
package com.stripe.android.payments.bankaccount

import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.activity.ComponentActivity
import com.stripe.android.payments.bankaccount.navigation.CollectBankAccountResult

class CollectBankAccountLauncher private constructor(
    private val callback: (CollectBankAccountResult) -> Unit
) {

    fun presentWithSetupIntent(
        publishableKey: String,
        clientSecret: String,
        configuration: CollectBankAccountConfiguration
    ) {
        Log.i(TAG, "Bank account collection is not available in this build; answering Cancelled")
        Handler(Looper.getMainLooper()).post {
            callback(CollectBankAccountResult.Cancelled)
        }
    }

    companion object {
        private const val TAG = "CollectBankAccount"

        fun create(
            activity: ComponentActivity,
            callback: (CollectBankAccountResult) -> Unit
        ): CollectBankAccountLauncher {
            return CollectBankAccountLauncher(callback)
        }
    }
}
