/*
 * Wraps store PurchaseData as the shared IPurchase. It reads each value once when constructed.
 */
package com.solvedex.billing.onestore

import com.solvedex.billing.IPurchase
import com.gaa.sdk.iap.PurchaseData

data class OnestorePurchase(private val purchase: PurchaseData) : IPurchase {
    /**
     * Each purchase names a single product, so the list has one element.
     */
    override val productIds: List<String> = listOf(purchase.productId)
    override val transactionId: String = purchase.orderId
    override val purchaseToken: String = purchase.purchaseToken
    override val receipt: String = purchase.originalJson
    override val signature: String = purchase.signature
    /**
     * Payload and receipt both hold the original JSON.
     */
    override val payload: String = purchase.originalJson
    override val isAcknowledged: Boolean = purchase.isAcknowledged
    override val purchaseTime: Long = purchase.purchaseTime
}
