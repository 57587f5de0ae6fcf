/*
 * Drives the payment screen end to end under Robolectric against the TestBackend rule, whose JSON
 * state the tests edit and read through backend.state. Each test goes through openPayment, which
 * opens the screen from MainActivity's drawer and returns once both balance rows and a total are
 * laid out. The tests then tap views and check the texts, the activities started and the records
 * the backend kept (PaymentIntents, AutoPaySetups, AutoPayRemovals). Results that the payment
 * sheet and bank collection do not produce in these runs are passed to the activities' private
 * callbacks by reflection, and every wait polls with TestBackend.waitUntil.
 */
package com.syvobex.kinderparents

import android.app.AlertDialog
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.stripe.android.model.StripeIntent
import com.stripe.android.payments.bankaccount.CollectBankAccountLauncher
import com.stripe.android.payments.bankaccount.navigation.CollectBankAccountResponse
import com.stripe.android.payments.bankaccount.navigation.CollectBankAccountResult
import com.stripe.android.payments.paymentlauncher.PaymentResult
import com.stripe.android.paymentsheet.PaymentSheetResult
import com.syvobex.kinderparents.TestBackend.Companion.field
import com.syvobex.kinderparents.TestBackend.Companion.latestDialog
import com.syvobex.kinderparents.activity.CheckOutActivity
import com.syvobex.kinderparents.activity.PaymentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** PaymentActivity from the drawer (balances, paying, auto-pay set-up and removal); the billing stand-ins answer unpaid. */
@RunWith(RobolectricTestRunner::class)
class PaymentTest {
    /**
     * JUnit applies the rule around each test; through it the tests reach the served state, the
     * API and the activities they open.
     */
    @get:Rule
    val backend = TestBackend()

    /**
     * The second ledger's opening balance is lowered before sign-in so that its row shows a
     * credit; the test then checks how the selected row sets the total and the fee.
     */
    @Test
    fun paymentListsBalancesWithTheHomeTotalAndTheChargeOfTheSelectedParent() {
        // Sam's account is in credit by 20.
        backend.state { s -> s.find("Ledgers", "LedgerId", "led-2").addProperty("OpeningBalance", -70) }
        // openPayment returns only after two rows and a non-empty total are shown, so the texts
        // read below have settled.
        val pay = openPayment()
        assertEquals("Tuition - Weekly - $280.00", text(pay, R.id.tv_weekly_title))
        // Rows keep the served order, and only the signed-in parent's row starts checked; a
        // negative balance prints its minus sign before the dollar sign.
        assertEquals(listOf(Triple("Jordan Rivera", "$300.00", true), Triple("Sam Rivera", "-$20.00", false)), balanceRows(pay))
        // calculateStripeCharge grosses 300 up to (0.30 + 300) / 0.971, rounded up to the cent.
        assertEquals("$309.27", text(pay, R.id.tv_total_amount))
        // The fee is the total minus the balance: 309.27 - 300.00 = 9.27.
        assertEquals("$9.27", text(pay, R.id.tv_processing_fee_amount))
        assertEquals(View.VISIBLE, pay.findViewById<View>(R.id.btn_pay).visibility)
        // This ledger has no auto-pay, so set-up is offered and the remove link is hidden; the
        // removal test shows the reverse for the second row.
        assertEquals(View.VISIBLE, pay.findViewById<View>(R.id.btn_setup_autopay).visibility)
        assertEquals(View.GONE, pay.findViewById<View>(R.id.tv_remove_autopay).visibility)

        // A credit is charged as 0, which still carries the fixed part of the fee.
        clickRow(pay, 1)
        // 0 grossed up is 0.30 / 0.971 = 0.3090, rounded up to 0.31, and all of it is fee.
        assertEquals("$0.31", text(pay, R.id.tv_total_amount))
        assertEquals("$0.31", text(pay, R.id.tv_processing_fee_amount))
    }

    /**
     * Pay with the default selection stores one PaymentIntent in the backend; the sheet then comes
     * back unpaid, and the app reports that as a cancelled payment.
     */
    @Test
    fun payingTheBalanceAsksAnIntentForTheChargeAndTheSheetAnswersUnpaid() {
        val pay = openPayment()
        pay.findViewById<View>(R.id.btn_pay).performClick()
        // message reads the tvMsg view of the app's own dialog layout, so the latest dialog must
        // be one of the app's alerts.
        assertEquals("Payment cancelled", message(latestDialog()))
        // single() fails if Pay stored no intent or more than one.
        val intent = intents().single()
        // The intent carries the grossed-up total rather than the 300 balance, and the 0.0 delta
        // requires the exact double.
        assertEquals(309.27, intent["Amount"].asDouble, 0.0)
        assertEquals("led-1", intent["LedgerId"].asString)
        assertEquals("USD", intent["Currency"].asString)
        assertEquals("requires_payment_method", intent["Status"].asString)
    }

    @Test
    fun otherAmountIsChargedWithFeeAndEmptyOrZeroAmountsAreNotSent() {
        val pay = openPayment()
        val other = pay.findViewById<EditText>(R.id.et_other_balance)
        val payButton = pay.findViewById<View>(R.id.btn_pay)
        // isShown is true only when the group and all of its ancestors are visible.
        assertTrue(pay.findViewById<View>(R.id.rg_balance).isShown)
        pay.findViewById<RadioButton>(R.id.rb_other_balance).performClick()
        // Choosing the other amount clears the total until an amount has been typed.
        assertEquals("", text(pay, R.id.tv_total_amount))

        // Without the leading "$" the pay button goes; "$" alone or a "00" amount leaves no charge, and Pay sends nothing.
        other.setText("50")
        assertEquals(View.GONE, payButton.visibility)
        // Each refused text keeps Pay visible but leaves the total empty, and pressing Pay must
        // not store an intent.
        for (refused in listOf("$", "$00")) {
            other.setText(refused)
            assertEquals(View.VISIBLE, payButton.visibility)
            assertEquals("", text(pay, R.id.tv_total_amount))
            payButton.performClick()
        }
        // The condition is already true, so the call only gives waitUntil's own waiting a chance
        // to let a pending request land before the empty list is asserted.
        TestBackend.waitUntil { true }
        assertTrue(intents().isEmpty())

        other.setText("$50")
        // 50 grossed up is (0.30 + 50) / 0.971 = 51.8023, rounded up to 51.81; the fee is 51.81 -
        // 50 = 1.81.
        assertEquals("$51.81", text(pay, R.id.tv_total_amount))
        assertEquals("$1.81", text(pay, R.id.tv_processing_fee_amount))
        payButton.performClick()
        assertEquals("Payment cancelled", message(latestDialog()))
        val intent = intents().single()
        // The stored amount is the grossed-up other amount, and it is still tied to the signed-in
        // parent's ledger.
        assertEquals(51.81, intent["Amount"].asDouble, 0.0)
        assertEquals("led-1", intent["LedgerId"].asString)

        // Going back to the total balance brings its charge and the pay button back.
        pay.findViewById<RadioButton>(R.id.rb_total_balance).performClick()
        // The total of 309.27 comes back without retyping anything.
        assertEquals("$309.27", text(pay, R.id.tv_total_amount))
        assertEquals(View.VISIBLE, payButton.visibility)
    }

    /**
     * Set-up stores an AutoPaySetups record, hands its secret to CheckOutActivity and finishes the
     * payment screen; bank collection then ends without connecting the account.
     */
    @Test
    fun autoPaySetUpOpensCheckOutWithTheKeysAndBankCollectionAnswersCancelled() {
        val pay = openPayment()
        pay.findViewById<View>(R.id.btn_setup_autopay).performClick()
        // started skips other starts, such as the permission request, until the CheckOutActivity
        // intent shows up.
        val next = started(CheckOutActivity::class.java)
        assertTrue(pay.isFinishing)
        // Exactly one set-up record must exist; it holds the ledger and the client secret that
        // checkout has to receive.
        val setUp = backend.state { s -> s.list("AutoPaySetups").single().asJsonObject }
        assertEquals("led-1", setUp["LedgerId"].asString)
        assertEquals("requires_payment_method", setUp["Status"].asString)
        assertEquals("led-1", next.getStringExtra("LedgerId"))
        assertEquals("Jordan Rivera", next.getStringExtra("UserName"))
        assertEquals("pk_test_standin_kinderparents", next.getStringExtra("publishableKey"))
        // The forwarded secret has to match the one the backend stored for this set-up.
        assertEquals(setUp["ClientSecret"].asString, next.getStringExtra("paymentIntentClientSecret"))

        // The bank-account stand-in answers Cancelled; the app's Cancelled branch only logs, so no dialog shows and it stays.
        val checkOut = backend.open(CheckOutActivity::class.java, next)
        TestBackend.waitUntil { true }
        // Only AlertDialogs that are still showing are counted, so null means no result alert
        // appeared.
        assertNull(ShadowDialog.getShownDialogs().lastOrNull { it is AlertDialog && it.isShowing })
        assertFalse(checkOut.isFinishing)
        // Nothing was collected, so the account is not counted as set up.
        backend.state { s -> assertFalse(s.find("Ledgers", "LedgerId", "led-1")["IsSetAutoPayment"].asBoolean) }
    }

    /**
     * Removal deletes auto-pay in the backend and restarts the screen, and the reloaded screen
     * offers set-up for that ledger again.
     */
    @Test
    fun removingAutoPaySendsTheDeleteAndTheReloadedScreenOffersSetUpAgain() {
        val pay = openPayment()
        // According to the served state the second row's ledger has auto-pay, so selecting it
        // swaps set-up for the remove link.
        clickRow(pay, 1)
        assertEquals(View.VISIBLE, pay.findViewById<View>(R.id.tv_remove_autopay).visibility)
        assertEquals(View.GONE, pay.findViewById<View>(R.id.btn_setup_autopay).visibility)

        pay.findViewById<View>(R.id.tv_remove_autopay).performClick()
        // Removal starts a new PaymentActivity instead of refreshing in place, and it finishes the
        // current one.
        val next = started(PaymentActivity::class.java)
        assertTrue(pay.isFinishing)
        // The backend holds one removal for that ledger and has cleared the ledger's flag.
        backend.state { s ->
            assertEquals("led-2", s.list("AutoPayRemovals").single().asJsonObject["LedgerId"].asString)
            assertFalse(s.find("Ledgers", "LedgerId", "led-2")["IsSetAutoPayment"].asBoolean)
        }

        // The new screen loads its balances again, so both rows are awaited before a row is
        // selected.
        val again = backend.open(PaymentActivity::class.java, next)
        TestBackend.waitUntil { balanceRows(again).size == 2 }
        clickRow(again, 1)
        assertEquals(View.GONE, again.findViewById<View>(R.id.tv_remove_autopay).visibility)
        assertEquals(View.VISIBLE, again.findViewById<View>(R.id.btn_setup_autopay).visibility)
    }

    /**
     * Success and failure branches that the payment libraries never reach in these runs are driven
     * by calling the apps' own callbacks.
     */
    @Test
    fun completedResultsAreReachedOnlyByTestCodeThroughTheAppsOwnCallbacks() {
        val pay = openPayment()
        // The sheet's result callback, called by the test with results the stand-in never gives.
        val onResult = PaymentActivity::class.java.getDeclaredMethod("onPaymentSheetResult", PaymentSheetResult::class.java).apply { isAccessible = true }
        // Each alert is closed before the next result is fed, so that latestDialog returns the new
        // alert.
        onResult.invoke(pay, PaymentSheetResult.Failed(IllegalStateException("declined")))
        val failed = latestDialog()
        assertEquals("Payment Failed", message(failed))
        failed.findViewById<View>(R.id.btnCancel).performClick()
        TestBackend.waitUntil { !failed.isShowing }
        onResult.invoke(pay, PaymentSheetResult.Completed)
        assertEquals("Payment completed", message(latestDialog()))
        // Neither callback stores a payment intent; they only report the result.
        assertTrue(intents().isEmpty())

        // Auto-pay: a collected account that needs confirming is confirmed through the payment launcher stand-in,
        // which answers Failed; only a Completed result given by the test says the account is connected.
        pay.findViewById<View>(R.id.btn_setup_autopay).performClick()
        val next = started(CheckOutActivity::class.java)
        val checkOut = backend.open(CheckOutActivity::class.java, next)
        TestBackend.waitUntil { true }
        // field reads the launcher that the activity created, and the launcher's callback field is
        // the function that bank collection reports to.
        val launcher = field(checkOut, "collectBankAccountLauncher") as CollectBankAccountLauncher
        @Suppress("UNCHECKED_CAST")
        val collected = field(launcher, "callback") as (CollectBankAccountResult) -> Unit
        // The anonymous StripeIntent overrides only status; RequiresConfirmation is the status
        // that sends the intent on to confirmation.
        collected(CollectBankAccountResult.Completed(CollectBankAccountResponse(object : StripeIntent {
            override val status = StripeIntent.Status.RequiresConfirmation
        })))
        val notConnected = latestDialog()
        assertEquals("Account connection failed", message(notConnected))
        notConnected.findViewById<View>(R.id.btnCancel).performClick()
        TestBackend.waitUntil { !notConnected.isShowing }
        // A failed confirmation keeps the user on checkout.
        assertFalse(checkOut.isFinishing)

        // Giving Completed straight to onPaymentResult is the only way the success branch runs
        // here.
        CheckOutActivity::class.java.getDeclaredMethod("onPaymentResult", PaymentResult::class.java).apply { isAccessible = true }
            .invoke(checkOut, PaymentResult.Completed)
        val connected = latestDialog()
        assertEquals("Account connected successfully", message(connected))
        connected.findViewById<View>(R.id.btnCancel).performClick()
        // Closing the success alert starts a fresh payment screen and finishes checkout.
        started(PaymentActivity::class.java)
        assertTrue(checkOut.isFinishing)
    }

    @Test
    fun failedRequestsAreToldInADialogWhoseOkHidesTheProgress() {
        val pay = openPayment()
        // Once the API is stopped, every request the app makes fails.
        backend.api.stop()
        pay.findViewById<View>(R.id.btn_pay).performClick()
        // Each failure has to show a non-blank message and, after OK, leave neither the alert nor
        // the progress dialog.
        pressOkOnFailure()
        pay.findViewById<View>(R.id.btn_setup_autopay).performClick()
        pressOkOnFailure()
        // Removing auto-pay tells nothing, but its progress goes and the screen stays.
        clickRow(pay, 1)
        pay.findViewById<View>(R.id.tv_remove_autopay).performClick()
        // A failed removal shows no alert, so the test waits only for the progress dialog to go
        // away.
        TestBackend.waitUntil { !progressShown() }
        assertFalse(pay.isFinishing)

        // The balances cannot load either.
        pay.finish()
        // A fresh PaymentActivity is opened with no intent, and its balance request fails in the
        // same way.
        backend.open(PaymentActivity::class.java, null)
        pressOkOnFailure()
    }

    @Test
    fun withoutTheSignedInParentsRowTheFirstRowIsSelected() {
        // After the home data is stored, the stored parentID is changed to one that no balance row
        // matches.
        val pay = openPayment { TestBackend.prefs().edit().putString("parentID", "par-9").commit() }
        // openPayment does not wait for a checked row, so the fallback check of the first row is
        // awaited here.
        TestBackend.waitUntil { balanceRows(pay).firstOrNull()?.third == true }
        assertEquals(listOf(true, false), balanceRows(pay).map { it.third })
        // The total is the first row's grossed-up charge.
        assertEquals("$309.27", text(pay, R.id.tv_total_amount))
    }

    // ---- helpers ----

    /** Signs in, runs [beforeOpening] and opens Payment from MainActivity's drawer; returns it once the balances are listed. */
    private fun openPayment(beforeOpening: () -> Unit = {}): PaymentActivity {
        // signIn opens MainActivity as the signed-in parent.
        val main = backend.signIn()
        // The start-up sync has stored the home data once the drawer lists the students.
        TestBackend.waitUntil { main.findViewById<RecyclerView>(R.id.rvStudents).adapter?.itemCount == 2 }
        // beforeOpening runs after the start-up data is in place and before the drawer is clicked.
        beforeOpening()
        main.findViewById<View>(R.id.tvPayment).performClick()
        // The drawer only asks for the start; started captures that intent, and backend.open
        // builds the activity from it.
        val pay = backend.open(PaymentActivity::class.java, started(PaymentActivity::class.java))
        // Both the rows and the total are awaited before the screen is returned.
        TestBackend.waitUntil { balanceRows(pay).size == 2 && text(pay, R.id.tv_total_amount).isNotEmpty() }
        return pay
    }

    /** The next activity start for [screen]; other starts (such as the permission request) are passed over. */
    private fun started(screen: Class<*>): android.content.Intent {
        var next: android.content.Intent? = null
        TestBackend.waitUntil {
            val app = shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
            // nextStartedActivity takes each start off the queue, so the starts skipped here are
            // lost to later calls; generateSequence ends at the first null, when the queue is
            // empty.
            generateSequence { app.nextStartedActivity }.firstOrNull { it.component?.className == screen.name }?.let { next = it }
            next != null
        }
        return next!!
    }

    private fun text(activity: android.app.Activity, id: Int): String = activity.findViewById<TextView>(id).text.toString()

    /** (name, balance, checked) of each laid-out balance row. */
    private fun balanceRows(pay: PaymentActivity): List<Triple<String, String, Boolean>> {
        val rv = pay.findViewById<RecyclerView>(R.id.rv_payment)
        val count = rv.adapter?.itemCount ?: return emptyList()
        // Only rows that have a view holder, that is rows that are laid out, are included, so the
        // size can be below itemCount while the list is still being laid out.
        return (0 until count).mapNotNull { rv.findViewHolderForAdapterPosition(it)?.itemView }.map {
            Triple(it.findViewById<TextView>(R.id.tv_user_name).text.toString(), it.findViewById<TextView>(R.id.tv_amount).text.toString(),
                it.findViewById<RadioButton>(R.id.rb_name).isChecked)
        }
    }

    private fun clickRow(pay: PaymentActivity, position: Int) {
        val rv = pay.findViewById<RecyclerView>(R.id.rv_payment)
        // The test waits for the row's holder, clicks the whole item view and then waits until
        // that row's radio button is checked.
        TestBackend.waitUntil { rv.findViewHolderForAdapterPosition(position) != null }
        rv.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        TestBackend.waitUntil { balanceRows(pay).getOrNull(position)?.third == true }
    }

    private fun intents(): List<JsonObject> = backend.state { s ->
        s.list("PaymentIntents").map { it.asJsonObject }
    }

    private fun message(dialog: AlertDialog): String = dialog.findViewById<TextView>(R.id.tvMsg).text.toString()

    /** Whether the progress dialog (a plain Dialog, unlike the alerts) is on show. */
    private fun progressShown(): Boolean = ShadowDialog.getShownDialogs().any { it.javaClass == android.app.Dialog::class.java && it.isShowing }

    /** The failure's dialog tells the stand-in's refused connection; its OK closes it and the progress. */
    private fun pressOkOnFailure() {
        val failed = latestDialog()
        // Only a non-blank message is required, because the text of the connection error is not
        // fixed.
        assertTrue(message(failed).isNotBlank())
        failed.findViewById<View>(R.id.btnCancel).performClick()
        // OK has to close both the alert and the progress dialog.
        TestBackend.waitUntil { !failed.isShowing && !progressShown() }
    }

}
