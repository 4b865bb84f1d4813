/*
 * Runs the auth gate screen against ServerStandIn. Each test provisions through Koin (endpoint,
 * metadata, and device IdP data with two accounts), starts GateActivity from a host activity and
 * collects every GateState it emits into choices. The tests cover the button order and a tap's
 * platform, the previous-accounts list with its last-login labels, deleting and logging in with an
 * account, back navigation, and a delete the server does not take leaving both accounts stored.
 */
package com.solvedex.auth

import android.app.Application
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.solvedex.auth.domain.interactor.DeleteDeviceIdpInteractor
import com.solvedex.auth.domain.model.GateState
import com.solvedex.auth.domain.model.LoginPlatform
import com.solvedex.auth.presentation.data.LastLoginDateType
import com.solvedex.auth.presentation.view.GateActivity
import com.solvedex.breadcrumb.BreadcrumbDelegate
import com.solvedex.breadcrumb.BreadcrumbManager
import com.solvedex.core.AuthGateMetadataManager
import com.solvedex.core.SolveDexSDK
import com.solvedex.core.constants.SolveDexConfigConstants
import com.solvedex.core.di.SolveDexKoinContext
import com.solvedex.core.dispatcher.DispatcherScope
import com.solvedex.core.domain.SolveDexResult
import com.solvedex.core.network.entity.SolveDexResponseCode
import com.solvedex.provisioning.di.ProvisioningModule
import com.solvedex.provisioning.domain.interactor.GatewayInteractor
import com.solvedex.provisioning.domain.interactor.GetDeviceIdpLoginDataInteractor
import com.solvedex.provisioning.domain.interactor.MetadataInteractor
import com.solvedex.stub.server.ServerStandIn
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class GateActivityTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * JUnit makes one instance per test method, so each test gets its own server, which stop shuts
     * down.
     */
    private val server = ServerStandIn.start()
    /**
     * A getter, so each use resolves against the Koin application that is current after open
     * re-created it.
     */
    private val koin get() = SolveDexKoinContext.koinApp!!.koin
    /**
     * Filled in emission order from the observer's flow. The assertions compare whole lists, so
     * any extra emission makes them fail.
     */
    private val choices = mutableListOf<GateState>()
    private val events = CopyOnWriteArrayList<String>() // http events come from other threads
    private lateinit var scenario: ActivityScenario<GateActivity>

    /** Module singles outlive an unclosed Koin application, so none is left open before or after. */
    @After fun stop() {
        server.stop()
        SolveDexKoinContext.koinApp?.close()
    }

    /** Provisioning against the stand-in (allowed IdPs, two device accounts), then the gate's start. */
    private fun open() {
        // Closes any application left from an earlier test in this process before
        // SolveDexSDK.initialize creates the next one.
        SolveDexKoinContext.koinApp?.close()
        // versionName and the gateway URL are written into the package info before
        // SolveDexSDK.initialize runs.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).apply { versionName = "1.0.0" }
            .applicationInfo!!.metaData.putString(SolveDexConfigConstants.GATEWAY_URL.key, server.url)
        SolveDexSDK.initialize(app)
        BreadcrumbManager.initialize(object : BreadcrumbDelegate {
            override fun solvedexTrack(mid: String, eventName: String, properties: String) { events += eventName }
        })
        // Adds ProvisioningModule to the application the SDK just created, so the three
        // provisioning interactors below can be resolved.
        SolveDexKoinContext.koinApp!!.modules(ProvisioningModule.module)
        koin.get<AuthGateMetadataManager>().updateDeviceSecret("device-secret-1")
        // runBlocking makes the endpoint, metadata and device IdP fetches finish in this order
        // before the gate starts, so the screen opens with the allowed IdPs and both accounts.
        runBlocking {
            koin.get<GatewayInteractor>().fetchEndpoint()
            koin.get<MetadataInteractor>().getMetadata()
            koin.get<GetDeviceIdpLoginDataInteractor>().fetch()
        }
        val host = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // start returns the observer and asks the host to start GateActivity. That intent is taken
        // from the host's started-activity queue and launched through ActivityScenario.
        val observer = GateActivity.start(host)
        DispatcherScope.mainCoroutineScope.launch { observer.flow.collect { choices += it } }
        scenario = ActivityScenario.launch(shadowOf(host).nextStartedActivity)
    }

    private fun text(id: Int, vararg args: Any) = app.getString(id, *args)

    @Test fun buttonsFollowTheAllowedOrderAndATapReportsItsPlatform() {
        open()
        val order = listOf(R.string.devplaysdk_socialauth_googleplaygame, R.string.devplaysdk_socialauth_google,
            R.string.devplaysdk_socialauth_apple, R.string.devplaysdk_socialauth_facebook, R.string.devplaysdk_socialauth_email,
            R.string.devplaysdk_socialauth_guest)
        // Reads each button's top edge in the expected order. The list equals its sorted copy only
        // if the buttons are laid out top to bottom in that order.
        val tops = order.map { rule.onNodeWithText(text(it)).getUnclippedBoundsInRoot().top.value }
        assertEquals(tops.sorted(), tops)
        rule.onNodeWithText(text(R.string.devplaysdk_socialauth_apple)).performClick()
        rule.waitForIdle()
        assertEquals(listOf<GateState>(GateState.Login(LoginPlatform.Apple)), choices)
        scenario.onActivity { assertTrue(it.isFinishing) }
    }

    @Test fun previousAccountsListLogInAndDelete() {
        open()
        rule.onNodeWithText(text(R.string.solvedex_button_existingaccount_login)).performClick()
        // The expected label is computed with LastLoginDateType.from instead of a fixed string, so
        // the check holds whatever the current date is.
        mapOf("first@example.com" to 1767225600L, "second@example.com" to 1764547200L).forEach { (email, dt) ->
            rule.onNodeWithText(email).assertIsDisplayed()
            rule.onNodeWithText(when (val date = LastLoginDateType.from(dt)) {
                LastLoginDateType.Today -> text(R.string.access_date_today)
                is LastLoginDateType.DaysAgo -> text(R.string.access_date_nday, date.amount)
                is LastLoginDateType.MonthsAgo -> text(R.string.access_date_nmonth, date.amount)
                is LastLoginDateType.YearsAgo -> date.date
            }).assertIsDisplayed()
        }

        // Index 1 is the second account's delete icon. The wait ends once that email has left the
        // list, and then only member 1001 may remain stored.
        rule.onAllNodesWithContentDescription("Delete")[1].performClick()
        rule.waitUntil(5000) { rule.onAllNodesWithText("second@example.com").fetchSemanticsNodes().isEmpty() }
        assertEquals(listOf(1001L), koin.get<AuthGateMetadataManager>().deviceIdpLoginData!!.map { it.memberId })

        rule.onNodeWithText("first@example.com").performClick()
        rule.waitForIdle()
        assertEquals(listOf<GateState>(GateState.DeviceIdpLogin(LoginPlatform.Google, 1001, "first@example.com", true)), choices)
        // httpRequest events are dropped, leaving the gate's own events, which must arrive in
        // exactly this order.
        assertEquals(listOf("entranceGate", "entranceDeviceIdp", "deleteDeviceIdp", "selectGate"), events.filter { it != "httpRequest" })
    }

    @Test fun backLeavesTheListThenTheGate() {
        open()
        // Presses back through the activity's dispatcher and waits for the UI to settle.
        val back = { scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }; rule.waitForIdle() }
        rule.onNodeWithText(text(R.string.solvedex_button_existingaccount_login)).performClick()
        back()
        rule.onNodeWithText(text(R.string.devplaysdk_socialauth_apple)).assertIsDisplayed()
        // Leaving the list returns to the buttons without emitting anything; only the second back
        // emits Back.
        assertEquals(emptyList<GateState>(), choices)
        back()
        assertEquals(listOf<GateState>(GateState.Back), choices)
    }

    @Test fun aDeleteTheServerDoesNotTakeKeepsTheAccount() {
        open()
        // With the server stopped, deleting 1002 fails with HttpError and both member ids stay in
        // the stored login data.
        server.stop()
        assertEquals(SolveDexResult.Failure(SolveDexResponseCode.HttpError), runBlocking { koin.get<DeleteDeviceIdpInteractor>().delete(1002) })
        assertEquals(listOf(1001L, 1002L), koin.get<AuthGateMetadataManager>().deviceIdpLoginData!!.map { it.memberId })
    }
}
