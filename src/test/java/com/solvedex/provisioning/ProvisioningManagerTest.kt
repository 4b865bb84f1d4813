/*
 * Drives ProvisioningManager.load end to end from a plain host Activity, against a ServerStandIn
 * server whose JSON data file the test copies and edits between loads. The host's started intents
 * are taken from its shadow and launched with ActivityScenario, so the age-test and terms screens
 * can be stepped through by test tag or visible text. Every delegate callback appends one string
 * to calls, and each load is expected to produce exactly one. Waiting polls that list while idling
 * the main looper, so work posted there can run.
 */
package com.solvedex.provisioning

import android.Manifest
import android.app.Activity
import android.app.Application
import android.os.Looper.getMainLooper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.solvedex.breadcrumb.BreadcrumbManager
import com.solvedex.core.CultureManager
import com.solvedex.core.SolveDexSDK
import com.solvedex.core.di.SolveDexKoinContext
import com.solvedex.provisioning.data.repository.AgetestRepository
import com.solvedex.provisioning.data.store.MetadataCacheStore
import com.solvedex.provisioning.data.store.TermsDataStore
import com.solvedex.provisioning.manager.ProvisioningDelegate
import com.solvedex.provisioning.manager.ProvisioningManager
import com.solvedex.provisioning.presentation.view.AgetestActivity
import com.solvedex.provisioning.presentation.view.TermsActivity
import com.solvedex.stub.server.ServerStandIn
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** ProvisioningManager.load from a host activity against the server stand-in, as the game runs it. */
@RunWith(RobolectricTestRunner::class)
class ProvisioningManagerTest {
    /**
     * An empty compose rule launches nothing; it finds the Compose content of the activities the
     * test launches through ActivityScenario.
     */
    @get:Rule val rule = createEmptyComposeRule()
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * Delegate callbacks may append from another thread while the test thread reads the list.
     */
    private val calls = CopyOnWriteArrayList<String>()
    private val delegate = object : ProvisioningDelegate {
        override fun onSucceeded(metadata: String) { calls += "succeeded $metadata" }
        override fun onMaintenance(maintenanceInfo: String) { calls += "maintenance $maintenanceInfo" }
        override fun onForceUpdate(updateInfo: String) { calls += "forceUpdate $updateInfo" }
        override fun onFailed(code: Int) { calls += "failed $code" }
    }

    /**
     * Polls up to 1000 times, idling the main looper and sleeping 10 ms each round, about 10 s in
     * all, then fails and prints the calls recorded so far.
     */
    private fun waitFor(condition: () -> Boolean) {
        repeat(1000) { if (condition()) return; shadowOf(getMainLooper()).idle(); Thread.sleep(10) }
        throw AssertionError("timed out, calls: $calls")
    }

    /**
     * Deleting the metadata cache makes each load ask the server again instead of reusing the
     * previous metadata. The extra idle after the first callback lets a second one surface, and
     * single() then fails.
     */
    private fun load(host: Activity): String {
        calls.clear()
        SolveDexKoinContext.koinApp!!.koin.get<MetadataCacheStore>().deleteCache()
        ProvisioningManager.load(host, delegate)
        waitFor { calls.isNotEmpty() }
        shadowOf(getMainLooper()).idle()
        return calls.single()
    }

    @Test fun loadShowsAgeTestAndTermsThenReportsEachOutcome() {
        // Works on a temporary copy, so edits never change ServerStandIn.DATA_FILE itself.
        val data = File.createTempFile("server-data", ".json").apply { writeText(File(ServerStandIn.DATA_FILE).readText()) }
        // Parses the copy, applies the change to its root object and writes the result back over
        // the file.
        fun edit(change: JsonObject.() -> Unit) = data.writeText(JsonParser.parseString(data.readText()).asJsonObject.apply(change).toString())
        val server = ServerStandIn.start(data.path)
        // The gateway URL must be in the meta-data before SolveDexSDK.initialize reads the
        // manifest.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName)
            .applicationInfo!!.metaData.putString("com.melletia.plugin.GatewayUrl", server.url)
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        SolveDexSDK.initialize(app)
        BreadcrumbManager.initialize()
        CultureManager.setCurrentCountry("KR")
        // setup() creates, starts and resumes a bare Activity; activities it starts are recorded
        // on its shadow and launched by the test.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()

        calls.clear()
        ProvisioningManager.load(host, delegate)
        // The first started activity is the age test, sent back once before the real pass.
        waitFor { shadowOf(host).peekNextStartedActivity() != null }
        // Back on the age test (Robolectric's scenario then destroys it) opens it again
        ActivityScenario.launch<AgetestActivity>(shadowOf(host).nextStartedActivity).onActivity { it.onBackPressedDispatcher.onBackPressed() }.close()
        waitFor { shadowOf(host).peekNextStartedActivity() != null }
        val ageIntent = shadowOf(host).nextStartedActivity
        assertEquals(AgetestActivity::class.java.name, ageIntent.component!!.className)
        ActivityScenario.launch<AgetestActivity>(ageIntent)
        // Twenty presses of btn_plus raise the entered age before btn_ok submits it; the flow then
        // moves on to terms, so that age passed.
        repeat(20) { rule.onNodeWithTag("btn_plus").performClick() }
        rule.onNodeWithTag("btn_ok").performClick()
        waitFor { shadowOf(host).peekNextStartedActivity() != null }
        val termsIntent = shadowOf(host).nextStartedActivity
        assertEquals(TermsActivity::class.java.name, termsIntent.component!!.className)
        ActivityScenario.launch<TermsActivity>(termsIntent)
        // Only the two required items are ticked before starting; the third term is left unticked
        // and is later stored as declined.
        rule.onNodeWithText("[Required] Terms of Service").performClick()
        rule.onNodeWithText("[Required] Privacy Policy").performClick()
        rule.onNodeWithTag("btn_start").performClick()
        waitFor { calls.isNotEmpty() }
        // Success hands over the metadata JSON, whose allowed IdP list starts with GooglePlay.
        assertTrue(calls.toString(), calls.single().startsWith("succeeded {\"allowed_idps\":[\"GooglePlay\""))
        assertTrue(SolveDexKoinContext.koinApp!!.koin.get<AgetestRepository>().doesExistHistory())

        // once the metadata cache has expired, terms answered before, agreed or declined, are not asked again
        assertTrue(load(host).startsWith("succeeded"))
        // The second load starts no activity: the age history exists and the terms have answers.
        assertNull(shadowOf(host).peekNextStartedActivity())
        // Terms 1 and 2 were ticked and term 3 was not, so it is stored as not agreed.
        assertEquals(listOf(1 to true, 2 to true, 3 to false),
            SolveDexKoinContext.koinApp!!.koin.get<TermsDataStore>().getDeviceDependencyTerms()!!.map { it.id to it.isAgreed })

        // Turning maintenance on makes the next load report maintenance, carrying the message from
        // the server data.
        edit { getAsJsonObject("maintenance").addProperty("on_going", true); getAsJsonObject("maintenance").addProperty("message", "back soon") }
        assertTrue(load(host).let { it.startsWith("maintenance") && it.contains("\"message\":\"back soon\"") })
        // With maintenance off again, a min_app_version of 9.0.0 turns the next load into a forced
        // update.
        edit { getAsJsonObject("maintenance").addProperty("on_going", false); addProperty("min_app_version", "9.0.0") }
        assertTrue(load(host).startsWith("forceUpdate {\"type\":\"FORCE_UPDATE\""))
        server.stop()
        // With no server answering, the delegate receives failure code -1.
        assertEquals("failed -1", load(host))
    }
}
