/*
 * Builds the gate's delete service against the reception address from the server endpoint, and
 * wires it with the metadata manager into the data source.
 */
package com.solvedex.auth.di

import com.solvedex.auth.data.datasource.GateMetadataDataSource
import com.solvedex.auth.data.service.DeviceIdpRemoteService
import com.solvedex.core.AuthGateMetadataManager
import com.solvedex.core.network.SolveDexRetrofit
import com.solvedex.provisioning.domain.model.ServerEndpoint

/** On the reception server the gateway answered, so provisioning's gateway step comes first. */
internal fun deviceIdpRemoteService(retrofit: SolveDexRetrofit, endpoint: ServerEndpoint): DeviceIdpRemoteService =
    retrofit.createService(endpoint.reception_address)

/**
 * A plain factory, so each call makes a new data source.
 */
internal fun gateMetadataDataSource(authGateMetadataManager: AuthGateMetadataManager, remoteService: DeviceIdpRemoteService) =
    GateMetadataDataSource(authGateMetadataManager, remoteService)
