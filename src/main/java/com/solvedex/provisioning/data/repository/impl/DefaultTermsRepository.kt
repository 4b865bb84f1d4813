package com.solvedex.provisioning.data.repository.impl

import com.solvedex.provisioning.data.repository.TermsRepository
import com.solvedex.provisioning.data.store.TermsDataStore
import com.solvedex.provisioning.domain.model.TermsContent
import com.solvedex.provisioning.domain.model.TermsResult
import com.solvedex.provisioning.domain.model.TermsState
import org.json.JSONArray

/**
 * Example for saveInitialTermsResultData: saved 1 agreed and 2 declined, plus a new 2 agreed,
 * gives 1 agreed then 2 agreed.
 */
internal class DefaultTermsRepository(private val termsDataStore: TermsDataStore) : TermsRepository {
    /** New answers are saved together with the earlier ones; a new answer replaces an earlier one for the same term. */
    override fun saveInitialTermsResultData(result: List<TermsResult>) = termsDataStore.updateDeviceDependencyTerms(
        termsDataStore.getDeviceDependencyTerms().orEmpty().filter { saved -> result.none { it.id == saved.id } }
            .map { TermsResult(it.id, it.isAgreed) } + result)

    override fun saveLoginTermsResultData(result: List<TermsResult>) = termsDataStore.saveUpdatedTermsAfterLogin(result)

    /** Nothing in this SDK keeps a push agreement apart from the saved terms results. */
    override fun updatePushAgreementStatus(result: List<TermsResult>) {}

    override fun getTermsData(): List<TermsContent> = termsDataStore.contents

    /**
     * A state that matches no key gives null, not None.
     */
    override fun getTermsState(): TermsState? = TermsState.entries.firstOrNull { it.key == termsDataStore.state }

    override fun getTermsRegion(): String = termsDataStore.region

    /** contentsJson is a JSON array of terms as the metadata sends them. */
    override fun setLoginTermsData(state: String, region: String, contentsJson: String) {
        // Malformed JSON throws JSONException before anything is stored, so the earlier terms
        // stay.
        val array = JSONArray(contentsJson)
        val contents = (0 until array.length()).map {
            val item = array.getJSONObject(it)
            // A missing id or title throws JSONException; a missing url reads as empty and a
            // missing required as false.
            TermsContent(item.getInt("id"), item.getString("title"), item.optString("url"), item.optBoolean("required"))
        }
        termsDataStore.set(state, region, contents)
    }

    override fun clearTermsData() = termsDataStore.deleteTermsContentFromMemory()
}
