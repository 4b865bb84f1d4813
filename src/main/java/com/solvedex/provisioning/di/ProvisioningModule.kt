/*
 * Wires provisioning into Koin in dependency order: advertising id, gateway, metadata, device IdP,
 * terms, age test, and finally the check-phase interactor. Every definition is a single, so each
 * repository, store and observer is created once and shared by everything that injects it. The
 * reception server's service is the one definition that depends on a value declared at runtime.
 */
package com.solvedex.provisioning.di

import com.melletia.plugin.identifier.AppInstalledId
import com.solvedex.core.data.SolveDexConfig
import com.solvedex.core.network.SolveDexRetrofit
import com.solvedex.identifier.data.datasource.AdvertisingIdDataSource
import com.solvedex.identifier.data.repository.AdvertisingIdRepository
import com.solvedex.provisioning.data.datasource.DeviceIdpDataSource
import com.solvedex.provisioning.data.datasource.GatewayDataSource
import com.solvedex.provisioning.data.repository.AgetestRepository
import com.solvedex.provisioning.data.repository.DeviceIdpRepository
import com.solvedex.provisioning.data.repository.MetadataRepository
import com.solvedex.provisioning.data.repository.TermsRepository
import com.solvedex.provisioning.data.repository.impl.DefaultAgetestRepository
import com.solvedex.provisioning.data.repository.impl.DefaultDeviceIdpRepository
import com.solvedex.provisioning.data.repository.impl.DefaultMetadataRepository
import com.solvedex.provisioning.data.repository.impl.DefaultTermsRepository
import com.solvedex.provisioning.data.service.GatewayService
import com.solvedex.provisioning.data.service.MetadataRemoteService
import com.solvedex.provisioning.data.store.AgeLocalDataStore
import com.solvedex.provisioning.data.store.MetadataCacheStore
import com.solvedex.provisioning.data.store.TermsDataStore
import com.solvedex.provisioning.domain.interactor.AgetestInteractor
import com.solvedex.provisioning.domain.interactor.CheckPhaseInteractor
import com.solvedex.provisioning.domain.interactor.ExtraTermsInteractor
import com.solvedex.provisioning.domain.interactor.GatewayInteractor
import com.solvedex.provisioning.domain.interactor.GetDeviceIdpLoginDataInteractor
import com.solvedex.provisioning.domain.interactor.MetadataInteractor
import com.solvedex.provisioning.domain.interactor.TermsInteractor
import com.solvedex.provisioning.domain.interactor.impl.DefaultAgetestInteractor
import com.solvedex.provisioning.domain.interactor.impl.DefaultCheckPhaseInteractor
import com.solvedex.provisioning.domain.interactor.impl.DefaultExtraTermsInteractor
import com.solvedex.provisioning.domain.interactor.impl.DefaultGatewayInteractor
import com.solvedex.provisioning.domain.interactor.impl.DefaultGetDeviceIdpLoginDataInteractor
import com.solvedex.provisioning.domain.interactor.impl.DefaultMetadataInteractor
import com.solvedex.provisioning.domain.interactor.impl.DefaultTermsInteractor
import com.solvedex.provisioning.domain.model.ServerEndpoint
import com.solvedex.provisioning.domain.observer.AgetestObserver
import com.solvedex.provisioning.domain.observer.TermsObserver
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

/**
 * Provisioning's Koin definitions, loaded into the SDK's Koin by ProvisioningManager. The gateway's
 * address is the manifest setting; the reception server's services are built on the
 * [ServerEndpoint] the gateway interactor declares once the gateway has answered.
 */
object ProvisioningModule {
    val module = module {
        // initialize runs with the app context when this single is first created, before any
        // injector receives it.
        single { AdvertisingIdRepository(AdvertisingIdDataSource(AppInstalledId)).apply { initialize(androidContext()) } }

        // Built on the configured gatewayUrl, so the gateway needs no earlier network answer.
        single { get<SolveDexRetrofit>().createService<GatewayService>(get<SolveDexConfig>().gatewayUrl) }
        single { GatewayDataSource(get()) }
        single(definition = GatewayRepositoryDefinition)
        // Gets the gateway repository and the advertising repository. Its fetchEndpoint declares
        // ServerEndpoint into this same Koin.
        single<GatewayInteractor> { DefaultGatewayInteractor(get(), get()) }

        // Resolving this before ServerEndpoint is declared makes Koin throw. Being a single, it
        // keeps the reception address it was first built with.
        single { get<SolveDexRetrofit>().createService<MetadataRemoteService>(get<ServerEndpoint>().reception_address) }
        single { MetadataCacheStore() }
        single<MetadataRepository> {
            // The lambda checks getOrNull for the endpoint before resolving the service, so before
            // the gateway answers it yields null instead of throwing. The positional gets fill the
            // cache store, TermsDataStore, AuthGateMetadataManager and SolveDexConfig.
            DefaultMetadataRepository({ getOrNull<ServerEndpoint>()?.let { get<MetadataRemoteService>() } }, get(), get(), get(), get())
        }
        single<MetadataInteractor> { DefaultMetadataInteractor(get(), get()) }

        single { DeviceIdpDataSource(get()) }
        single<DeviceIdpRepository> { DefaultDeviceIdpRepository(get()) }
        single<GetDeviceIdpLoginDataInteractor> { DefaultGetDeviceIdpLoginDataInteractor(get(), get()) }

        // One TermsDataStore is shared by the metadata repository, which fills it, and the terms
        // repository, which reads it.
        single { TermsDataStore(get()) }
        single<TermsRepository> { DefaultTermsRepository(get()) }
        // As a single, every injector of TermsObserver shares one flow, so emitters and collectors
        // meet on it.
        single { TermsObserver() }
        single<TermsInteractor> { DefaultTermsInteractor(get(), get()) }
        single<ExtraTermsInteractor> { DefaultExtraTermsInteractor(get()) }

        single { AgeLocalDataStore(get()) }
        single<AgetestRepository> { DefaultAgetestRepository(get()) }
        // Shared for the same reason as TermsObserver: one flow for every injector.
        single { AgetestObserver() }
        single<AgetestInteractor> { DefaultAgetestInteractor(get(), get()) }

        single<CheckPhaseInteractor> { DefaultCheckPhaseInteractor(get(), get(), get()) }
    }
}
