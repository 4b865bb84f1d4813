package com.solvedex.billing.googleplay

import com.android.billingclient.api.ProductDetails
import com.solvedex.billing.GooglePlaySubscriptionOption
import com.solvedex.billing.IProduct
import com.solvedex.billing.ProductType

/**
 * Represents a product available for purchase through Google Play.
 *
 * This class holds all the relevant information about a product, including its ID, type,
 * pricing, and subscription options.
 *
 * @property product The Google Play [ProductDetails] object containing detailed product information.
 * @property productTypeInt The integer representation of the product type.
 */
internal data class GooglePlayProduct(
    private val product: ProductDetails,
    override val productTypeInt: Int
) : IProduct {
    /**
     * The unique identifier for the product.
     */
    override val productId: String = product.productId

    /**
     * The type of the product.
     */
    override val productType: ProductType = ProductType.fromInt(productTypeInt)

    /**
     * The list of subscription options for this product (if it's a subscription).
     */
    override val googlePlaySubscriptionOptions = product.subscriptionOfferDetails?.map { subscriptionOfferDetail ->
        GooglePlaySubscriptionOption(subscriptionOfferDetail, productId)
    }?.toList()

    /**
     * The first pricing phase of the base plan for a subscription.
     */
    private val subscriptionBasePlanFirstPrice = googlePlaySubscriptionOptions?.firstOrNull { subscription ->
        subscription.isBasePlan
    }?.pricingPhases?.firstOrNull()

    /**
     * The ISO currency code of the product's price.
     */
    override val isoCurrencyCode = if (productType == ProductType.Subscription) {
        // Subscription prices come from the first pricing phase of the first base-plan option, so
        // a product without a base plan yields an empty currency code.
        subscriptionBasePlanFirstPrice?.price?.currencyCode ?: ""
    } else {
        product.oneTimePurchaseOfferDetails?.priceCurrencyCode ?: ""
    }

    /**
     * The price of the product.
     */
    override val price = if (productType == ProductType.Subscription) {
        // Amounts are in micros, so a price of 1.99 is 1990000; 0 means no price could be found,
        // not a free item.
        subscriptionBasePlanFirstPrice?.price?.amountMicros ?: 0L
    } else {
        // A non-subscription without one-time offer details, for example a subscription configured
        // with the wrong type, falls back to 0.
        product.oneTimePurchaseOfferDetails?.priceAmountMicros ?: 0L
    }

    /**
     * The formatted price string for display purposes.
     */
    override val priceString = if (productType == ProductType.Subscription) {
        // The display string comes from the same pricing phase as price and isoCurrencyCode, so
        // all three describe the same offer.
        subscriptionBasePlanFirstPrice?.price?.formatted ?: ""
    } else {
        product.oneTimePurchaseOfferDetails?.formattedPrice ?: ""
    }
}
