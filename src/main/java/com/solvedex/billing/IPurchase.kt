package com.solvedex.billing

/** A store purchase; [transactionId] is the order id passed back to [IBillingClient.finishPurchase]. */
interface IPurchase {
    /**
     * A purchase can cover several products; firstProductId takes only the first.
     */
    val productIds: List<String>
    val transactionId: String
    val purchaseToken: String
    val receipt: String
    val signature: String
    val payload: String
    val isAcknowledged: Boolean
    val purchaseTime: Long
}
