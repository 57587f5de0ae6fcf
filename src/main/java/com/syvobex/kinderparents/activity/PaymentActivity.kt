/*
 * Lets a parent pay a balance on one of the family's ledgers and set up or remove automatic
 * payment for it. At start the home data fills the tuition header and triggers the balance list
 * request. Picking a row stores the selected ledger id, name and balance and fills the fee and
 * charged totals. The radio group then switches between that balance, a labelled balance and an
 * amount typed by hand. The pay button reads the charged total back from its label, asks the
 * checkout view model for a payment intent and shows the Stripe payment sheet, whose outcome is
 * reported in a dialog; autopay setup instead fetches keys for the ledger and hands them to
 * CheckOutActivity. Pay and autopay setup refuse to start while selectedLedgerId is empty, so a
 * row must be chosen first.
 */
package com.syvobex.kinderparents.activity

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.syvobex.kinderparents.R
import com.syvobex.kinderparents.adapter.NewPaymentListAdapter
import com.syvobex.kinderparents.adapter.ParentBalanceInfoAdapter
import com.syvobex.kinderparents.extension.hideCustomProgressDialog
import com.syvobex.kinderparents.extension.hideKeyboard
import com.syvobex.kinderparents.extension.showCustomProgressDialog
import com.syvobex.kinderparents.helper.DialogBuilder
import com.syvobex.kinderparents.helper.PrefsHelper
import com.syvobex.kinderparents.listener.DialogBntClickListener
import com.syvobex.kinderparents.model.Payment.ParentBalanceInfo
import com.syvobex.kinderparents.model.Payment.PaymentModel
import com.syvobex.kinderparents.model.home.BalanceInformation
import com.syvobex.kinderparents.model.home.FamilyWiseDetail
import com.syvobex.kinderparents.model.home.Parent
import com.syvobex.kinderparents.model.home.Profile
import com.syvobex.kinderparents.model.stripe.Data
import com.syvobex.kinderparents.viewmodel.CheckOutViewModel
import com.syvobex.kinderparents.viewmodel.PaymentApisviewModel
import com.stripe.android.PaymentConfiguration
import com.stripe.android.payments.bankaccount.CollectBankAccountLauncher
import com.stripe.android.paymentsheet.PaymentSheet
import com.stripe.android.paymentsheet.PaymentSheetResult
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.NumberFormat
import java.util.Locale

class PaymentActivity : AppCompatActivity() {
    /**
     * Total due taken from the home data and shown in the tuition header; it stays 0.0 until an
     * emission carries balance information.
     */
    private var totalDueAmount: Double = 0.0
    private var totaldueAmountValue: Double = 0.0
    lateinit var paymentApisviewModel: PaymentApisviewModel
    lateinit var checkOutViewModel: CheckOutViewModel
    /**
     * Customer settings passed to the payment sheet. They are set only when a payment intent
     * answer has both a non-empty customer id and an ephemeral key secret; otherwise the value
     * from an earlier answer, or null, is used.
     */
    var customerConfig: PaymentSheet.CustomerConfiguration? = null
    lateinit var paymentRecyclerView: RecyclerView
    lateinit var payBtn: Button
    lateinit var btnSetUpAutoPay: Button
    lateinit var tvRemoveAutoPaySetUp: TextView
    private var collectBankAccountLauncher: CollectBankAccountLauncher? = null
    /**
     * Gets a client secret and publishable key for the selected ledger and opens CheckOutActivity
     * with them, closing this screen. A failed answer shows the first server message instead.
     */
    private fun fetchClientSecretEphemeralKeyPublishableKey() {
        showCustomProgressDialog()
        // Without a ledger the progress dialog stays up until the error dialog's OK button hides
        // it; the request hides it when its answer arrives.
        if (selectedLedgerId.isEmpty()) {
            showCustomErrorAlertDialog(getString(R.string.dialog_title_info), "Legder Id for the selected user is not available,\n Please contact the Administrator", R.color.title_blue, R.color.title_orange)
        } else {
            checkOutViewModel.getClientSecretEphemeralKeyPublishableKey(selectedLedgerId).observe(this) {
                it.apply {
                    if (success == true) {
                        // The answer's data field is a JSON string decoded into the Stripe Data
                        // model, and its client secret is stored before the checkout screen
                        // starts.
                        val data = Gson().fromJson<Data>(data, Data::class.java)
                        this@PaymentActivity.paymentIntentClientSecret = data.clientSecret
                        try {
                            publishableKey = data.publishableKey
                            // Stores the key as the Stripe SDK's default configuration for this
                            // process before the checkout screen is opened.
                            PaymentConfiguration.init(this@PaymentActivity, publishableKey)
                            //Launch the CheckOutActivity with the returned data
                            val intent = Intent(this@PaymentActivity, CheckOutActivity::class.java)
                            intent.putExtra("LedgerId", selectedLedgerId)
                            // A non-empty selectedLedgerId is only set together with this name in
                            // onPaymentAmountAndUserName, so the lateinit is initialized whenever
                            // this line is reached.
                            intent.putExtra("UserName", autoPayUserName)
                            intent.putExtra("publishableKey", publishableKey)
                            intent.putExtra("paymentIntentClientSecret", paymentIntentClientSecret)
                            startActivity(intent)
                            // Finishing here removes this screen from the back stack, so leaving
                            // checkout does not return to it.
                            finish()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    } else if (!errors.isNullOrEmpty()) {
                        val errorsItem = errors?.elementAt(0)
                        // The default text is kept unless the first error's first collection entry
                        // has a userMessage; a null at any step of that chain leaves the default
                        // in place.
                        var message =
                            "There seems to be some problem with the payment, \n Please contact with your Administrator"
                        errorsItem?.let {
                            it.errorCollection?.let {
                                it[0]?.let {
                                    it.userMessage?.let {
                                        message = it
                                    }
                                }
                            }
                        }
                        showCustomErrorAlertDialog(
                            getString(R.string.dialog_title_info),
                            message,
                            R.color.title_blue,
                            R.color.title_orange
                        )
                    }

                }
                // Runs for every answer, success or failure, so the progress dialog shown at the
                // start never outlives the request.
                hideCustomProgressDialog()
            }
        }
    }

    /**
     * Requests a payment intent for totalAmount, a plain number string such as "103.3", on the
     * selected ledger, then presents the payment sheet. The progress dialog is shown by the caller
     * and is hidden either just before the sheet appears or by the error dialog's OK button.
     */
    private fun fetchPaymentIntent(totalAmount: String) {
        try {
            if (selectedLedgerId.isEmpty()) {
                showCustomErrorAlertDialog(getString(R.string.dialog_title_info), "Legder Id for the selected user is not available,\n Please contact the Administrator", R.color.title_blue, R.color.title_orange)
            } else {
                checkOutViewModel.getPaymentIntent(totalAmount, selectedLedgerId)
                    .observe(this) { web ->
                        web.apply {
                            if (success == true) {
                                val data = Gson().fromJson<Data>(data, Data::class.java)
                                this@PaymentActivity.paymentIntentClientSecret =
                                    data.clientSecret
                                try {
                                    data.customerId?.apply {
                                        // A customer is attached only when both the id and the
                                        // ephemeral key secret are non-empty; the sheet can also
                                        // run without one.
                                        if (isNotEmpty() && !data.ephemeralKeySecret.isNullOrEmpty()) {
                                            customerConfig =
                                                PaymentSheet.CustomerConfiguration(
                                                    id = data.customerId,
                                                    ephemeralKeySecret = data.ephemeralKeySecret
                                                )
                                        }
                                    }
                                    // Configured again from each answer, so the sheet uses the key
                                    // the server returned for this request.
                                    PaymentConfiguration.init(this@PaymentActivity, data.publishableKey)
                                    // Hidden before presenting because the result dialogs shown
                                    // later only dismiss themselves.
                                    hideCustomProgressDialog()
                                    presentPaymentSheet(customerConfig)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            } else if (!errors.isNullOrEmpty()) {
                                val errorsItem = errors?.elementAt(0)
                                var message =
                                    "There seems to be some problem with the payment, \n Please contact with your Administrator"
                                errorsItem?.let {
                                    it.errorCollection?.let {
                                        it[0]?.let {
                                            it.userMessage?.let {
                                                message = it
                                            }
                                        }
                                    }
                                }
                                showCustomErrorAlertDialog(
                                    getString(R.string.dialog_title_info),
                                    message,
                                    R.color.title_blue,
                                    R.color.title_orange
                                )
                            }
                        }
                    }
            }
        } catch (e: Exception) {
            // Any exception thrown while starting the request is only logged; no dialog is shown
            // for it.
            Log.e("TAG", "fetchPaymentIntent: " + e)
        }
    }

    lateinit var etOtherBalance: EditText

    lateinit var tvProcessingFee: TextView
    lateinit var tvTotalAmountCharged: TextView
    private var paymentModels: PaymentModel? = null

    lateinit var radioBtnTotalAmount: RadioButton
    private var parentBalanceInfoAdapter: ParentBalanceInfoAdapter? = null
    lateinit var radioGroupTotalBalance: RadioGroup
    private var profiledata: Profile? = null
    private var parentdata: Parent? = null
    lateinit var weeklyTitle: TextView
    lateinit var autoPayUserName:String

    /**
     * Binds views, view models and listeners, and is called once from onCreate. The progress
     * dialog shown here is hidden when a non-null balance list answer arrives.
     */
    private fun init() {
        showCustomProgressDialog()
        var headerWeeklyValue = ""
        var balInfo: BalanceInformation? = null
        radioBtnTotalAmount = findViewById(R.id.rb_total_balance)
        paymentRecyclerView = findViewById(R.id.rv_payment)
        radioGroupTotalBalance = findViewById(R.id.rg_balance)
        etOtherBalance = findViewById(R.id.et_other_balance)
        weeklyTitle = findViewById(R.id.tv_weekly_title)
        tvProcessingFee = findViewById(R.id.tv_processing_fee_amount)
        tvTotalAmountCharged = findViewById(R.id.tv_total_amount)
        //newLayout viewModel
        checkOutViewModel = ViewModelProvider(this).get(CheckOutViewModel::class.java)
        paymentApisviewModel = ViewModelProvider(this).get(PaymentApisviewModel::class.java)
        // A refused or failed balance request is told in a dialog whose OK hides the progress.
        paymentApisviewModel.getDialog().observe(this) {
            // Clearing the flag keeps the same dialog event from being shown again if the LiveData
            // redelivers it, for example to a new observer.
            if (it.show) {
                it.show = false
                showCustomErrorAlertDialog(getString(R.string.dialog_title_info), it.msg, it.titleColor, it.btnColor)
            }
        }
        MainActivity.homeViewModel.getHomeData().observe(this) {
            if(it?.balanceInformation != null) {
                // The non-null assertion throws if an emission has balance information but no
                // total due.
                totalDueAmount = it.totalDueAmount!!
                balanceInformation =
                    mGson.fromJson(it.balanceInformation, BalanceInformation::class.java)
                balInfo = balanceInformation!!
            }

            // With a weekly billing cycle and a total of 250.0 the header reads "Tuition - weekly
            // - $250.00"; the cycle comes from the last parsed balance information.
            headerWeeklyValue = "Tuition - ${balInfo?.billingCycle} - ${NumberFormat.getCurrencyInstance(
                Locale("en", "US")).format(totalDueAmount)}"
            weeklyTitle.text = headerWeeklyValue

            // Every home data emission issues a new balance list request.
            initPaymentList()
        }
        payBtn = findViewById(R.id.btn_pay)
        btnSetUpAutoPay = findViewById(R.id.btn_setup_autopay)
        tvRemoveAutoPaySetUp = findViewById(R.id.tv_remove_autopay)
        tvRemoveAutoPaySetUp.setOnClickListener {
            removeAutoPaySetUp()
        }

        btnSetUpAutoPay.setOnClickListener {
            setUpAutoPayFromStripe()
        }
        payBtn.setOnClickListener {
            try {
                showCustomProgressDialog()
                // The charged label is empty when no amount has been chosen, and then nothing is
                // sent and the progress dialog is hidden again.
                if (tvTotalAmountCharged.text.isNotEmpty()) {
                    val amt = removeDollarSign(tvTotalAmountCharged.text.toString())
                    // A US number parse accepts grouping commas, so "$1,234.50" becomes 1234.5. An
                    // integral value comes back as a Long, so "$100.00" is sent as "100".
                    val parsedTotal: Number? = NumberFormat.getNumberInstance(Locale.US).parse(amt)
                    fetchPaymentIntent(parsedTotal?.toString() ?: "")
                } else {
                    hideCustomProgressDialog()
                }
            } catch (e: Exception) {
                hideCustomProgressDialog()
                e.printStackTrace()
            }
        }


        // Choosing the other-balance button moves input to the amount field. Any other button
        // fills the totals from its label or from the selected row's balance and locks the field.
        radioGroupTotalBalance.setOnCheckedChangeListener { group, checkedId ->
            try {

                val radioButton: RadioButton = findViewById(checkedId)

                if (R.id.rb_other_balance == checkedId) {
                    getOtherBalance()
                    tvTotalAmountCharged.text = ""
                    tvProcessingFee.text = ""
                    etOtherBalance.isFocusableInTouchMode = true
                    etOtherBalance.requestFocus()
                    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).toggleSoftInputFromWindow(
                        currentFocus?.applicationWindowToken, InputMethodManager.SHOW_FORCED, 0
                    )
                    // The watcher keeps the totals in step with what is typed. Only text starting
                    // with "$" keeps the pay button visible.
                    etOtherBalance.addTextChangedListener(
                        object : TextWatcher {
                            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                                if (s.toString().isEmpty()) {
                                    etOtherBalance.setTextColor(Color.BLACK)
                                    payBtn.visibility = View.VISIBLE
                                }
                            }

                            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                                if (s.toString().startsWith("$")) {
                                    etOtherBalance.setTextColor(Color.BLACK)
                                    payBtn.visibility = View.VISIBLE
                                } else {
                                    // Text without a leading "$" is grayed out and cannot be paid.
                                    etOtherBalance.setTextColor(Color.GRAY)
                                    payBtn.visibility = View.GONE
                                }
                            }

                            override fun afterTextChanged(s: Editable) {

                                val otherAmount = s.toString().removePrefix("$").replace(",", "").toFloatOrNull()
                                // The totals are cleared while the input is incomplete or not a
                                // number: a trailing ".", a leading "00", nothing after the "$",
                                // or text that fails to parse.
                                if (s.toString().endsWith(".") || s.toString().removePrefix("$").startsWith("00") || s.toString().removePrefix("$").isEmpty() || otherAmount == null) {
                                    tvTotalAmountCharged.text = ""
                                    tvProcessingFee.text = ""
                                } else {
                                    // Typing "$50" gives 50.30 / 0.971 = 51.8023 and a fee of
                                    // 1.8023; rounding up shows $51.81 charged and $1.81 fee.
                                    val amount = get2DecimalPoints(calculateStripeCharge(otherAmount))
                                    tvTotalAmountCharged.text = NumberFormat.getCurrencyInstance(Locale("en", "US")).format(amount.first.toDouble())
                                    tvProcessingFee.text = NumberFormat.getCurrencyInstance(Locale("en", "US")).format(amount.second.toDouble())
                                }

                            }
                        }
                    )

                    // Returning false leaves the editor action to the field's default handling.
                    etOtherBalance.setOnEditorActionListener { _, _, _ ->
                        false
                    }
                    // The watcher is already attached, so the reformatted text set here runs
                    // through it and refills the totals that were cleared above. For example,
                    // "$50" becomes "50" and then "$50.00".
                    if (etOtherBalance.text.toString().isNotEmpty()) {
                        val amount = removeDollarSign(etOtherBalance.text.toString())

                        val formattedAmount = NumberFormat.getCurrencyInstance(Locale("en", "US")).format(amount.toDouble())
                        etOtherBalance.setText(formattedAmount)
                    }

            } else {
                etOtherBalance.setText("")
                hideKeyboard()
                val checkedButton: RadioButton = findViewById(checkedId)

                // A label with an amount on a second line gives the totals; otherwise (the
                // "Total balance" label) the selected row's balance does.
                val removecurrency = if (checkedButton.text.toString().contains("\n")) getTotalBalance(checkedButton.text.toString()) else selectedBalance
                // For a label "Balance\n$1,200.00" the amount is "$1,200.00"; after the "$" and
                // the commas are removed, 1200 is grossed up for the totals.
                if (removecurrency.isNotEmpty()) {
                    val removeCurrencySymbol = removeDollarSign(removecurrency)
                    val formatedValue = get2DecimalPoints(calculateStripeCharge(removeCurrencySymbol.replace(",", "").toFloat()))
                    tvTotalAmountCharged.text = NumberFormat.getCurrencyInstance(Locale("en", "US")).format(formatedValue.first.toDouble())
                    tvProcessingFee.text = NumberFormat.getCurrencyInstance(Locale("en", "US")).format(formatedValue.second.toDouble())
                    // While a listed balance is chosen, the amount field cannot take focus, so
                    // typed input only applies to the other-balance option.
                    etOtherBalance.isFocusable = false
                    etOtherBalance.isFocusableInTouchMode = false
                    payBtn.visibility = View.VISIBLE
                }
            }

            } catch (e: Exception) { e.printStackTrace() }
        }

    }

    /**
     * Asks the server to remove autopay for the selected ledger, showing progress until the answer
     * arrives.
     */
    private fun removeAutoPaySetUp() {
        showCustomProgressDialog()
        checkOutViewModel.removeAutoPayPaymentIntent(selectedLedgerId).observe(this){
            it.apply {
                if (success == true){
                    btnSetUpAutoPay.visibility = View.GONE
                    tvRemoveAutoPaySetUp.visibility = View.VISIBLE
                    hideCustomProgressDialog()
                    // On success the screen is restarted with its original intent. The visibility
                    // changes above only last until then. On failure nothing changes but the
                    // progress dialog is hidden.
                    finish()
                    startActivity(intent)
                } else hideCustomProgressDialog()
            }
        }
    }
   lateinit var profileId:String
    //NewPaymentListAdapter
    lateinit var newPaymentAdapter: NewPaymentListAdapter
    /**
     * Set to true on any row selection and not reset in this class.
     */
    var isUserSelectedInList = false
    val mGson = Gson()
    private var balanceInformation: BalanceInformation? = null
    private var allFamilyDetails: ArrayList<FamilyWiseDetail>? = null
    /**
     * Rows from balance list answers; the adapter's reported position indexes into this list.
     * Entries are only ever added.
     */
    private val currentUser = arrayListOf<ParentBalanceInfo>()
    var currentUserName=""
    private val otherUserForPayment = arrayListOf<ParentBalanceInfo>()
    /**
     * Ledger of the selected row. It stays empty until a row is chosen, and pay and autopay setup
     * check it before any request.
     */
    var selectedLedgerId:String = ""
    /**
     * Balance of the selected row without its "$" sign; a negative balance is stored as "0".
     */
    private var selectedBalance = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment)

        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setTitle(R.string.str_make_payment)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        init()
        // Created in onCreate so the sheet can register its result callback while the activity is
        // being created, which the library requires.
        paymentSheet = PaymentSheet(this, ::onPaymentSheetResult)
    }
    private var isGoBack = false

    /**
     * Autopay setup needs a selected ledger; the fetch it calls also checks this, so an empty id
     * is refused here first.
     */
    private fun setUpAutoPayFromStripe() {
        if (selectedLedgerId.isEmpty()){
            showCustomErrorAlertDialog(getString(R.string.dialog_title_info),"Legder Id for the selected user is not available,\n Please contact the Administrator",R.color.title_blue,R.color.title_orange)
        } else {
            fetchClientSecretEphemeralKeyPublishableKey()
        }
    }

    private fun appendDollarSign() {
        // Check if the EditText is not empty
        if (etOtherBalance.text.isNotEmpty()) {
            // Only append the dollar sign if it's not already there
            if (!etOtherBalance.text.contains("$")) {
                etOtherBalance.setText("$" + etOtherBalance.text)
            }
        }
    }

//Stripe
    lateinit var paymentIntentClientSecret: String
    lateinit var publishableKey:String
    lateinit var paymentSheet: PaymentSheet
    private fun presentPaymentSheet(customerConfig: PaymentSheet.CustomerConfiguration?) {
        // The client secret must already be set by the payment intent answer. Delayed payment
        // methods, whose outcome is not known at once, are offered as well.
        paymentSheet.presentWithPaymentIntent(
            paymentIntentClientSecret, PaymentSheet.Configuration(
                "KinderLink",
                customerConfig,
                allowsDelayedPaymentMethods = true
            )
        )
    }

    /**
     * Called by the payment sheet with its outcome; each case only informs the user with a dialog
     * and writes a line to standard output.
     */
    private fun onPaymentSheetResult(
        paymentSheetResult: PaymentSheetResult
    ) {
        when (paymentSheetResult) {
            is PaymentSheetResult.Canceled -> {
                showOkAlertDialog(getString(R.string.dialog_title_info), "Payment cancelled", R.color.title_blue, R.color.title_orange)
                print("Canceled")
            }
            is PaymentSheetResult.Failed -> {
                showOkAlertDialog(getString(R.string.dialog_title_info), "Payment Failed", R.color.title_blue, R.color.title_orange)
                print("Error: ${paymentSheetResult.error}")
            }
            is PaymentSheetResult.Completed -> {
                showOkAlertDialog(getString(R.string.dialog_title_info), "Payment completed", R.color.title_blue, R.color.title_orange)
                print("Completed")
            }
        }
    }

    /**
     * A non-cancellable OK dialog whose button only dismisses it; it leaves the progress dialog
     * alone.
     */
    private fun showOkAlertDialog(title: String, message: String, titleColor: Int, positiveButtonColor: Int) {
        DialogBuilder(this).setTitle(title = title).setMessage(message = message)
            .setCustomPositiveBtn(R.string.btn_ok, object : DialogBntClickListener {
                override fun onSubmitClicked(type: String, dialog: AlertDialog) {
                    dialog.dismiss()
                }
            }).setTitleColor(titleColor).setPosBtnColor(positiveButtonColor)
            .setCancellable(false).createCustomOkAlert().show()
    }

    private fun showCustomErrorAlertDialog(
        title: String,
        message: String,
        titleColor: Int,
        positiveButtonColor: Int
    ) {
        // Non-cancellable, so the OK button is the only way out. That button also hides the
        // progress dialog left up by the failed step.
        DialogBuilder(this@PaymentActivity).setTitle(title = title).setMessage(message = message).setCustomPositiveBtn(
            R.string.btn_ok,
            object : DialogBntClickListener {
                override fun onSubmitClicked(type: String, dialog: AlertDialog) {
                        dialog.dismiss()
                    hideCustomProgressDialog()
                    // This exact message also restarts the screen with the intent that opened it.
                    if (message == "Account connected successfully"){
                        finish()
                        startActivity(intent)
                    }
                }
            }).setTitleColor(titleColor).setPosBtnColor(positiveButtonColor)
            .setCancellable(false).createCustomOkAlert().show()
    }

    private fun getTotalBalance(it: String): String {
        // Returns the trimmed text after the first line break, or the whole text when there is
        // none; "Balance\n $80.00" gives "$80.00".
        return it.substringAfter("\n", it).trim()
    }

    private fun getOtherBalance() {
        try {
            // The isInitialized check lets this run safely before init has bound the field. Blank
            // input leaves the totals unchanged.
            if (this::etOtherBalance.isInitialized && etOtherBalance.text.toString().isNotBlank()) {
                val amount = etOtherBalance.text.toString()

                // Uses the same gross-up as the other paths. Text with commas fails to parse and
                // ends in the catch without changing the totals.
                val totalAndFee = get2DecimalPoints(calculateStripeCharge(removeDollarSign(etOtherBalance.text.toString()).toFloat()))
                tvTotalAmountCharged.text = NumberFormat.getCurrencyInstance(Locale("en", "US")).format(totalAndFee.first.toDouble())
                tvProcessingFee.text = NumberFormat.getCurrencyInstance(Locale("en", "US")).format(totalAndFee.second.toDouble())
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun removeDollarSign(it: String): String {
        // Any "-" turns the value into "0", so a negative balance is never charged. Otherwise,
        // when a "$" is present the first character is dropped, so "$1,234.50" gives "1,234.50".
        var currencyFreeValue = it

        if (it.isNotBlank() && it.contains("-")) {
            currencyFreeValue =  "0"
        } else {
            if (it.isNotBlank() && it.contains("$"))
                currencyFreeValue = it.substring(1, it.length)
        }

        return currencyFreeValue
    }

    /**
     * Observes the parent balance list and builds the adapter from it. A null answer leaves the
     * progress dialog showing.
     */
    private fun initPaymentList() {

        paymentApisviewModel.getParentNameAndBalance().observe(this) {

            if (it != null) {
                it.apply {
                    if (success == true) {
                        Log.d("TAG", "initpay: "+it)
                        val data =
                            Gson().fromJson<com.syvobex.kinderparents.model.Payment.Data>(
                                data,
                                com.syvobex.kinderparents.model.Payment.Data::class.java
                            )
                        // The row whose parentId matches the stored parent id provides the name
                        // handed to the adapter; with no match the name stays empty.
                        val storedParentId = PrefsHelper.getValue("parentID", "")
                        Log.d("TAG", "init: PGSON::  "+storedParentId)
                        data.parentBalanceInfo.forEach {
                            if (storedParentId != null) {
                                if (storedParentId==it.parentId)
                                {
                                    currentUserName=it.parentName
                                }
                            }
                            currentUser.add(it)
                        }

                        newPaymentAdapter =
                            NewPaymentListAdapter(this@PaymentActivity, currentUser, currentUserName)

                        paymentRecyclerView.layoutManager =
                            LinearLayoutManager(this@PaymentActivity)
                        paymentRecyclerView.adapter = newPaymentAdapter


                        // Runs on every global layout. One new view holder is measured per item,
                        // and the list height is set to their sum so the whole list shows at once.
                        paymentRecyclerView.viewTreeObserver.addOnGlobalLayoutListener(
                            ViewTreeObserver.OnGlobalLayoutListener {

                                // Measure every item to size the list to its content
                                val heights: ArrayList<Int> = ArrayList()
                                for (i in 0 until newPaymentAdapter.itemCount) {

                                    val myViewHolder: RecyclerView.ViewHolder =
                                        newPaymentAdapter.createViewHolder(paymentRecyclerView, 0)
                                    val widthSpec: Int = View.MeasureSpec.makeMeasureSpec(
                                        paymentRecyclerView.getMeasuredWidth(),
                                        View.MeasureSpec.EXACTLY
                                    )
                                    val heightSpec: Int = View.MeasureSpec.makeMeasureSpec(
                                        paymentRecyclerView.getMeasuredHeight(),
                                        View.MeasureSpec.AT_MOST
                                    )
                                    myViewHolder.itemView.measure(widthSpec, heightSpec)
                                    heights.add(myViewHolder.itemView.measuredHeight)
                                }
                                val adaptertotalHeight: Int = heights.sum()

                                // The new height applies at the next layout pass.
                                paymentRecyclerView.layoutParams?.height = adaptertotalHeight
                            }
                        )
                        newPaymentAdapter.setOnPaymentSelected(object : NewPaymentListAdapter.IOnPaymentUserSelected{
                            override fun onPaymentAmountAndUserName(
                                position: Int,
                                ledgerId: String,
                                isAutoPayment: Boolean) {
                                // The ledger id and name picked here feed the pay and autopay
                                // actions. The adapter always reports a selected row, so they are
                                // not cleared here.
                                val item = currentUser[position]
                                selectedLedgerId = ledgerId
                                autoPayUserName = item.parentName
                                btnSetUpAutoPay.visibility = View.VISIBLE
                                tvRemoveAutoPaySetUp.visibility = View.GONE
                                isUserSelectedInList = true
                                // A balance of "-25.00" becomes "0", and the totals then show 0.30
                                // / 0.971 = 0.30896, rounded up to $0.31 charged and $0.31 fee.
                                val totalAmount = if (item.balance.toString().startsWith("-")){
                                    "0"
                                } else {
                                    item.balance.toString()
                                }
                                val totalWithoutSign = removeDollarSign(totalAmount)
                                selectedBalance = totalWithoutSign
                                val formattedValue = get2DecimalPoints(calculateStripeCharge(totalWithoutSign.toFloat()))
                                // The row shows the raw balance. The gross-up with fee is the
                                // charged total that the pay button sends. The balance / other
                                // amount choice stays on screen: this adapter reports only
                                // selections, so the selected row's ledger is also the one another
                                // amount is paid to.
                                tvProcessingFee.text = NumberFormat.getCurrencyInstance(Locale("en", "US")).format(formattedValue.second.toDouble())
                                tvTotalAmountCharged.text = NumberFormat.getCurrencyInstance(Locale("en", "US")).format(formattedValue.first.toDouble())
                                payBtn.visibility = View.VISIBLE
                                // For a ledger that already has autopay, the setup button is
                                // swapped for the remove link.
                                if (isAutoPayment){
                                    btnSetUpAutoPay.visibility = View.GONE
                                    tvRemoveAutoPaySetUp.visibility = View.VISIBLE
                                }
                            }
                        })
                    }
                    hideCustomProgressDialog()
                }
            }

        }
    }

    private fun get2DecimalPoints(numbertoFormat: Pair<Double, Double>): Pair<String, String> {
        val formatter = DecimalFormat("#.##", DecimalFormatSymbols(Locale.US))
        formatter.roundingMode = RoundingMode.UP

        // Format both the first and second values of the pair
        val formattedFirst = formatter.format(numbertoFormat.first)  // Format the first value
        val formattedSecond = formatter.format(numbertoFormat.second)  // Format the second value

        return Pair(formattedFirst, formattedSecond)
    }

    /**
     * Grosses up the amount so that the total minus the fee equals the amount. For 100 the total
     * is 100.30 / 0.971 = 103.2956 and the fee is 3.2956, both shown after rounding as $103.30 and
     * $3.30.
     */
    fun calculateStripeCharge(amount: Float):Pair<Double,Double> {
        val totalAmountByProcessingFees = (0.30f + amount)/0.971
        val processingFee = totalAmountByProcessingFees - amount
       return Pair(totalAmountByProcessingFees,processingFee)
    }


    /**
     * Sends the toolbar's up arrow through back handling and reports it as handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
