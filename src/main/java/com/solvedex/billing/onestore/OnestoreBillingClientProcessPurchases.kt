/*
 * Keeps only new purchases that have an order id and a product accepted by isAvailableProduct.
 * These are added to the client's purchase cache, and the listener is told once per purchase.
 * ProcessPurchases packages this as a coroutine block for a caller to launch.
 */
package com.solvedex.billing.onestore

import com.solvedex.core.util.Logger
import com.gaa.sdk.iap.PurchaseData
import kotlinx.coroutines.CoroutineScope

/**
 * 아직 처리되지 않은 유효한 구매만 캐시에 추가하고 리스너에 알린다
 */
internal fun OnestoreBillingClient.processPurchases(purchasesList: List<PurchaseData>) {
    val latestPurchases = purchasesList
        .toMutableList()
        .filter {
            val orderId = it.orderId
            val productId = it.productId
            !orderId.isNullOrEmpty() && isAvailableProduct(productId) && !isExistPurchase(orderId)
        }.toMutableList()

    // The cache is filled before any listener call, so a listener that reads the cache already
    // sees these purchases.
    _cachedPurchases.addAll(latestPurchases)
    Logger.d( "processPurchases: latestPurchases ${_cachedPurchases.size} newPurchases ${latestPurchases.size}")

    val iapPurchases = latestPurchases.map { purchase ->
        toInternalPurchase(purchase)
    }

    iapPurchases.forEach {
        Logger.d( "processPurchases: ProductID : ${it.productIds.first()}")
        // With no listener set, new purchases are still cached but nobody is notified.
        _listener?.OnPurchaseSucceeded(it)
    }
}

/** The coroutine block that runs [processPurchases] on [billingClient]. */
internal fun ProcessPurchases(
    purchasesList: List<PurchaseData>,
    billingClient: OnestoreBillingClient
): suspend CoroutineScope.() -> Unit = { billingClient.processPurchases(purchasesList) }
