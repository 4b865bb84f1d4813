/*
 * Contract for fetching device metadata remotely, reading the cached copy, and changing its cache
 * lifetime.
 */
package com.solvedex.provisioning.data.repository

import com.solvedex.core.domain.SolveDexResult
import com.solvedex.provisioning.domain.model.CoreMetadata

internal interface MetadataRepository {
    suspend fun getMetadata(deviceId: String): SolveDexResult<CoreMetadata>
    fun getCachedMetadata(): CoreMetadata?
    fun updateCacheTtl(ttl: Long)
}
