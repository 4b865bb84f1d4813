/*
 * Loads core metadata through a suspending call, exposes a cached copy that may be null, and sets
 * the cache lifetime.
 */
package com.solvedex.provisioning.domain.interactor

import com.solvedex.core.domain.SolveDexResult
import com.solvedex.provisioning.domain.model.CoreMetadata

internal interface MetadataInteractor {
    suspend fun getMetadata(): SolveDexResult<CoreMetadata>
    val cachedMetadata: CoreMetadata?
    fun updateCacheTtl(ttl: Long)
}
