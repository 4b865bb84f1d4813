/*
 * Tests OnestoreBillingClient against PurchaseClient's shared catalogue and purchases lists. Each
 * test refills them and then initializes the client with a consumable gem and a non-consumable
 * sword. The tests check initialization, one report per pending purchase, and finishing by type;
 * then retry timing and giving up; then the classification of response codes. TestScope's virtual
 * clock measures the backoff without real waiting.
 */
package com.solvedex.billing.onestore

import androidx.activity.ComponentActivity
import com.gaa.sdk.iap.ProductDetail
import com.gaa.sdk.iap.PurchaseClient
import com.gaa.sdk.iap.PurchaseData
import com.solvedex.billing.ProductConfiguration
import com.solvedex.billing.ProductType
import com.solvedex.billing.RecordingListener
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.test.TestScope
import kotlinx.coroutines.test.advanceUntilIdle
import kotlinx.coroutines.test.currentTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class OnestoreBillingClientTest {
    private val scope = TestScope()
    private val activity = Robolectric.buildActivity(ComponentActivity::class.java).get()
    private val listener = RecordingListener()
    private val client = OnestoreBillingClient(activity.applicationContext, "key", scope)
    private val gem = PurchaseData("o1", "gem")
    private val sword = PurchaseData("o2", "sword")

    /**
     * The lists are shared across tests, so they are cleared before refilling; otherwise leftovers
     * would change what initialize and queryPurchases see.
     */
    @Before fun stockStore() {
        PurchaseClient.catalogue.clear()
        PurchaseClient.catalogue += listOf(ProductDetail("gem", "inapp", "₩1,200", "1200000000", "KRW"),
            ProductDetail("sword", "inapp", "₩5,000", "5000000000", "KRW"))
        PurchaseClient.purchases.clear()
        PurchaseClient.purchases += listOf(gem, sword)
        client.initialize(activity, listener, listOf(ProductConfiguration("gem", ProductType.Consumable),
            ProductConfiguration("sword", ProductType.NonConsumable)))
        scope.advanceUntilIdle()
    }

    @Test fun initializesReportsPurchasesOnceAndFinishesByType() {
        client.queryPurchases()
        scope.advanceUntilIdle()
        assertEquals(listOf("initialized gem:Consumable:1200000000, sword:NonConsumable:5000000000",
            "purchased o1", "purchased o2"), listener.events)

        assertTrue(client.finishPurchase("o1") && client.finishPurchase("o2"))
        scope.advanceUntilIdle()
        // After finishing, gem is gone and sword remains with isAcknowledged set: the consumable
        // is consumed and the non-consumable acknowledged.
        assertEquals(listOf(sword.copy(isAcknowledged = true)), PurchaseClient.purchases)

        // startPurchase returns true once the request is made; the outcome arrives on the
        // listener, here as failed gem 1.
        assertTrue(client.startPurchase(activity, "gem", "", "payload"))
        assertEquals("failed gem 1", listener.events.last())
    }

    @Test fun finishRetriesServiceErrorsWithBackoffAndGivesUpOnOthers() {
        // With gem gone from purchases, finishing o1 ends without any wait, so no virtual time
        // passes.
        PurchaseClient.purchases.remove(gem)
        val start = scope.currentTime
        assertTrue(client.finishPurchase("o1"))
        scope.advanceUntilIdle()
        assertEquals(0, scope.currentTime - start)

        assertTrue(client.finishPurchase("o2"))
        // After onDestroy, finishing o2 is retried after waits of 1000, 2000 and 4000 ms, doubling
        // each time. That makes 7000 ms of virtual time before it gives up, and sword stays
        // unacknowledged.
        client.onDestroy(activity)
        scope.advanceUntilIdle()
        assertEquals(1000L + 2000 + 4000, scope.currentTime - start)
        assertEquals(listOf(sword), PurchaseClient.purchases)

        // Once destroyed, startPurchase returns false and reports code 2 for sword.
        assertFalse(client.startPurchase(activity, "sword", "", ""))
        assertEquals("failed sword 2", listener.events.last())
    }

    /** ok, graceful, retry (recoverable), stop (nonrecoverable), fail (terrible); login and install on top of retry. */
    @Test fun classifiesResponsesForRetryOrGiveUp() {
        fun kind(code: Int) = with(OnestoreBillingResponse(code)) {
            listOfNotNull("ok".takeIf { isOk }, "graceful".takeIf { canFailGracefully }, "retry".takeIf { isRecoverableError },
                "stop".takeIf { isNonrecoverableError }, "fail".takeIf { isTerribleFailure },
                "login".takeIf { neededLogin }, "install".takeIf { neededInstallOrUpdate }).joinToString("+")
        }
        // Code 9 sets no flag, which leaves an empty word and so a double space in the expected
        // string.
        assertEquals(
            "ok fail stop stop fail stop retry graceful fail  retry+login retry+install fail fail retry retry fail retry retry fail",
            listOf(0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 13, 1001, 1006, 1007, 1008, 1009, 1010, 99999).joinToString(" ") { kind(it) })
    }
}
