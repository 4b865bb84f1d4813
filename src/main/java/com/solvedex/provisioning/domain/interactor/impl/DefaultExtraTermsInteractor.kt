/*
 * Pass-through to TermsRepository for the login terms flow. Each method delegates a single call
 * and adds no state of its own.
 */
package com.solvedex.provisioning.domain.interactor.impl

import com.solvedex.provisioning.data.repository.TermsRepository
import com.solvedex.provisioning.domain.interactor.ExtraTermsInteractor
import com.solvedex.provisioning.domain.model.TermsState
import org.json.JSONException

internal class DefaultExtraTermsInteractor(private val termsRepository: TermsRepository) :
    ExtraTermsInteractor {
    /**
     * Checks the state only, unlike mustCheckTerms in the check phase, which also requires
     * non-empty terms data.
     */
    override fun mustOpen(): Boolean {
        return termsRepository.getTermsState() == TermsState.MustOpen
    }

    /**
     * Any JSONException raised by the repository propagates to the caller unchanged.
     */
    @Throws(JSONException::class)
    override fun updateLoginExtraTermsData(state: String, region: String, contentsJson: String) {
        termsRepository.setLoginTermsData(state, region, contentsJson)
    }

    override fun isTermsDataRemain(): Boolean {
        return termsRepository.getTermsData().isNotEmpty()
    }

    override fun clearTermsData() {
        termsRepository.clearTermsData()
    }
}
