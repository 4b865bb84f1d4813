/*
 * Fetches core metadata by pairing the metadata repository with the advertising ID, and passes
 * cache reads and TTL updates straight through. The interactor holds no state; caching lives in
 * the repository it calls.
 */
package com.solvedex.provisioning.domain.interactor.impl

import com.solvedex.core.domain.SolveDexResult
import com.solvedex.identifier.data.repository.AdvertisingIdRepository
import com.solvedex.provisioning.data.repository.MetadataRepository
import com.solvedex.provisioning.domain.interactor.MetadataInteractor
import com.solvedex.provisioning.domain.model.CoreMetadata

internal class DefaultMetadataInteractor(
    private val metadataRepository: MetadataRepository,
    private val advertisingIdRepository: AdvertisingIdRepository
) : MetadataInteractor {

    override suspend fun getMetadata(): SolveDexResult<CoreMetadata> {
        // The advertising ID is read on every call and passed as the request argument. The
        // repository's result is returned as is, whether it succeeded or failed.
        return metadataRepository.getMetadata(advertisingIdRepository.getId())
    }

    /**
     * Read from the repository on each access rather than stored, so it reflects the current cache
     * and may be null.
     */
    override val cachedMetadata: CoreMetadata?
        get() = metadataRepository.getCachedMetadata()

    override fun updateCacheTtl(ttl: Long) {
        metadataRepository.updateCacheTtl(ttl)
    }
}
