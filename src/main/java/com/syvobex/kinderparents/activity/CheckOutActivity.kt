/*
 * Links a US bank account through Stripe by collecting the account against a setup intent and then
 * confirming it. onCreate reads the key, the secret and the names from intent extras, configures
 * Stripe, builds both launchers and opens the bank account sheet straight away. A completed
 * collection that still needs confirmation goes to the payment launcher, and its outcome reaches
 * onPaymentResult. Success and failure both end in the same OK dialog, and only the success
 * message leads on to PaymentActivity.
 */
package com.syvobex.kinderparents.activity

import android.app.AlertDialog
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.syvobex.kinderparents.R
import com.syvobex.kinderparents.extension.hideCustomProgressDialog
import com.syvobex.kinderparents.extension.launchActivity
import com.syvobex.kinderparents.helper.DialogBuilder
import com.syvobex.kinderparents.listener.DialogBntClickListener
import com.syvobex.kinderparents.viewmodel.CheckOutViewModel
import com.stripe.android.PaymentConfiguration
import com.stripe.android.model.ConfirmSetupIntentParams
import com.stripe.android.model.PaymentMethod
import com.stripe.android.model.StripeIntent
import com.stripe.android.payments.bankaccount.CollectBankAccountConfiguration
import com.stripe.android.payments.bankaccount.CollectBankAccountLauncher
import com.stripe.android.payments.bankaccount.navigation.CollectBankAccountResult
import com.stripe.android.payments.paymentlauncher.PaymentLauncher
import com.stripe.android.payments.paymentlauncher.PaymentResult

class CheckOutActivity : AppCompatActivity() {
    lateinit var checkOutViewModel: CheckOutViewModel
    private lateinit var paymentLauncher: PaymentLauncher
    private lateinit var collectBankAccountLauncher: CollectBankAccountLauncher
    private var selectedLedgerId: String = ""
    private var userName: String = ""
    lateinit var publishableKey: String
    lateinit var paymentIntentClientSecret: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.check_out_activity)
        // Calling toString() on a missing extra yields the text "null", so these four fields are
        // never null, even when the caller sent nothing.
        selectedLedgerId =
            intent.getStringExtra("LedgerId").toString()
        userName =
            intent.getStringExtra("UserName").toString()
        publishableKey =
            intent.getStringExtra("publishableKey").toString()
        paymentIntentClientSecret =
            intent.getStringExtra("paymentIntentClientSecret").toString()

        // The global configuration must be set before getInstance below, which reads the key back
        // to build the payment launcher.
        PaymentConfiguration.init(this, publishableKey)
        val paymentConfiguration = PaymentConfiguration.getInstance(applicationContext)
        // Both launchers are created in onCreate because they register for activity results, and
        // that registration has to happen before the activity starts.
        this.paymentLauncher = PaymentLauncher.create(
            this,
            paymentConfiguration.publishableKey,
            paymentConfiguration.stripeAccountId,
            ::onPaymentResult
        )

        collectBankAccountLauncher = CollectBankAccountLauncher.create(
            this,
        ) { result ->
            when (result) {
                is CollectBankAccountResult.Completed -> {
                    val intent = result.response.intent
                    val status = intent.status
                    // Only RequiresConfirmation goes any further. RequiresPaymentMethod and every
                    // other status end here with no dialog, so the user stays on this screen.
                    if (status == StripeIntent.Status.RequiresPaymentMethod) {
                        Log.d("TAGSETUP", "setUpAutoPayFromStripe: RequiresPaymentMethod")
                    } else if (status == StripeIntent.Status.RequiresConfirmation) {
                        Log.d("TAGSETUP", "setUpAutoPayFromStripe: RequiresConfirmation")
                        // Confirmation reuses the client secret that opened the sheet, tagged as a
                        // US bank account method. Its outcome arrives in onPaymentResult.
                        val confirmParams = ConfirmSetupIntentParams.create(
                            paymentIntentClientSecret,
                            PaymentMethod.Type.USBankAccount
                        )
                        paymentLauncher.confirm(confirmParams)
                    }
                }

                is CollectBankAccountResult.Cancelled -> {
                    // A cancelled sheet is only logged, and nothing reopens it.
                    Log.d(
                        "TAGSETUP",
                        "setUpAutoPayFromStripe: CollectBankAccountResult.Cancelled"
                    )
                }

                is CollectBankAccountResult.Failed -> {
                    Log.d(
                        "TAGSETUP",
                        "setUpAutoPayFromStripe: CollectBankAccountResult.Failed"
                    )
                    val error = result.error
                    // print writes to standard output, not the Android log. The same failure
                    // dialog used for confirmation failures then follows.
                    print("Error: $error")
                    showCustomErrorAlertDialog(
                        getString(R.string.dialog_title_info),
                        "Account connection failed",
                        R.color.title_blue,
                        R.color.title_orange
                    )
                }
            }
        }

        openSetUpPaymentSheet()

    }

    private fun onPaymentResult(paymentResult: PaymentResult?) {
        // A null result falls through to the empty else branch and is ignored.
        when (paymentResult) {
            is PaymentResult.Completed -> {
                Log.d("TAGSETUP", "setUpAutoPayFromStripe: Completed")
                val title = getString(R.string.dialog_title_info)
                showCustomErrorAlertDialog(
                    title,
                    "Account connected successfully",
                    R.color.title_blue,
                    R.color.title_orange
                )

            }

            is PaymentResult.Canceled -> {
                Log.d("TAGSETUP", "setUpAutoPayFromStripe: Canceled")
            }

            is PaymentResult.Failed -> {
                Log.d("TAGSETUP", "setUpAutoPayFromStripe: Failed")
                val title = getString(R.string.dialog_title_info)
                showCustomErrorAlertDialog(
                    title,
                    "Account connection failed",
                    R.color.title_blue,
                    R.color.title_orange
                )
            }

            else -> {}
        }
    }

    private fun showCustomErrorAlertDialog(
        title: String?,
        msg: String?,
        titleTextColor: Int,
        posBtnColor: Int
    ) {

        DialogBuilder(this)
            .setTitle(title = title)
            .setMessage(message = msg)
            .setCustomPositiveBtn(R.string.btn_ok, object : DialogBntClickListener {
                override fun onSubmitClicked(email: String, dialog: AlertDialog) {
                    dialog.dismiss()
                    // Closes the custom progress dialog on every OK press, whether the message
                    // reported success or failure.
                    this@CheckOutActivity.hideCustomProgressDialog()
                    // Navigation depends on comparing the message text, so this literal must stay
                    // identical to the one passed on success. The failure message never navigates.
                    if (msg == "Account connected successfully") {
                        launchActivity(
                            this@CheckOutActivity,
                            PaymentActivity::class.java,
                            null,
                            true
                        )
                    }

                }
            }).setTitleColor(titleTextColor).setPosBtnColor(posBtnColor)
            .setCancellable(false)
            .createCustomOkAlert().show()
    }

    private fun openSetUpPaymentSheet() {
        // The account holder name comes from the UserName extra, and the second field is passed as
        // an empty string.
        val configuration = CollectBankAccountConfiguration.USBankAccount(
            userName, "",
        )
        // Uses the same secret that the collection callback later confirms. The result arrives in
        // the callback registered in onCreate.
        collectBankAccountLauncher.presentWithSetupIntent(
            publishableKey = publishableKey,
            clientSecret = paymentIntentClientSecret,
            configuration = configuration,
        )

    }

}
