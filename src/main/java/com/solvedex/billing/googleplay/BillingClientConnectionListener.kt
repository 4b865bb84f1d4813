package com.solvedex.billing.googleplay

import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.solvedex.core.util.Logger
import kotlinx.coroutines.launch
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * A [BillingClientStateListener] that resumes a coroutine continuation with the [BillingResult] of the setup.
 *
 * @param billingClient An instance of [GooglePlayBillingClient] used for billing operations.
 * @param continuation The Kotlin coroutine [Continuation] that will be resumed with the [BillingResult]
 *                     once the billing client setup is finished.
 */
class BillingClientConnectionListener(
    private val billingClient: GooglePlayBillingClient,
    private val continuation: Continuation<BillingResult>,
) : BillingClientStateListener {

    /**
     * Called when the setup process is complete or fails.
     *
     * Resumes the coroutine continuation with the [billingResult], which contains the result of the setup.
     *
     * @param billingResult The result of the billing client setup, containing a response code and debug message.
     */
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        // The continuation is resumed on every outcome, failures included, so the caller must
        // inspect the response code itself.
        Logger.d("onBillingSetupFinished ${billingResult.responseCode} ${billingResult.debugMessage}")
        // A continuation may be resumed only once; a second setup callback on this same listener
        // would throw IllegalStateException.
        continuation.resume(billingResult)
    }

    /**
     * Called when the billing service is disconnected.
     *
     * Attempts to reconnect by launching a coroutine in the external scope.
     */
    override fun onBillingServiceDisconnected() {
        Logger.d("onBillingServiceDisconnected")
        // The reconnect runs in the client's external scope rather than a caller's, so it outlives
        // any single suspended request and stops only when that scope is cancelled.
        billingClient.externalScope.launch {
            // Each disconnect launches one new connection attempt, with no delay or retry limit
            // applied here.
            billingClient.startConnectBillingClient()
        }
    }
}
