package com.solvedex.billing.googleplay

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResponseListener
import com.solvedex.core.util.Logger
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * Listener for Google Play product details queries.
 *
 * This class is responsible for handling the response from querying product details
 * and resuming the coroutine with the result.
 *
 * @property billingClient The [GooglePlayBillingClient] instance.
 * @property continuation The coroutine continuation to resume with the result.
 */
internal class ProductDetailsListener(
    private val billingClient: GooglePlayBillingClient,
    private val continuation: Continuation<Pair<BillingResult, List<ProductDetails>>>,
) : ProductDetailsResponseListener {

    /**
     * Called to notify that a product details query has finished.
     *
     * - If successful:
     *   - Updates the cached product details in `GooglePlayBillingClient._cachedProductDetails`
     *     to ensure the latest details are used.
     *   - Ensures that only one instance of each product detail exists.
     *
     * The coroutine continuation is resumed with the result, which includes the [BillingResult]
     * and the list of [ProductDetails].
     *
     * @param billingResult The [BillingResult] of the product details query.
     * @param queriedProductDetails The list of [ProductDetails] returned by the query.
     */
    override fun onProductDetailsResponse(
        billingResult: BillingResult,
        queriedProductDetails: MutableList<ProductDetails>,
    ) {
        // Only a successful query touches the cache; on any other code the cache keeps its old
        // entries and the listener still resumes below with the result as given.
        if (GooglePlayBillingResponse(billingResult.responseCode).isOk) {
            Logger.d("queryProductDetailsAsync is okay ${queriedProductDetails.size}")

            // Each fresh detail evicts at most one cached entry, the one getProductDetails returns
            // for that product ID, so adding the new list afterwards leaves one entry per product
            // when the cache held none twice.
            queriedProductDetails.forEach { detail ->
                // Drop any cached entry for the same product before adding the fresh one
                billingClient.getProductDetails(detail.productId)
                    ?.let { billingClient._cachedProductDetails.remove(it) }
            }

            // Added only after every stale entry is gone; adding first would let getProductDetails
            // find and remove the fresh object instead of the stale one.
            billingClient._cachedProductDetails.addAll(queriedProductDetails)
        }

        // Resume the coroutine with the result
        continuation.resume(billingResult to queriedProductDetails)
    }
}
