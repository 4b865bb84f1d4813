/*
 * Handles the result of a product-detail query. It swaps this response's entries into the client's
 * detail cache, then resumes the suspended caller with the result code and the list.
 */
package com.solvedex.billing.onestore

import com.solvedex.core.util.Logger
import com.gaa.sdk.iap.IapResult
import com.gaa.sdk.iap.ProductDetail
import com.gaa.sdk.iap.ProductDetailsListener
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class ProductDetailsResponseListener(
    private val client: OnestoreBillingClient,
    private val continuation: Continuation<Pair<IapResult, List<ProductDetail>>>
) : ProductDetailsListener {
    override fun onProductDetailsResponse(iapResult: IapResult, productDetailsList: List<ProductDetail>) {
        Logger.d( "queryProductDetailsAsync is okay ${productDetailsList.size}")
        // 같은 productId로 캐시된 상품 정보는 새로 조회한 것으로 교체
        productDetailsList.forEach {
            val productDetails = client.getProductDetails(it.productId)
            // Finds any cached entry with the same productId and removes it. When nothing is
            // cached for that id, nothing is removed.
            productDetails?.let { details -> client._cachedProductDetails.remove(details) }
        }
        client._cachedProductDetails.addAll(productDetailsList)
        // Resumed only after the cache update, so the resumed caller already sees the refreshed
        // details.
        continuation.resume(iapResult to productDetailsList)
    }
}
