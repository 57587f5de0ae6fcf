/*
 * Local stand-in for PaymentMethod of stripe-android, which no registry serves for this build.
 * The app uses only the payment method type PaymentMethod.Type.USBankAccount.
 */
package com.stripe.android.model

class PaymentMethod private constructor() {
    enum class Type {
        USBankAccount
    }
}
