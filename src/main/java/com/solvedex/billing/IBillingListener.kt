/*
 * Each operation reports through a success and failure pair; failures carry an error code and a
 * message, and purchase failures also name the product.
 */
package com.solvedex.billing

/** Billing events reported by an [IBillingClient]. */
interface IBillingListener {
    fun OnInitializeSucceeded(products: List<IProduct>)
    fun OnInitializeFailed(errorCode: Int, message: String)
    fun OnFetchProductsSucceeded(products: List<IProduct>)
    fun OnFetchProductsFailed(errorCode: Int, message: String)
    fun OnPurchaseSucceeded(purchase: IPurchase)
    fun OnPurchaseFailed(productId: String, errorCode: Int, message: String)
}
