/*
 * Local stand-in for CollectBankAccountResult of stripe-android, which no registry serves for
 * this build. Written from this app's result branches: Completed (response.intent.status),
 * Cancelled, Failed (error). The stand-in launcher only ever answers Cancelled.
 */
package com.stripe.android.payments.bankaccount.navigation

import com.stripe.android.model.StripeIntent

sealed class CollectBankAccountResult {
    class Completed(val response: CollectBankAccountResponse) : CollectBankAccountResult()

    object Cancelled : CollectBankAccountResult()

    class Failed(val error: Throwable) : CollectBankAccountResult()
}

class CollectBankAccountResponse(val intent: StripeIntent)
