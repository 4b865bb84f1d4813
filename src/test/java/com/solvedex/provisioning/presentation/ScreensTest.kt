/*
 * Drives the age-check and terms screens through Robolectric and Compose test tags, and checks
 * both what each screen shows and what it stores. Before each test the SDK is initialised and the
 * provisioning Koin module is loaded, so every dependency comes from that one Koin instance. Each
 * test subscribes to an observer's flow before launching the activity, works the screen, then
 * waits for the flow's first value. It finishes by reading the saved result back from the
 * repository or data store.
 */
package com.solvedex.provisioning.presentation

import android.app.AlertDialog
import android.app.Application
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.solvedex.core.CultureManager
import com.solvedex.core.SolveDexSDK
import com.solvedex.core.di.SolveDexKoinContext
import com.solvedex.provisioning.data.repository.AgetestRepository
import com.solvedex.provisioning.data.store.TermsDataStore
import com.solvedex.provisioning.di.ProvisioningModule
import com.solvedex.provisioning.domain.model.TermsContent
import com.solvedex.provisioning.domain.observer.AgetestObserver
import com.solvedex.provisioning.domain.observer.TermsObserver
import com.solvedex.provisioning.presentation.view.AgetestActivity
import com.solvedex.provisioning.presentation.view.TermsActivity
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    /**
     * An empty compose rule launches nothing itself: each test starts its activity through
     * ActivityScenario, and the rule then finds the Compose content that activity sets.
     */
    @get:Rule val rule = createEmptyComposeRule()
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * This is re-read on each use and throws if the SDK has not set up its Koin app, so it only
     * works after start has run.
     */
    private val koin get() = SolveDexKoinContext.koinApp!!.koin

    @Before fun start() {
        SolveDexSDK.initialize(app)
        koin.loadModules(listOf(ProvisioningModule.module))
    }

    /**
     * UNDISPATCHED runs the coroutine on the calling thread up to its first suspension, so first()
     * is already collecting before the activity launches. A value the screen emits during the test
     * is therefore seen. Later await calls block until that first value arrives.
     */
    private fun <T> awaitFirst(flow: kotlinx.coroutines.flow.Flow<T>) =
        GlobalScope.async(Dispatchers.Default, CoroutineStart.UNDISPATCHED) { flow.first() }

    @Test fun ageUnderTheCountryMinimumWarnsAndAnAgeAboveIsSavedAndReported() {
        // The country sets which minimum age applies; the warning checked below names 16 for this
        // country.
        CultureManager.setCurrentCountry("DE")
        val result = awaitFirst(koin.get<AgetestObserver>().flow)
        ActivityScenario.launch(AgetestActivity::class.java)
        // Fifteen presses give an age one short of the minimum, so OK must show the warning rather
        // than save.
        repeat(15) { rule.onNodeWithTag("btn_plus").performClick() }
        rule.onNodeWithTag("btn_ok").performClick()
        rule.onNodeWithText("You must be 16 or older", substring = true).assertExists()
        rule.onNodeWithTag("btn_retry").performClick()
        // After retry, 16 presses must read exactly 16, so retry has to put the count back to its
        // starting value.
        repeat(16) { rule.onNodeWithTag("btn_plus").performClick() }
        rule.onNodeWithText("16").assertExists()
        rule.onNodeWithTag("btn_ok").performClick()
        assertTrue(runBlocking { result.await() })
        assertTrue(koin.get<AgetestRepository>().doesExistHistory())
    }

    @Test fun startIsEnabledOnceTheRequiredTermsAreAgreedAndTheResultIsSaved() {
        // Region korea makes the screen list the terms in Compose. Term 1 is required (true) and
        // term 3 is optional with an empty URL.
        koin.get<TermsDataStore>().set("must_open", "korea", listOf(
            TermsContent(1, "Terms of the game", "https://localhost/terms/1", true),
            TermsContent(3, "Night push", "", false),
        ))
        val result = awaitFirst(koin.get<TermsObserver>().flow)
        ActivityScenario.launch(TermsActivity::class.java)
        rule.onNodeWithText("Terms of the game").assertExists()
        // Nothing is agreed yet, so start must be disabled.
        rule.onNodeWithTag("btn_start").assertIsNotEnabled()
        rule.onNodeWithTag("sel_agree_all").performClick()
        rule.onNodeWithTag("btn_start").assertIsEnabled()
        // A second press on agree-all clears every agreement, which disables start again.
        rule.onNodeWithTag("sel_agree_all").performClick()
        rule.onNodeWithTag("btn_start").assertIsNotEnabled()
        // Tapping only the required term enables start, so the optional term does not gate it.
        rule.onNodeWithText("Terms of the game").performClick()
        rule.onNodeWithTag("btn_start").assertIsEnabled().performClick()
        assertTrue(runBlocking { result.await() })
        // Stored in the given order: the required term agreed, the optional one left unagreed.
        assertEquals(listOf(1 to true, 3 to false), koin.get<TermsDataStore>().getDeviceDependencyTerms()!!.map { it.id to it.isAgreed })
    }

    @Test fun outsideKoreaAndGdprASystemDialogOpensTheTermsPageAndOkAgreesToThem() {
        // A non-Korean region shows a platform AlertDialog instead of the Compose list, so the
        // checks go through Robolectric's dialog shadows.
        koin.get<TermsDataStore>().set("must_open", "global", listOf(TermsContent(21, "Terms of Service", "https://localhost/terms/21", true)))
        val result = awaitFirst(koin.get<TermsObserver>().flow)
        val scenario = ActivityScenario.launch(TermsActivity::class.java)
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals("Notice", shadowOf(dialog).title)
        // The neutral button opens the term's page in another activity. Idling the looper runs the
        // posted work before the started intent is read.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        ShadowLooper.idleMainLooper()
        scenario.onActivity { assertEquals("https://localhost/terms/21", shadowOf(it).nextStartedActivity.dataString) }
        // The dialog stays open after the page is opened, so the user can still agree.
        assertTrue(dialog.isShowing)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).apply { assertEquals("OK", text) }.performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(runBlocking { result.await() })
        assertEquals(listOf(21 to true), koin.get<TermsDataStore>().getDeviceDependencyTerms()!!.map { it.id to it.isAgreed })
    }
}
