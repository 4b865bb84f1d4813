package com.solvedex.billing.googleplay

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.solvedex.billing.IProduct
import com.solvedex.billing.IPurchase
import com.solvedex.billing.ProductConfiguration
import com.solvedex.billing.ProductType

/**
 * Extension function to convert a [Purchase] object to an [IPurchase] implementation.
 *
 * @receiver [Purchase] The original purchase object.
 * @return [IPurchase] The converted purchase object.
 */
internal fun Purchase.toInternalPurchase(): IPurchase {
    // Each call builds a new wrapper around this Purchase.
    return GooglePlayPurchase(this)
}

/**
 * Extension function to convert a [ProductDetails] object to an [IProduct] implementation.
 *
 * @receiver [ProductDetails] The original product details object.
 * @param productType [ProductType] The type of the product.
 * @return [IProduct] The converted product object.
 */
internal fun ProductDetails.toInternalProduct(productType: ProductType): IProduct {
    // The product type is stored as its integer form and rebuilt with ProductType.fromInt inside
    // GooglePlayProduct.
    return GooglePlayProduct(this, productType.productTypeInteger)
}

/**
 * Extension function to convert a list of [ProductDetails] objects to a list of [IProduct] implementations.
 *
 * @receiver [List<ProductDetails>] The original list of product details objects.
 * @param productConfigurations [Map<String, ProductConfiguration>] The configuration for the products.
 * @return [List<IProduct>] The converted list of product objects.
 */
internal fun List<ProductDetails>.toInternalProducts(productConfigurations: Map<String, ProductConfiguration>): List<IProduct> {
    // Output order follows the input details, not the configurations.
    return map {
        // A product ID missing from the configurations still converts, as ProductType.None, so the
        // output has one item per input detail.
        val targetProductType = productConfigurations[it.productId]?.productType ?: ProductType.None
        // A detail whose ID appears twice in the input converts twice, with the same type.
        it.toInternalProduct(targetProductType)
    }
}

/**
 * Function to convert a [ProductType] object to a string representing the product type for Google Play.
 *
 * @return [String] The product type string for Google Play.
 */
internal fun ProductType.toGooglePlayProductType(): String {
    // Every type other than Subscription, None included, is queried as an in-app product.
    return when (this) {
        ProductType.Subscription -> BillingClient.ProductType.SUBS
        else -> BillingClient.ProductType.INAPP
    }
}

/**
 * Extension function to get the first product ID from a [Purchase] object.
 *
 * @receiver [Purchase] The original purchase object.
 * @return [String] The first product ID, or an empty string if no products are present.
 */
internal fun Purchase.firstProductId(): String {
    // Only the first product ID is returned; an empty product list gives an empty string, which
    // callers must not treat as a real ID.
    return this.products.firstOrNull() ?: ""
}
