/*
 * Sends three Stripe-related requests for a ledger: creating a payment intent, setting up
 * automatic payment and removing it. Each method first calls onApiCallStarted on the listener. It
 * then builds a fresh WebServicesHelper, generates headers, adds its parameters and sends the
 * request. Success, error and failure callbacks pass unchanged to the matching listener methods.
 * When the helper calls onTokenUpdated, the method calls itself with the same arguments, so the
 * whole request is rebuilt and sent again. The class keeps no state between calls.
 */
package com.syvobex.kinderparents.repository

import com.syvobex.kinderparents.helper.WebServicesHelper
import com.syvobex.kinderparents.listener.ApiResponseListener
import com.syvobex.kinderparents.listener.OnApiResponseCallBack
import com.syvobex.kinderparents.model.webserviceresponse.WebResponseModel

class CheckoutRepo {
    /**
     * Posts a form body with the amount string as given and the currency fixed to USD. For
     * example, amount "25.00" with ledger "7" sends LedgerId=7, currency=USD and amount=25.00.
     */
    fun getPaymentIntent(
        apiResponseListener: ApiResponseListener,
        amount: String,
        selectedLedgerId: String
    ) {
        apiResponseListener.onApiCallStarted()
        val  apiName=("https://www.parentportal.example/api/stripe/create/paymentintent")
        val webServicesHelper = WebServicesHelper(apiName)
        webServicesHelper.generateHeaders()
        // An empty ledger id leaves the LedgerId field out of the body entirely instead of sending
        // it with an empty value.
        if (selectedLedgerId.isNotEmpty()) {
            webServicesHelper.addBodyPram("LedgerId", selectedLedgerId)
        }
        webServicesHelper.addBodyPram("currency", "USD")
        webServicesHelper.addBodyPram("amount", amount)
        webServicesHelper.postFormBody(object : OnApiResponseCallBack {

            override fun onSuccess(response: WebResponseModel) {
                apiResponseListener.onApiCallSuccess(response)
            }

            override fun onError(response: WebResponseModel) {
                apiResponseListener.onApiCallError(response)
            }

            override fun onFailure(message: String) {
                apiResponseListener.onApiCallFailure(message)
            }

            // A resend goes through the full method again, so the listener receives
            // onApiCallStarted once more before the new request.
            override fun onTokenUpdated() {
                getPaymentIntent(apiResponseListener, amount, selectedLedgerId)
            }
        })
    }

    /**
     * The ledger id goes in the query string, not in the form body, and no body parameters are
     * added before the POST. An empty id gives a URL ending in "LedgerId=".
     */
    fun setUpAutoPayForStrip(
        apiResponseListener: ApiResponseListener,
        selectedLedgerId: String
    ) {
        apiResponseListener.onApiCallStarted()
        val  apiName=("https://www.parentportal.example/api/stripe/setup/autopayment?LedgerId=" + selectedLedgerId)
        val webServicesHelper = WebServicesHelper(apiName)
        webServicesHelper.generateHeaders()
        webServicesHelper.postFormBody(object : OnApiResponseCallBack {

            override fun onSuccess(response: WebResponseModel) {
                apiResponseListener.onApiCallSuccess(response)
            }

            override fun onError(response: WebResponseModel) {
                apiResponseListener.onApiCallError(response)
            }

            override fun onFailure(message: String) {
                apiResponseListener.onApiCallFailure(message)
            }

            override fun onTokenUpdated() {
               setUpAutoPayForStrip(apiResponseListener, selectedLedgerId)
            }
        })

    }

    /**
     * Uses the same query-string form of the ledger id as the setup call, but sends it with delete
     * instead of a form POST.
     */
    fun getRemoveAutoPayment(
        apiResponseListener: ApiResponseListener,
        selectedLedgerId: String
    ) {
        apiResponseListener.onApiCallStarted()
        val  apiName=("https://www.parentportal.example/api/stripe/remove/autopayment?LedgerId=" + selectedLedgerId)
        val webServicesHelper = WebServicesHelper(apiName)
        webServicesHelper.generateHeaders()


        webServicesHelper.delete(object : OnApiResponseCallBack {

            override fun onSuccess(response: WebResponseModel) {
                apiResponseListener.onApiCallSuccess(response)
            }

            override fun onError(response: WebResponseModel) {
                apiResponseListener.onApiCallError(response)
            }

            override fun onFailure(message: String) {
                apiResponseListener.onApiCallFailure(message)
            }

            override fun onTokenUpdated() {
                getRemoveAutoPayment(apiResponseListener, selectedLedgerId)
            }
        })
    }
}
