package com.solvedex.billing

import com.android.billingclient.api.ProductDetails

/** One Google Play subscription offer of [productId]: its base plan or an offer on it. */
class GooglePlaySubscriptionOption(offer: ProductDetails.SubscriptionOfferDetails, val productId: String) {
    /** A base plan carries no offer id. */
    val isBasePlan: Boolean = offer.offerId == null
    /** What the game passes to StartPurchase to buy this offer. */
    val offerToken: String = offer.offerToken
    /**
     * Keeps each pricing phase in the order Google Play lists them; a price of 1,990,000 micros
     * reads as 1.99.
     */
    val pricingPhases: List<PricingPhase> = offer.pricingPhases.pricingPhaseList.map {
        PricingPhase(Price(it.formattedPrice, it.priceAmountMicros, it.priceCurrencyCode))
    }

    class PricingPhase(val price: Price)

    /** [amountMicros] is the price in micros. */
    class Price(val formatted: String, val amountMicros: Long, val currencyCode: String)
}
