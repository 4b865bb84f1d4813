/*
 * Two callbacks end one fetch: success, or an error code with a message.
 */
package com.solvedex.billing

/** Result of [IBillingClient.clearAndFetchPurchases]. */
interface IBillingFetchPurchasesListener {
    fun OnFetchPurchasesSucceeded()
    fun OnFetchPurchasesFailed(errorCode: Int, message: String)
}
