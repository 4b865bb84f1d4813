/*
 * Tests GooglePlayBillingClient where no Play Store is reachable, plus the mappings around it:
 * response codes to initialize, fetch and purchase errors, the retry classification of
 * GooglePlayBillingResponse, subscription offer tokens and ProductType conversions. Coroutines run
 * on a TestScope, so advanceUntilIdle finishes queued work before each check.
 */
package com.solvedex.billing.googleplay

import android.app.Activity
import com.android.billingclient.api.ProductDetails
import com.solvedex.billing.BillingInitializeError
import com.solvedex.billing.BillingPurchaseError
import com.solvedex.billing.ProductConfiguration
import com.solvedex.billing.ProductType
import com.solvedex.billing.RecordingListener
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.test.TestScope
import kotlinx.coroutines.test.advanceUntilIdle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class GooglePlayBillingClientTest {
    @Test fun reportsUnavailableWithoutPlayStore() {
        val scope = TestScope()
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        val listener = RecordingListener()
        val client = GooglePlayBillingClient(activity.applicationContext, scope)

        client.initialize(activity, listener, listOf(ProductConfiguration("gem", ProductType.Consumable)))
        scope.advanceUntilIdle()
        client.clearAndFetchPurchases(listener)
        scope.advanceUntilIdle()

        // Every call after the failed initialize reports through the same listener: the fetch
        // fails with -1 and the purchase with Unavailable, while finishPurchase adds no event.
        assertFalse(client.isAvailable())
        assertFalse(client.startPurchase(activity, "gem", "offer", ""))
        assertFalse(client.finishPurchase("order"))
        assertEquals(listOf("initFailed ${BillingInitializeError.Unavailable.code}", "fetchFailed -1", "failed gem ${BillingPurchaseError.Unavailable.code}"), listener.events)
    }

    @Test fun mapsResponseCodesToErrors() {
        // The codes pair up position by position with the names below. The fetch mapping must
        // equal the initialize mapping for every code.
        val codes = listOf(-2, -1, 0, 1, 2, 3, 4, 5, 6, 7, 8, 12, 14)
        val initialize = "ServiceUnavailable Unavailable UnknownFailed UnknownFailed ServiceUnavailable Unavailable " +
            "UnknownFailed DeveloperError StoreInternalError UnknownFailed UnknownFailed ServiceUnavailable UnknownFailed"
        assertEquals(initialize, codes.joinToString(" ") { it.toBillingInitializeError().name })
        assertEquals(initialize, codes.joinToString(" ") { it.toBillingFetchError().name })
        assertEquals(
            "Unavailable Unavailable Unknown UserCancelled Unavailable PaymentDeclined ProductUnavailable " +
                "DeveloperError StoreInternalError ExistingPurchasePending Unknown Unavailable PurchasePendingState",
            codes.joinToString(" ") { it.toBillingPurchaseError().name })
    }

    /** ok, graceful, retry (recoverable), stop (nonrecoverable), fail (terrible): what the retry loops do with a code. */
    @Test fun classifiesResponsesForRetryOrGiveUp() {
        // Each true flag adds its word. Several true flags would be joined with +, and a code with
        // none gives an empty word.
        fun kind(code: Int) = with(GooglePlayBillingResponse(code)) {
            listOfNotNull("ok".takeIf { isOk }, "graceful".takeIf { canFailGracefully }, "retry".takeIf { isRecoverableError },
                "stop".takeIf { isNonrecoverableError }, "fail".takeIf { isTerribleFailure }).joinToString("+")
        }
        assertEquals(
            "fail retry ok fail stop stop fail stop retry graceful fail retry fail",
            listOf(-2, -1, 0, 1, 2, 3, 4, 5, 6, 7, 8, 12, 14).joinToString(" ") { kind(it) })
    }

    @Test fun subscriptionOptionsCarryTheirOfferToken() {
        // Reflection opens ProductDetails' non-public String constructor, so it can be built from
        // JSON that holds one monthly offer with token-1.
        val details = ProductDetails::class.java.getDeclaredConstructor(String::class.java).apply { isAccessible = true }.newInstance(
            """{"productId":"vip","type":"subs","title":"VIP","subscriptionOfferDetails":[{"basePlanId":"monthly","offerIdToken":"token-1",
            "offerTags":[],"pricingPhases":[{"priceAmountMicros":5000000,"priceCurrencyCode":"USD","formattedPrice":"USD 5.00",
            "billingPeriod":"P1M","recurrenceMode":1}]}]}""")
        val option = GooglePlayProduct(details, ProductType.Subscription.productTypeInteger).googlePlaySubscriptionOptions!!.single()
        assertEquals("token-1", option.offerToken)
    }

    @Test fun mapsProductTypes() {
        // fromInt must invert productTypeInteger for every entry and return None for the unknown
        // 42. The first three entries map to inapp and the last to subs.
        assertEquals(ProductType.entries, ProductType.entries.map { ProductType.fromInt(it.productTypeInteger) })
        assertEquals(ProductType.None, ProductType.fromInt(42))
        assertEquals(listOf("inapp", "inapp", "inapp", "subs"), ProductType.entries.map { it.toGooglePlayProductType() })
    }
}
