/*
 * Wraps a store ProductDetail as the shared IProduct, with the product type supplied by the caller
 * as an integer.
 */
package com.solvedex.billing.onestore

import com.solvedex.billing.IProduct
import com.solvedex.billing.ProductType
import com.gaa.sdk.iap.ProductDetail

data class OnestoreProduct(private val product: ProductDetail,
                           override val productTypeInt: Int) : IProduct {
    /**
     * This store has no Play subscription options, so it is always null.
     */
    override val googlePlaySubscriptionOptions: Void? = null
    override val productId: String = product.productId
    override val productType: ProductType = ProductType.fromInt(productTypeInt)
    override val isoCurrencyCode: String = product.priceCurrencyCode
    /**
     * Kept in micro-units, e.g. 1.99 becomes 1990000.
     */
    override val price: Long = product.priceAmountMicros.toLong()
    override val priceString: String = product.price
}
