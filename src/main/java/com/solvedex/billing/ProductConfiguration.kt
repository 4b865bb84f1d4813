package com.solvedex.billing

/** A product the game sells, with how its purchases are finished. */
data class ProductConfiguration(val productId: String, val productType: ProductType)
