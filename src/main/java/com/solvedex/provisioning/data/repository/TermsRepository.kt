/*
 * Contract for persisting terms agreement results, reading stored terms content, state and region,
 * and clearing them. Login terms data is set from a raw JSON string, so implementations may throw
 * JSONException when it cannot be parsed.
 */
package com.solvedex.provisioning.data.repository

import com.solvedex.provisioning.domain.model.TermsContent
import com.solvedex.provisioning.domain.model.TermsResult
import com.solvedex.provisioning.domain.model.TermsState
import org.json.JSONException

internal interface TermsRepository {
    fun saveInitialTermsResultData(result: List<TermsResult>)
    fun saveLoginTermsResultData(result: List<TermsResult>)
    fun updatePushAgreementStatus(result: List<TermsResult>)
    fun getTermsData(): List<TermsContent>
    fun getTermsState(): TermsState?
    fun getTermsRegion(): String?
    @Throws(JSONException::class)
    fun setLoginTermsData(state: String, region: String, contentsJson: String)
    fun clearTermsData()
}
