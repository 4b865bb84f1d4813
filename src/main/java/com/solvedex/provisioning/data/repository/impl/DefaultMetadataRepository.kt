/*
 * Supplies the provisioning metadata, returning the cached copy when one exists and otherwise
 * asking the reception server. A fresh answer is stored with its TTL. Its terms, maintenance,
 * update and allowed-IdP parts are then pushed into shared holders, and the caller gets a
 * CoreMetadata trimmed to the allowed IdPs, the device IdP login flag and the terms region. Every
 * failure becomes a SolveDexResult.Failure carrying a response code.
 */
package com.solvedex.provisioning.data.repository.impl

import com.melletia.plugin.identifier.MelletiaId
import com.solvedex.core.AuthGateMetadataManager
import com.solvedex.core.CultureManager
import com.solvedex.core.data.SolveDexConfig
import com.solvedex.core.domain.SolveDexResult
import com.solvedex.core.exception.SolveDexAPIException
import com.solvedex.core.network.ErrorNetworkResult
import com.solvedex.core.network.ErrorSolveDexResult
import com.solvedex.core.network.Success
import com.solvedex.core.network.entity.SolveDexResponseCode
import com.solvedex.core.network.executeWithRetry
import com.solvedex.core.network.toNetworkResult
import com.solvedex.core.network.toSolveDexResponse
import com.solvedex.provisioning.data.dto.MetadataRequest
import com.solvedex.provisioning.data.dto.MetadataResponse
import com.solvedex.provisioning.data.repository.MetadataRepository
import com.solvedex.provisioning.data.service.MetadataRemoteService
import com.solvedex.provisioning.data.store.MetadataCacheStore
import com.solvedex.provisioning.data.store.TermsDataStore
import com.solvedex.provisioning.domain.model.CoreMetadata
import com.solvedex.provisioning.manager.Maintenance
import com.solvedex.provisioning.manager.Update

/**
 * [remoteService] is null until the gateway has answered the reception address. A fetched
 * metadata is cached and handed on to terms, maintenance, update and the allowed IdPs.
 */
internal class DefaultMetadataRepository(
    private val remoteService: () -> MetadataRemoteService?,
    private val cacheStore: MetadataCacheStore,
    private val termsDataStore: TermsDataStore,
    private val authGateMetadataManager: AuthGateMetadataManager,
    private val config: SolveDexConfig
) : MetadataRepository {
    /**
     * A cache hit returns at once, skipping both the network and handOn, so the shared holders
     * keep whatever the last fetch put there.
     */
    override suspend fun getMetadata(deviceId: String): SolveDexResult<CoreMetadata> {
        cacheStore.getCachedMetadata()?.response?.let { return SolveDexResult.Success(it.code, it.toCoreMetadata()) }
        // Returns Failure(Unknown) without sending any request while no service can be built.
        val service = remoteService() ?: return SolveDexResult.Failure(SolveDexResponseCode.Unknown)
        val request = MetadataRequest(
            device_type = "android",
            store = config.store.key,
            language = CultureManager.getCurrentLanguageCode().isoCode,
            app_version = config.appVersion,
            mid = MelletiaId.get(),
            device_id = deviceId,
            fallback_country_code = CultureManager.getCurrentCountry(),
        )
        // The call goes through executeWithRetry first, then is folded into exactly one of the
        // three outcomes below.
        return when (val ret = service.getMetadata(request).executeWithRetry().toNetworkResult().toSolveDexResponse()) {
            is Success -> {
                cacheStore.updateMetadata(ret.data)
                cacheStore.updateTtl(ret.data.cache_ttl)
                // Only a fresh answer reaches handOn; cache hits never overwrite the holders.
                handOn(ret.data)
                SolveDexResult.Success(ret.data.code, ret.data.toCoreMetadata())
            }
            // As in the device IdP repository: API failures keep their code, others become HttpError.
            is ErrorNetworkResult -> SolveDexResult.Failure(
                (ret.throwable as? SolveDexAPIException)?.responseCode ?: SolveDexResponseCode.HttpError
            )
            is ErrorSolveDexResult -> SolveDexResult.Failure(ret.data.code)
        }
    }

    /**
     * Reads the cache only, with no network fallback; null when nothing is cached or the cached
     * entry has no response.
     */
    override fun getCachedMetadata(): CoreMetadata? = cacheStore.getCachedMetadata()?.response?.toCoreMetadata()

    /**
     * Changes the cache's TTL without refetching.
     */
    override fun updateCacheTtl(ttl: Long) = cacheStore.updateTtl(ttl)

    /**
     * Overwrites the global Maintenance and Update objects and the terms store with this response,
     * so their readers always see the latest fetched metadata.
     */
    private fun handOn(data: MetadataResponse) {
        // Terms this device already answered, agreed or declined, are not asked again.
        val answered = termsDataStore.getDeviceDependencyTerms().orEmpty().map { it.id }
        // Example: contents with ids 1, 2 and 3, plus a saved answer for 2, leave terms 1 and 3.
        // State and region are passed on unchanged.
        termsDataStore.set(data.terms.state, data.terms.region, data.terms.contents.filter { it.id !in answered })
        with(data.maintenance) {
            Maintenance.onGoing = on_going
            Maintenance.url = url
            Maintenance.message = message
            Maintenance.endTime = end_time
            Maintenance.extra = extra
        }
        Update.force = data.update.force_update
        Update.url = data.update.url
        // Passes on the same allowed_idps list that CoreMetadata carries.
        authGateMetadataManager.updateAllowedIdpList(data.allowed_idps)
    }

    /**
     * Maintenance, update and TTL are left out; the game's metadata carries only these three
     * fields.
     */
    private fun MetadataResponse.toCoreMetadata() = CoreMetadata(allowed_idps, device_idp_login_enabled, terms.region)
}
