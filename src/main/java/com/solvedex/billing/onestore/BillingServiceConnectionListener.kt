/*
 * Bridges the store client's connection callbacks to a coroutine. A finished setup resumes the
 * waiting continuation with its result. A disconnect launches a fresh connection attempt in the
 * client's external scope, using the same activity.
 */
package com.solvedex.billing.onestore

import android.app.Activity
import com.solvedex.core.util.Logger
import com.gaa.sdk.iap.IapResult
import com.gaa.sdk.iap.PurchaseClientStateListener
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlinx.coroutines.launch

class BillingServiceConnectionListener(
    private val client: OnestoreBillingClient,
    private val activity: Activity,
    private val continuation: Continuation<IapResult>
) : PurchaseClientStateListener {

    override fun onServiceDisconnected() {
        Logger.d("onServiceDisconnected")
        // 연결이 끊기면 다시 연결을 시도한다
        client.externalScope.launch {
             client.startConnectBillingClient(activity)
        }
    }

    override fun onSetupFinished(iapResult: IapResult) {
        Logger.d("onSetupFinished ${iapResult.responseCode} ${iapResult.message}")
        // A Continuation can be resumed only once, so a listener instance serves a single setup
        // result.
        continuation.resume(iapResult)
    }
}
