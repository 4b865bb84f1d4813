/*
 * Checks provisioning's local rules without a server: login extra terms, metadata cache expiry,
 * stored terms answers, the age-test flag and the per-country minimum age. Most checks go through
 * classes resolved from the SDK's Koin after ProvisioningModule is added. The lazy koin
 * initializes the SDK and adds the module on first use within a test. tearDown closes the Koin app
 * afterwards, so the next test builds a fresh one.
 */
package com.solvedex.provisioning

import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import com.solvedex.core.SolveDexSDK
import com.solvedex.core.di.SolveDexKoinContext
import com.solvedex.core.storage.PlayerPrefs
import com.solvedex.provisioning.data.dto.MetadataResponse
import com.solvedex.provisioning.data.repository.AgetestRepository
import com.solvedex.provisioning.data.repository.TermsRepository
import com.solvedex.provisioning.data.store.MetadataCacheStore
import com.solvedex.provisioning.data.store.TermsDataStore
import com.solvedex.provisioning.di.ProvisioningModule
import com.solvedex.provisioning.domain.interactor.AgetestInteractor
import com.solvedex.provisioning.domain.interactor.CheckPhaseInteractor
import com.solvedex.provisioning.domain.interactor.ExtraTermsInteractor
import com.solvedex.provisioning.domain.interactor.TermsInteractor
import com.solvedex.provisioning.domain.model.TermsContent
import com.solvedex.provisioning.domain.model.TermsResult
import java.util.Date
import org.json.JSONException
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Provisioning's local rules, through the classes ProvisioningModule wires. */
@RunWith(RobolectricTestRunner::class)
class ProvisioningRulesTest {
    /**
     * JUnit creates a new test instance per test, so this lazy block runs at most once per test,
     * and only in tests that touch koin.
     */
    private val koin by lazy {
        SolveDexSDK.initialize(ApplicationProvider.getApplicationContext())
        SolveDexKoinContext.koinApp!!.modules(ProvisioningModule.module).koin
    }

    @After fun tearDown() {
        // The safe call tolerates a test that never started Koin.
        SolveDexKoinContext.koinApp?.close()
    }

    @Test fun loginTermsAreStoredAndAnswered() {
        val extra = koin.get<ExtraTermsInteractor>()
        // Before any login terms are stored, neither mustOpen nor isTermsDataRemain is true.
        assertFalse(extra.mustOpen() || extra.isTermsDataRemain())
        extra.updateLoginExtraTermsData("must_open", "gdpr", """[{"id":11,"title":"Terms","url":"","required":true}]""")
        assertTrue(extra.mustOpen() && extra.isTermsDataRemain())
        // The stored JSON array is parsed into TermsContent items that TermsInteractor then
        // exposes as termsData.
        assertEquals(listOf(TermsContent(11, "Terms", "", true)), koin.get<TermsInteractor>().termsData)
        extra.clearTermsData()
        assertFalse(extra.isTermsDataRemain())
        // Malformed JSON is not ignored: the update throws JSONException.
        assertThrows(JSONException::class.java) { extra.updateLoginExtraTermsData("must_open", "gdpr", "{") }
    }

    @Test fun metadataCacheKeepsItsTtlThenExpires() {
        // Built directly, not from Koin.
        val store = MetadataCacheStore()
        val response = Gson().fromJson("""{"code":0}""", MetadataResponse::class.java)
        // Back-dates the cached entry's receiveTime by the given seconds and then reads again, so
        // expiry is tested without waiting.
        val readAfter = { seconds: Long ->
            store.getCachedMetadata()?.receiveTime = Date(System.currentTimeMillis() - seconds * 1000)
            store.getCachedMetadata()
        }
        store.updateMetadata(response)
        store.updateTtl(0) // falls back to 20 s
        // A TTL of 0 means 20 s: an entry 20 s old is still returned and one 21 s old is not, so
        // the boundary is inclusive.
        assertNotNull(readAfter(20))
        assertNull(readAfter(21))
        // Still null without any back-dating: once expired, the entry does not come back.
        assertNull(store.getCachedMetadata())
        store.updateMetadata(response)
        store.updateTtl(60)
        // A TTL of 60 s: valid at 60 s, gone at 61 s.
        assertNotNull(readAfter(60))
        assertNull(readAfter(61))
    }

    @Test fun termsResultsRoundTripThroughStorage() {
        val repository = koin.get<TermsRepository>()
        val store = koin.get<TermsDataStore>()
        repository.saveInitialTermsResultData(listOf(TermsResult(1, true), TermsResult(3, false)))
        // Answers given after login are stored apart from the initial device answers and do not
        // show up among them.
        repository.saveLoginTermsResultData(listOf(TermsResult(11, true)))
        assertEquals(listOf(1 to true, 3 to false), store.getDeviceDependencyTerms()!!.map { it.id to it.isAgreed })
        // later answers join the earlier ones
        repository.saveInitialTermsResultData(listOf(TermsResult(3, true), TermsResult(4, false)))
        // Answers merge by id: 1 is kept, 3 changes to agreed, and 4 is appended after the
        // existing ids.
        assertEquals(listOf(1 to true, 3 to true, 4 to false), store.getDeviceDependencyTerms()!!.map { it.id to it.isAgreed })
        assertEquals(listOf(11 to true), store.getUpdatedTermsAfterLogin()!!.map { it.id to it.isAgreed })
    }

    @Test fun ageFlagRecordsWhetherAnAgeWasGiven() {
        val repository = koin.get<AgetestRepository>()
        val checkPhase = koin.get<CheckPhaseInteractor>()
        // With no result saved, the age test is required.
        assertTrue(checkPhase.mustTestAge())
        // Saving 20 or -1 marks the age as given; saving 0 makes the test required again.
        for ((age, asked) in listOf(20 to false, 0 to true, -1 to false)) {
            repository.saveResult(age)
            assertEquals(asked, checkPhase.mustTestAge())
        }
        // a stored value above 1 reads as given and is written back as 1
        PlayerPrefs.getInstance().setInt("_solvedex_agetest_key", 7)
        assertFalse(checkPhase.mustTestAge())
        assertEquals(1, PlayerPrefs.getInstance().getInt("_solvedex_agetest_key"))
    }

    @Test fun minimumAgeFollowsTheCountryTable() {
        val agetest = koin.get<AgetestInteractor>()
        // AT, CZ and DE give 14, 15 and 16, lower-case "de" matches DE, and both US and an empty
        // code give 13.
        assertEquals(listOf(14, 15, 16, 16, 13, 13), listOf("AT", "CZ", "DE", "de", "US", "").map(agetest::getMinAge))
        // 16 in DE passes and 15 does not: an age equal to the minimum counts as above it.
        assertTrue(agetest.isAboveMinAge(16, "DE"))
        assertFalse(agetest.isAboveMinAge(15, "DE"))
    }
}
