/*
 * Local stand-in for PaymentResult of stripe-android, which no registry serves for this build.
 * Written from this app's result branches: Completed, Canceled, Failed. The stand-in
 * PaymentLauncher only ever answers Failed.
 */
package com.stripe.android.payments.paymentlauncher

sealed class PaymentResult {
    object Completed : PaymentResult()

    object Canceled : PaymentResult()

    class Failed(val throwable: Throwable) : PaymentResult()
}
