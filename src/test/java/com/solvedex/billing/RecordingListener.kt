/*
 * Implements both billing listener interfaces by appending one short line per callback to events,
 * so a test can compare the whole sequence of reports with one assertEquals. Messages are dropped;
 * only codes, ids and product fields are kept.
 */
package com.solvedex.billing

/** Writes each billing event as one line into [events]. */
class RecordingListener(val events: MutableList<String> = mutableListOf()) : IBillingListener, IBillingFetchPurchasesListener {
    override fun OnInitializeSucceeded(products: List<IProduct>) {
        // Each product becomes id:type:price, joined by joinToString's default ", " separator.
        events += "initialized " + products.joinToString { "${it.productId}:${it.productType}:${it.price}" }
    }
    override fun OnInitializeFailed(errorCode: Int, message: String) { events += "initFailed $errorCode" }
    /**
     * Only product ids are kept, printed in list form, such as products [gem].
     */
    override fun OnFetchProductsSucceeded(products: List<IProduct>) { events += "products ${products.map { it.productId }}" }
    override fun OnFetchProductsFailed(errorCode: Int, message: String) { events += "productsFailed $errorCode" }
    override fun OnPurchaseSucceeded(purchase: IPurchase) { events += "purchased ${purchase.transactionId}" }
    override fun OnPurchaseFailed(productId: String, errorCode: Int, message: String) { events += "failed $productId $errorCode" }
    override fun OnFetchPurchasesSucceeded() { events += "fetched" }
    override fun OnFetchPurchasesFailed(errorCode: Int, message: String) { events += "fetchFailed $errorCode" }
}
