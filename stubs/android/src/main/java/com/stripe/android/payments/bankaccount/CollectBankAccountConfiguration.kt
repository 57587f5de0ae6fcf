/*
 * Local stand-in for CollectBankAccountConfiguration of stripe-android, which no registry serves
 * for this build. Written from this app's call CollectBankAccountConfiguration.USBankAccount(name,
 * email); it only carries the two values.
 */
package com.stripe.android.payments.bankaccount

sealed class CollectBankAccountConfiguration {
    class USBankAccount(
        val name: String,
        val email: String?
    ) : CollectBankAccountConfiguration()
}
