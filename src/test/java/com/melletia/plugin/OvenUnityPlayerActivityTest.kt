package com.melletia.plugin

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.content.res.Configuration
import com.gaa.sdk.iap.ProductDetail
import com.melletia.plugin.billing.InAppBillingHelper
import com.melletia.plugin.onestore.OnestoreBillingHelper
import com.solvedex.billing.onestore.OnestoreProduct
import com.solvedex.push.constant.PushChannelConstant
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * One test, because each step depends on the state the previous ones left in the same activity.
 */
@RunWith(RobolectricTestRunner::class)
class OvenUnityPlayerActivityTest {
    @Test fun startsHelpersAndSendsPushTapsConfigurationChangesAndRefetchedProductsToUnity() {
        // a tap on a notification starts the game
        val game = Robolectric.buildActivity(OvenUnityPlayerActivity::class.java,
            Intent().putExtra("ovensdk_notification_data", """{"gift":"coin"}""")).setup()
        // The extra on the launch intent reaches Unity as soon as the activity is set up.
        assertEquals(listOf("""OvenSDK.OnPushClicked: {"gift":"coin"}"""), unityMessages(1))
        // both billing helpers have a client reporting to Unity: no Play Store here, an empty ONE store stand-in
        InAppBillingHelper.Initialize(arrayOf("gem"), intArrayOf(1))
        // Robolectric has no Play Store, so the product fetch fails with code 1.
        assertEquals("""OvenSDK.OnInitializeFailed: {"errorCode":1,"message":"fetchProducts: BillingClient is not ready"}""",
            unityMessages(2).last())
        OnestoreBillingHelper.Initialize(arrayOf("ticket"), intArrayOf(1))
        // The ONE store client here has no products, so it succeeds with an empty list.
        assertEquals("OvenSDK.OnInitializeSucceeded: []", unityMessages(3).last())

        // a tap on a notification, its intent delivered twice; the group summary left alone is cleared
        val manager = game.get().getSystemService(NotificationManager::class.java)!!
        // On Android 8+ a notification needs an existing channel.
        PushChannelConstant.createAll(game.get())
        // Any small icon id will do, but notify needs one set.
        manager.notify(1, Notification.Builder(game.get(), PushChannelConstant.DEFAULT.id).setSmallIcon(1).build())
        val tap = Intent().putExtra("ovensdk_notification_data", """{"gift":"gem"}""")
        repeat(2) { game.newIntent(tap) }
        assertEquals(0, manager.activeNotifications.size)

        game.configurationChange(Configuration(game.get().resources.configuration).apply {
            orientation = Configuration.ORIENTATION_LANDSCAPE
        })
        // Messages four and five: the single tap, then the configuration change, which carries an
        // empty message.
        assertEquals(listOf("""OvenSDK.OnPushClicked: {"gift":"gem"}""", "OvenSDK.OnConfigurationChanged: "), unityMessages(5).drop(3))

        // Google Play reports products: the next resume fetches them again (and ONE store its own)
        InAppBillingHelper.listener.OnFetchProductsSucceeded(
            listOf(OnestoreProduct(ProductDetail("gem", "inapp", "₩1,200", "1200000000", "KRW"), 1)))
        // A resume makes both helpers fetch again.
        game.pause().resume()
        // Compared as a set because the two helpers answer in no fixed order. The first line is
        // the report made directly above.
        assertEquals(setOf(
            """OvenSDK.OnFetchProductsSucceeded: [{"productId":"gem","productType":1,"price":1200000000,"priceString":"₩1,200","isoCurrencyCode":"KRW"}]""",
            """OvenSDK.OnFetchProductsFailed: {"errorCode":1,"message":"fetchProducts: BillingClient is not ready"}""",
            "OvenSDK.OnFetchProductsSucceeded: []",
        ), unityMessages(8).drop(5).toSet())
    }
}
