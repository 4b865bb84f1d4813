package com.solvedex.provisioning.di

import com.solvedex.core.data.SolveDexConfig
import com.solvedex.provisioning.data.datasource.GatewayDataSource
import com.solvedex.provisioning.data.repository.GatewayRepository
import com.solvedex.provisioning.data.repository.impl.DefaultGatewayRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

// Koin single definition that builds the gateway repository from its injected dependencies.
internal object GatewayRepositoryDefinition :
    Function2<Scope, ParametersHolder, GatewayRepository> {

    /**
     * Ignores params; both dependencies are resolved from the scope on each call, so resolution
     * fails if SolveDexConfig or GatewayDataSource is not registered.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): GatewayRepository {
        // Argument order must match the DefaultGatewayRepository constructor: config first, then
        // data source.
        return DefaultGatewayRepository(
            scope.get<SolveDexConfig>(),
            scope.get<GatewayDataSource>()
        )
    }
}
