package com.solvedex.provisioning.domain.interactor.impl

import com.solvedex.core.di.SolveDexKoinComponent
import com.solvedex.core.domain.SolveDexResult
import com.solvedex.identifier.data.repository.AdvertisingIdRepository
import com.solvedex.provisioning.data.repository.GatewayRepository
import com.solvedex.provisioning.domain.interactor.GatewayInteractor
import com.solvedex.provisioning.domain.model.ServerEndpoint

internal class DefaultGatewayInteractor(
    private val gatewayRepository: GatewayRepository,
    private val advertisingIdRepository: AdvertisingIdRepository
) : GatewayInteractor, SolveDexKoinComponent {
    /**
     * On success the endpoint is declared in the SDK's Koin, which builds the reception server's
     * services on its address.
     */
    override suspend fun fetchEndpoint(): SolveDexResult<ServerEndpoint> {
        // The advertising id is the only identifier this call passes to the repository.
        val result = gatewayRepository.fetchServerEndpoint(advertisingIdRepository.getId())
        // Declaring the endpoint lets the reception services resolve; on a failure nothing is
        // declared and they stay unavailable.
        result.get()?.let { getKoin().declare(it) }
        return result
    }
}
