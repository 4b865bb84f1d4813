/*
 * Declares a Koin module that wires the auth feature from its gate observers through the metadata
 * data source, repository and interactors up to GateViewModel. Every definition is a single, so
 * Koin builds each on first request and then hands out that same instance to every consumer. Each
 * get() resolves a dependency by type only when its owner is created, so declaration order within
 * the block does not matter.
 */
package com.solvedex.auth.di

import com.solvedex.auth.data.datasource.GateMetadataDataSource
import com.solvedex.auth.data.repository.GateRepository
import com.solvedex.auth.data.repository.impl.DefaultGateRepository
import com.solvedex.auth.data.service.DeviceIdpRemoteService
import com.solvedex.auth.domain.interactor.DeleteDeviceIdpInteractor
import com.solvedex.auth.domain.interactor.LoginInteractor
import com.solvedex.auth.domain.interactor.OpenGateInteractor
import com.solvedex.auth.domain.interactor.impl.DefaultDeleteDeviceIdpInteractor
import com.solvedex.auth.domain.interactor.impl.DefaultLoginInteractor
import com.solvedex.auth.domain.interactor.impl.DefaultOpenGateInteractor
import com.solvedex.auth.domain.observer.GateStateObserver
import com.solvedex.auth.presentation.observer.GateBackKeyObserver
import com.solvedex.auth.presentation.viewmodel.GateViewModel
import com.solvedex.breadcrumb.Breadcrumb
import com.solvedex.core.domain.observer.DeviceIdpListObserver

object AuthModule {
    val module = org.koin.dsl.module {
        // The observers only hold their flows.
        single<GateStateObserver> { GateStateObserver() }
        single<GateBackKeyObserver> { GateBackKeyObserver() }

        // Each get() takes its type from the matching parameter of the factory function.
        single<DeviceIdpRemoteService> { deviceIdpRemoteService(get(), get()) }
        single<GateMetadataDataSource> { gateMetadataDataSource(get(), get()) }

        single<GateRepository> { DefaultGateRepository(get<GateMetadataDataSource>()) }

        single<OpenGateInteractor> { DefaultOpenGateInteractor(get<GateRepository>()) }
        // Receives the same GateStateObserver singleton as any other consumer of that type.
        single<LoginInteractor> { DefaultLoginInteractor(get<GateStateObserver>()) }
        single<DeleteDeviceIdpInteractor> { DefaultDeleteDeviceIdpInteractor(get<GateRepository>()) }

        // DeviceIdpListObserver and Breadcrumb have no definition in this module, so another
        // loaded module must supply them or resolving GateViewModel fails.
        single<GateViewModel> {
            GateViewModel(
                get<OpenGateInteractor>(),
                get<LoginInteractor>(),
                get<DeleteDeviceIdpInteractor>(),
                get<GateBackKeyObserver>(),
                get<DeviceIdpListObserver>(),
                get<Breadcrumb>()
            )
        }
    }
}
