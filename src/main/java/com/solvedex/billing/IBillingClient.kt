package com.solvedex.billing

import android.app.Activity

/** A store billing client (Google Play or ONE store); results arrive through [IBillingListener]. */
interface IBillingClient {
    fun isAvailable(): Boolean
    fun initialize(activity: Activity, listener: IBillingListener, productConfigurations: List<ProductConfiguration>)
    /**
     * offerToken comes from GooglePlaySubscriptionOption.offerToken for a subscription offer.
     */
    fun startPurchase(activity: Activity, productId: String, offerToken: String, extraData: String): Boolean
    /**
     * orderId is the IPurchase.transactionId of the purchase to finish.
     */
    fun finishPurchase(orderId: String): Boolean
    fun queryProducts(productConfigurations: List<ProductConfiguration>)
    fun queryPurchases()
    fun clearAndFetchPurchases(fetchListener: IBillingFetchPurchasesListener)
}
