/*
 * Suspends to fetch a server endpoint, returned wrapped in a SolveDexResult.
 */
package com.solvedex.provisioning.domain.interactor

import com.solvedex.core.domain.SolveDexResult
import com.solvedex.provisioning.domain.model.ServerEndpoint

internal interface GatewayInteractor {
    suspend fun fetchEndpoint(): SolveDexResult<ServerEndpoint>
}
