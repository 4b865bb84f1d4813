package com.melletia.plugin.onestore

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.lifecycle.ProcessLifecycleOwner
import com.melletia.plugin.billing.UnityBillingListener
import com.solvedex.billing.onestore.OnestoreBillingClient

/**
 * ONE store billing for the game, with the public key of the manifest meta-data [PUBLIC_KEY]: the host
 * activity creates, resumes and releases it; the game calls [Initialize], [StartPurchase] and
 * [FinishPurchase], and hears the results in Unity ([UnityBillingListener]).
 */
class OnestoreBillingHelper private constructor(private val activity: Activity) {
    private val listener = UnityBillingListener()
    /**
     * A missing meta-data entry gives an empty key instead of a throw.
     */
    private val client = OnestoreBillingClient(activity.applicationContext,
        activity.packageManager.getApplicationInfo(activity.packageName, PackageManager.GET_META_DATA)
            .metaData?.getString(PUBLIC_KEY) ?: "")

    /** Fetches the products again once they have been fetched. */
    fun onResume() {
        // Fetches every known product again with its stored type. This does nothing before the
        // first successful fetch.
        listener.inventory?.let { client.queryProducts(it.configurationsOf(it.getAllProductsId())) }
    }

    fun onDestroy() {
        client.onDestroy(ProcessLifecycleOwner.get())
        // With no instance, Initialize and StartPurchase do nothing and return false until the
        // next onCreate.
        instance = null
    }

    companion object {
        private const val PUBLIC_KEY = "com.melletia.plugin.OnestorePublicKey"
        private var instance: OnestoreBillingHelper? = null

        @JvmStatic
        fun onCreate(activity: Activity) {
            // Always builds a new helper, unlike getInstance.
            instance = OnestoreBillingHelper(activity)
        }

        /** The helper of the host activity, created for [context] (that activity) when there is none. */
        @JvmStatic
        fun getInstance(context: Context): OnestoreBillingHelper =
            instance ?: OnestoreBillingHelper(context as Activity).also { instance = it }

        /** Connects and fetches the products; [productTypes] are the products' ProductType integers. */
        @JvmStatic
        fun Initialize(productIds: Array<String>, productTypes: IntArray) {
            // Does nothing until onCreate or getInstance has made a helper.
            instance?.run { client.initialize(activity, listener, UnityBillingListener.configurations(productIds, productTypes)) }
        }

        /**
         * ONE store takes no offer token, so an empty one is passed. Returns false without a
         * helper.
         */
        @JvmStatic
        fun StartPurchase(productId: String, extraData: String): Boolean =
            instance?.run { client.startPurchase(activity, productId, "", extraData) } ?: false

        @JvmStatic
        fun FinishPurchase(orderId: String): Boolean = instance?.client?.finishPurchase(orderId) ?: false
    }
}
