/*
 * Gson shape of the reception server's metadata. DefaultMetadataRepository caches it, turns it
 * into CoreMetadata, and copies its maintenance, update, terms and allowed IdPs into their
 * holders.
 */
package com.solvedex.provisioning.data.dto

import com.solvedex.core.network.SolveDexResponse
import com.solvedex.core.network.entity.SolveDexResponseCode
import com.solvedex.provisioning.domain.model.TermsContent

/** The reception server's metadata; property names match the wire keys. cache_ttl is in seconds. */
internal data class MetadataResponse(
    override val code: SolveDexResponseCode,
    val cache_ttl: Long,
    val maintenance: Maintenance,
    val update: Update,
    val terms: Terms,
    val allowed_idps: List<String>,
    val device_idp_login_enabled: Boolean,
) : SolveDexResponse {
    /**
     * The repository copies this field by field into the Maintenance object.
     */
    data class Maintenance(val on_going: Boolean, val url: String, val message: String, val end_time: Long, val extra: String)
    data class Update(val force_update: Boolean, val url: String)
    data class Terms(val state: String, val region: String, val contents: List<TermsContent>)
}
