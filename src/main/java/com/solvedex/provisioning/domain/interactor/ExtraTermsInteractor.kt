/*
 * Reads, stores and clears terms data; storing login terms from a JSON string may throw
 * JSONException.
 */
package com.solvedex.provisioning.domain.interactor

import org.json.JSONException

interface ExtraTermsInteractor {
    fun mustOpen(): Boolean
    @Throws(JSONException::class)
    fun updateLoginExtraTermsData(state: String, region: String, contentsJson: String)
    fun isTermsDataRemain(): Boolean
    fun clearTermsData()
}
