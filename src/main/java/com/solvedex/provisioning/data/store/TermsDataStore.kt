/*
 * Stores terms state in two places: state, region and contents are held only in memory, and
 * agreement records plus a login flag are kept as strings in PlayerPrefs. Both update paths stamp
 * each TermsResult with the current epoch seconds. Device-dependency records are written with
 * Gson, while post-login records are written with org.json, and both are read back through Gson
 * into TermsSavedDataWrapper.
 */
package com.solvedex.provisioning.data.store

import com.solvedex.core.storage.PlayerPrefs
import com.solvedex.provisioning.data.entity.TermsSavedData
import com.solvedex.provisioning.data.entity.TermsSavedDataWrapper
import com.solvedex.provisioning.domain.model.TermsContent
import com.solvedex.provisioning.domain.model.TermsResult
import com.google.gson.Gson

import org.json.JSONArray
import org.json.JSONObject

internal class TermsDataStore(
    private val playerPrefsObfuscate: PlayerPrefs,
) {
    /**
     * These three strings are the PlayerPrefs keys, and they are used exactly as written.
     */
    private val deviceDependencyTermsWhenLoginKey = "jHpGPVkjcAhIzfXcHjuE"
    private val deviceDependencyTermsUpdateKey = "arPcFSLRCIotDBgnprwM"
    private val termsUpdateKey = "cICggfQengQsQkJSCdus"

    // Non-JSON
    var state: String = ""
        private set
    var region: String = ""
        private set
    var contents: List<TermsContent> = emptyList()
        private set

    /**
     * Replaces all three in-memory fields together, and nothing set here is persisted.
     */
    internal fun set(termsState: String, termsRegion: String, termsContents: List<TermsContent>) {
        state = termsState
        region = termsRegion
        contents = termsContents
    }

    /**
     * Each agreement is stamped in seconds, for example 1700000123456 ms becomes 1700000123. The
     * in-memory contents are then cleared after saving.
     */
    internal fun updateDeviceDependencyTerms(terms: List<TermsResult>) {
        val mapped = terms.map {
            TermsSavedData(
                id = it.id,
                isAgreed = it.agreed,
                agreeDt = System.currentTimeMillis() / 1000
            )
        }

        val json = Gson().toJson(TermsSavedDataWrapper(terms_update = mapped))
        playerPrefsObfuscate.setString(deviceDependencyTermsUpdateKey, json)
        contents = emptyList()
    }

    /**
     * Returns null when the stored string is empty, and otherwise returns the parsed terms_update
     * list.
     */
    internal fun getDeviceDependencyTerms(): List<TermsSavedData>? {
        val json = playerPrefsObfuscate.getString(deviceDependencyTermsUpdateKey, "")
        if (json.isEmpty()) {
            return null
        }

        return Gson().fromJson(json, TermsSavedDataWrapper::class.java).terms_update
    }

    internal fun deleteTermsContentFromMemory() {
        contents = emptyList()
    }

    /**
     * Returns true only when the stored string is exactly "true", so an empty or absent value
     * reads as false.
     */
    internal fun checkDeviceDependencyTermsWhenLogin(): Boolean {
        return playerPrefsObfuscate.getString(deviceDependencyTermsWhenLoginKey) == "true"
    }

    internal fun updateDeviceDependencyTermsWhenLoginFlag(save: Boolean) {
        // Passing false stores an empty string instead of removing the key, and the check above
        // treats that as false.
        val newValue = if (save) "true" else ""
        playerPrefsObfuscate.setString(deviceDependencyTermsWhenLoginKey, newValue)
    }

    /**
     * Uses the same mapping as the device-dependency update, but serializes through
     * convertTermsToJson and leaves the in-memory contents unchanged.
     */
    internal fun saveUpdatedTermsAfterLogin(terms: List<TermsResult>) {
        val mapped = terms.map {
            TermsSavedData(
                id = it.id,
                isAgreed = it.agreed,
                agreeDt = System.currentTimeMillis() / 1000
            )
        }

        playerPrefsObfuscate.setString(termsUpdateKey, convertTermsToJson(mapped).toString())
    }

    /**
     * Parses the JSON written by convertTermsToJson with Gson, so its key names must stay in line
     * with the names TermsSavedDataWrapper expects.
     */
    internal fun getUpdatedTermsAfterLogin(): List<TermsSavedData>? {
        val json = playerPrefsObfuscate.getString(termsUpdateKey, "")
        if (json.isEmpty()) {
            return null
        }

        return Gson().fromJson(json, TermsSavedDataWrapper::class.java).terms_update
    }

    internal fun deleteUpdatedTermsAfterLogin() {
        playerPrefsObfuscate.remove(termsUpdateKey)
    }

    /**
     * Produces {"terms_update":[{"id":…,"agree_dt":…,"is_agreed":…}]}, and an empty list gives an
     * empty array.
     */
    private fun convertTermsToJson(terms: List<TermsSavedData>): JSONObject {
        val term = JSONObject()
        val termArray = JSONArray()

        for (termData in terms) {
            val data = JSONObject().apply {
                put("id", termData.id)
                put("agree_dt", termData.agreeDt)
                put("is_agreed", termData.isAgreed)
            }

            termArray.put(data)
        }

        term.put("terms_update", termArray)
        return term
    }
}
