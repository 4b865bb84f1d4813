package com.melletia.plugin.billing

import android.app.Activity
import androidx.lifecycle.ProcessLifecycleOwner
import com.melletia.plugin.billing.util.Inventory
import com.solvedex.billing.googleplay.GooglePlayBillingClient

/**
 * Google Play billing for the game: the host activity creates and releases the client; the game calls
 * [Initialize], [StartPurchase] and [FinishPurchase], and hears the results in Unity ([UnityBillingListener]).
 */
object InAppBillingHelper {
    private var activity: Activity? = null
    private var client: GooglePlayBillingClient? = null
    internal var listener = UnityBillingListener()
        private set

    @JvmStatic
    fun onCreate(activity: Activity) {
        this.activity = activity
        // A fresh listener on each create, so a recreated activity starts with no inventory.
        listener = UnityBillingListener()
        // The application context, so the client holds no activity.
        client = GooglePlayBillingClient(activity.applicationContext)
    }

    @JvmStatic
    fun onDestroy() {
        client?.onDestroy(ProcessLifecycleOwner.get())
        client = null
        activity = null
    }

    /** The products of the last fetch, or null before any. */
    @JvmStatic
    fun GetInventory(): Inventory? = listener.inventory

    @JvmStatic
    fun FetchProduct(productIds: Array<String>) {
        // Does nothing when there is no client or no fetch has succeeded yet. Only ids already in
        // the inventory are fetched again.
        client?.queryProducts(listener.inventory?.configurationsOf(productIds) ?: return)
    }

    /** Connects and fetches the products; [productTypes] are the products' ProductType integers. */
    @JvmStatic
    fun Initialize(productIds: Array<String>, productTypes: IntArray) {
        // Does nothing without an activity, which is before onCreate or after onDestroy.
        client?.initialize(activity ?: return, listener, UnityBillingListener.configurations(productIds, productTypes))
    }

    @JvmStatic
    fun StartPurchase(productId: String, offerToken: String, extraData: String): Boolean {
        // Returns false when there is no client or no activity.
        return client?.startPurchase(activity ?: return false, productId, offerToken, extraData) ?: false
    }

    @JvmStatic
    fun FinishPurchase(orderId: String): Boolean = client?.finishPurchase(orderId) ?: false
}
