/*
 * Contract for resolving the server endpoint set for a device, wrapped in SolveDexResult.
 */
package com.solvedex.provisioning.data.repository

import com.solvedex.core.domain.SolveDexResult
import com.solvedex.provisioning.domain.model.ServerEndpoint

internal interface GatewayRepository {
    suspend fun fetchServerEndpoint(deviceId: String): SolveDexResult<ServerEndpoint>
}
