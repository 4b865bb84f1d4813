/*
 * Plays the game's side end to end under Robolectric. ServerStandIn's URL is written into the
 * package meta-data, then the SDK and breadcrumbs start and provisioning loads. A loop answers
 * each screen provisioning opens until a ProvisioningDelegate callback sets done. Both billing
 * helpers are then initialized, the looper runs for a while so their replies arrive, and the
 * server stops. Nothing is asserted; the output is the printed steps.
 */
package com.melletia.plugin.example

import android.Manifest
import android.app.AlertDialog
import android.os.Looper.getMainLooper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.melletia.plugin.OvenUnityPlayerActivity
import com.melletia.plugin.billing.InAppBillingHelper
import com.melletia.plugin.onestore.OnestoreBillingHelper
import com.solvedex.breadcrumb.BreadcrumbDelegate
import com.solvedex.breadcrumb.BreadcrumbManager
import com.solvedex.core.SolveDexSDK
import com.solvedex.provisioning.manager.ProvisioningDelegate
import com.solvedex.provisioning.manager.ProvisioningManager
import com.solvedex.stub.server.ServerStandIn
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/**
 * The game's part, run under Robolectric: the README's start command. It starts the server stand-in, launches the
 * host activity, starts the SDK, breadcrumbs and provisioning (a player answers the age test and the terms dialog),
 * initializes both billing helpers and prints what comes back. Unity's messages are printed by its stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class GameExample {
    @get:Rule val player = createEmptyComposeRule()
    /**
     * Set only by finish, which every ProvisioningDelegate callback calls; it ends the
     * screen-answering loop.
     */
    private var done = false

    private fun step(text: String) = println("[game] $text")

    /**
     * Polls at most 1000 times, idling the main looper and sleeping 10 ms between checks. It
     * returns without failing if the condition never holds.
     */
    private fun idleUntil(condition: () -> Boolean) {
        repeat(1000) { if (condition()) return; shadowOf(getMainLooper()).idle(); Thread.sleep(10) }
    }

    @Test fun play() {
        val server = ServerStandIn.start()
        step("server stand-in on ${server.url}")
        val game = Robolectric.buildActivity(OvenUnityPlayerActivity::class.java).setup().get()
        // The gateway URL goes into the meta-data after the activity is set up and before
        // SolveDexSDK.initialize and provisioning run.
        shadowOf(game.packageManager).getInternalMutablePackageInfo(game.packageName)
            .applicationInfo!!.metaData.putString("com.melletia.plugin.GatewayUrl", server.url)
        shadowOf(game.application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        step("launched ${game.javaClass.simpleName}")

        SolveDexSDK.initialize(game.applicationContext)
        step("SolveDexSDK.initialize: initialized=${SolveDexSDK.isInitialized}")
        BreadcrumbManager.initialize(object : BreadcrumbDelegate {
            override fun solvedexTrack(mid: String, eventName: String, properties: String) = step("breadcrumb $eventName $properties")
        })

        ProvisioningManager.load(game, object : ProvisioningDelegate {
            override fun onSucceeded(metadata: String) = finish("onSucceeded $metadata")
            override fun onMaintenance(maintenanceInfo: String) = finish("onMaintenance $maintenanceInfo")
            override fun onForceUpdate(updateInfo: String) = finish("onForceUpdate $updateInfo")
            override fun onFailed(code: Int) = finish("onFailed $code")
        })
        while (!done) {
            // Waits until provisioning has finished or has started another activity.
            // nextStartedActivity then takes that intent off the queue. A null there means the
            // wait ended on done, so continue goes back to the loop condition.
            idleUntil { done || shadowOf(game).peekNextStartedActivity() != null }
            val screen = shadowOf(game).nextStartedActivity ?: continue
            step("provisioning opened ${screen.component!!.shortClassName}")
            ActivityScenario.launch<android.app.Activity>(screen)
            // A screen whose class name ends in AgetestActivity gets twenty taps on btn_plus and
            // then OK. Any other screen is answered with the latest AlertDialog's positive button.
            if (screen.component!!.className.endsWith("AgetestActivity")) {
                repeat(20) { player.onNodeWithTag("btn_plus").performClick() }
                player.onNodeWithTag("btn_ok").performClick()
                step("player confirmed age 20")
            } else {
                // region global: the system dialog
                (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
                step("player agreed to the terms with OK")
            }
        }

        InAppBillingHelper.Initialize(arrayOf("gem_100"), intArrayOf(1))
        OnestoreBillingHelper.Initialize(arrayOf("ticket_10"), intArrayOf(1))
        // The condition is always false, so this runs all 1000 rounds with an extra 5 ms sleep
        // each, which gives the billing helpers time to report before the server stops.
        idleUntil { false.also { Thread.sleep(5) } }
        server.stop()
        step("done")
    }

    private fun finish(text: String) {
        step("ProvisioningDelegate.$text")
        done = true
    }
}
