/*
 * Turns each billing callback into one Unity message named after it, with a JSON body: product
 * lists become arrays of product maps, failures an errorCode and message map, and a purchase a map
 * of its fields. The two product callbacks also replace inventory, which a later fetch by id uses
 * to recover each product's type.
 */
package com.melletia.plugin.billing

import com.google.gson.Gson
import com.melletia.plugin.OvenUnityBridge
import com.melletia.plugin.billing.util.Inventory
import com.solvedex.billing.IBillingListener
import com.solvedex.billing.IProduct
import com.solvedex.billing.IPurchase
import com.solvedex.billing.ProductConfiguration
import com.solvedex.billing.ProductType

/**
 * Sends a store client's events to Unity under the listener's method names, as JSON, and keeps the
 * products it reports in [inventory].
 */
class UnityBillingListener : IBillingListener {
    /**
     * Null until the first successful initialize or fetch; each one replaces it whole, so it holds
     * only the last list reported.
     */
    var inventory: Inventory? = null
        private set

    override fun OnInitializeSucceeded(products: List<IProduct>) = received("OnInitializeSucceeded", products)
    override fun OnInitializeFailed(errorCode: Int, message: String) = send("OnInitializeFailed", failure(errorCode, message))
    override fun OnFetchProductsSucceeded(products: List<IProduct>) = received("OnFetchProductsSucceeded", products)
    override fun OnFetchProductsFailed(errorCode: Int, message: String) = send("OnFetchProductsFailed", failure(errorCode, message))

    override fun OnPurchaseSucceeded(purchase: IPurchase) = with(purchase) {
        send("OnPurchaseSucceeded", mapOf("productIds" to productIds, "transactionId" to transactionId,
            "purchaseToken" to purchaseToken, "receipt" to receipt, "signature" to signature, "payload" to payload,
            "isAcknowledged" to isAcknowledged, "purchaseTime" to purchaseTime))
    }

    /**
     * The failure map gains the product id, giving errorCode, message and productId.
     */
    override fun OnPurchaseFailed(productId: String, errorCode: Int, message: String) =
        send("OnPurchaseFailed", failure(errorCode, message) + ("productId" to productId))

    /**
     * The inventory is replaced before the message is posted, so by the time Unity handles the
     * message the inventory already holds these products.
     */
    private fun received(method: String, products: List<IProduct>) {
        inventory = Inventory(products)
        send(method, products.map {
            mapOf("productId" to it.productId, "productType" to it.productTypeInt, "price" to it.price,
                "priceString" to it.priceString, "isoCurrencyCode" to it.isoCurrencyCode,
                "googlePlaySubscriptionOptions" to it.googlePlaySubscriptionOptions)
        })
    }

    private fun failure(errorCode: Int, message: String) = mapOf("errorCode" to errorCode, "message" to message)

    /**
     * Gson writes the maps and lists as JSON objects and arrays.
     */
    private fun send(method: String, body: Any) = OvenUnityBridge.SendMessageOnUiThread(method, gson.toJson(body))

    companion object {
        private val gson = Gson()

        /** The game's product ids with their [ProductType] integers. */
        fun configurations(productIds: Array<String>, productTypes: IntArray) =
            productIds.mapIndexed { i, id -> ProductConfiguration(id, ProductType.fromInt(productTypes[i])) }
    }
}
