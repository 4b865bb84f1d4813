package com.melletia.plugin.billing.util

import com.solvedex.billing.IProduct
import com.solvedex.billing.ProductConfiguration

/** The products a store reported last. */
class Inventory(val products: List<IProduct>) {
    /**
     * Ids in the order the store reported them. configurationsOf ignores ids the store never
     * reported.
     */
    fun getAllProductsId(): Array<String> = products.map { it.productId }.toTypedArray()

    /** The configurations that fetch [productIds] again with their types. */
    fun configurationsOf(productIds: Array<String>): List<ProductConfiguration> =
        products.filter { it.productId in productIds }.map { ProductConfiguration(it.productId, it.productType) }
}
