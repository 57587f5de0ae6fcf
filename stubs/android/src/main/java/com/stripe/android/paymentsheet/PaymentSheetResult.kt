/*
 * Local stand-in for PaymentSheetResult of stripe-android, which no registry serves for this
 * build. Written from this app's result branches: Canceled, Failed (error), Completed. The
 * stand-in PaymentSheet only ever answers Canceled.
 */
package com.stripe.android.paymentsheet

sealed class PaymentSheetResult {
    object Canceled : PaymentSheetResult()

    class Failed(val error: Throwable) : PaymentSheetResult()

    object Completed : PaymentSheetResult()
}
