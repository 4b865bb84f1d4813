package com.solvedex.billing

/** A store product; [price] is in micros. */
interface IProduct {
    val productId: String
    val productType: ProductType
    /**
     * productType's productTypeInteger; ProductType.fromInt reverses it.
     */
    val productTypeInt: Int
    /** Google Play subscription options; ONE store has none. */
    val googlePlaySubscriptionOptions: Any?
    val isoCurrencyCode: String
    val price: Long
    val priceString: String
}
