package com.solvedex.billing

/** Product type; [productTypeInteger] is its integer form. */
enum class ProductType(val productTypeInteger: Int) {
    /**
     * The integers reach the game as productTypeInt, so keep them fixed.
     */
    None(0),
    Consumable(1),
    NonConsumable(2),
    Subscription(3);

    companion object {
        /** Unknown integers give [None]. */
        fun fromInt(value: Int): ProductType = entries.firstOrNull { it.productTypeInteger == value } ?: None
    }
}
