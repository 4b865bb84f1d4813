// Stand-in for the ONE store IAP SDK (com.gaa.sdk.iap), which is not served: only what the billing client calls.
package com.gaa.sdk.iap

import android.app.Activity
import android.content.Context

/**
 * An in-memory ONE store: it sells nothing and nobody pays unless a caller puts products in
 * [catalogue] or owned purchases in [purchases]. Its purchase flow always ends unpaid (user cancel).
 */
class PurchaseClient private constructor(private val listener: PurchasesUpdatedListener?) {
    var isReady = false
        private set

    fun startConnection(listener: PurchaseClientStateListener) {
        isReady = true
        listener.onSetupFinished(IapResult())
    }

    fun endConnection() {
        isReady = false
    }

    fun queryProductDetailsAsync(params: ProductDetailsParams, listener: ProductDetailsListener) =
        listener.onProductDetailsResponse(result(), if (isReady) catalogue.filter { it.productId in params.productIds } else emptyList())

    fun queryPurchasesAsync(productType: String, listener: QueryPurchasesListener) =
        listener.onPurchasesResponse(result(), if (isReady) purchases.toList() else emptyList())

    /** The flow opens, and the user leaves it without paying. */
    fun launchPurchaseFlow(activity: Activity, params: PurchaseFlowParams): IapResult {
        if (!isReady) return result()
        listener?.onPurchasesUpdated(IapResult(USER_CANCELED, "purchase of ${params.productId} not paid"), null)
        return IapResult()
    }

    fun consumeAsync(params: ConsumeParams, listener: ConsumeListener) =
        listener.onConsumeResponse(settle(params.purchaseData) { purchases.removeAt(it) }, params.purchaseData)

    fun acknowledgeAsync(params: AcknowledgeParams, listener: AcknowledgeListener) =
        listener.onAcknowledgeResponse(settle(params.purchaseData) { purchases[it] = purchases[it].copy(isAcknowledged = true) }, params.purchaseData)

    /** No ONE store service to install or update here. */
    fun launchUpdateOrInstallFlow(activity: Activity, listener: IapResultListener) {
        listener.onResponse(IapResult(USER_CANCELED, "ONE store service not installed"))
    }

    private fun result() = if (isReady) IapResult() else IapResult(SERVICE_DISCONNECTED, "service disconnected")

    /** Applies [change] to the owned purchase with the order id of [data]. */
    private fun settle(data: PurchaseData, change: (Int) -> Unit): IapResult {
        val index = purchases.indexOfFirst { it.orderId == data.orderId }
        return when {
            !isReady -> result()
            index < 0 -> IapResult(ITEM_NOT_OWNED, "${data.orderId} not owned")
            else -> IapResult().also { change(index) }
        }
    }

    class Builder(private val context: Context) {
        private var listener: PurchasesUpdatedListener? = null
        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }
        fun setBase64PublicKey(key: String) = this
        fun build() = PurchaseClient(listener)
    }

    companion object {
        private const val USER_CANCELED = 1
        private const val ITEM_NOT_OWNED = 8
        private const val SERVICE_DISCONNECTED = 1007

        /** The store's products. */
        @JvmStatic val catalogue = mutableListOf<ProductDetail>()

        /** The user's owned purchases; consuming removes one, acknowledging marks it. */
        @JvmStatic val purchases = mutableListOf<PurchaseData>()

        @JvmStatic fun newBuilder(context: Context) = Builder(context)
    }
}
