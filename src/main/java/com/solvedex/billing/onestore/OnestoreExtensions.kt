/*
 * Wraps ONE store SDK results in the billing module's own interfaces; each product's type integer
 * comes from the game's configuration, looked up by product id.
 */
package com.solvedex.billing.onestore

import com.gaa.sdk.iap.ProductDetail
import com.gaa.sdk.iap.PurchaseData
import com.solvedex.billing.IProduct
import com.solvedex.billing.IPurchase
import com.solvedex.billing.ProductConfiguration
import com.solvedex.billing.ProductType

/**
 * Each purchase becomes a new OnestorePurchase wrapper.
 */
internal fun toInternalPurchase(purchase: PurchaseData): IPurchase = OnestorePurchase(purchase)

/** A product missing from [productConfigurations] converts as [ProductType.None]. */
internal fun List<ProductDetail>.toInternalProducts(productConfigurations: Map<String, ProductConfiguration>): List<IProduct> =
    map { OnestoreProduct(it, (productConfigurations[it.productId]?.productType ?: ProductType.None).productTypeInteger) }
