/*
 * Wraps a Play Billing Purchase as the shared IPurchase, reading each value from it once when the
 * object is constructed.
 */
package com.solvedex.billing.googleplay

import com.android.billingclient.api.Purchase
import com.solvedex.billing.IPurchase

data class GooglePlayPurchase(private val purchase: Purchase) : IPurchase {
    override val productIds: List<String> = purchase.products
    // orderId가 없는 프로모션 구매는 purchaseToken으로 식별한다
    override val transactionId: String = purchase.orderId ?: "promotion_" + purchase.purchaseToken
    override val purchaseToken: String = purchase.purchaseToken
    override val receipt: String = purchase.originalJson
    override val signature: String = purchase.signature
    /**
     * Payload and receipt both carry the same original purchase JSON.
     */
    override val payload: String = purchase.originalJson
    override val isAcknowledged: Boolean = purchase.isAcknowledged
    override val purchaseTime: Long = purchase.purchaseTime

    /**
     * Not part of IPurchase, so callers must hold this concrete type to read it.
     */
    val purchaseState: Int = purchase.purchaseState  // Purchase.PurchaseState 값
}
