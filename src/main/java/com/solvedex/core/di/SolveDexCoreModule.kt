/*
 * Two Koin modules that differ only in the config and color theme, and share the rest through
 * common. module builds both from the Android context, while mocked uses fixed ones and so needs
 * no context. Every definition is single, created once per Koin application on first request.
 */
package com.solvedex.core.di

import com.melletia.plugin.identifier.AppInstalledId
import com.melletia.solvedex.design.theme.ColorTheme
import com.melletia.solvedex.design.theme.SolveDexColorTheme
import com.solvedex.core.AuthGateMetadataManager
import com.solvedex.core.data.SolveDexConfig
import com.solvedex.core.data.datasource.LocalDeviceSecretDataSource
import com.solvedex.core.data.repository.DeviceSecretRepository
import com.solvedex.core.data.repository.impl.DefaultDeviceSecretRepository
import com.solvedex.core.domain.interactor.DeviceSecretInteractor
import com.solvedex.core.domain.interactor.impl.DefaultDeviceSecretInteractor
import com.solvedex.core.domain.observer.DeviceIdpListObserver
import com.solvedex.core.storage.PlayerPrefs
import com.solvedex.identifier.domain.interactor.IdentifierInteractor
import com.solvedex.melletia.theme.CwcColorTheme
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.dsl.module

object SolveDexCoreModule {
    val module = module {
        // androidContext fails when the Koin application was started without an Android context.
        single { SolveDexConfig(androidContext()) }
        single<ColorTheme> { SolveDexColorTheme(androidContext()) }
        common()
    }

    /** Without a context: the fixed config and a theme that needs no resources. */
    val mocked = module {
        single { SolveDexConfig.mocked }
        single<ColorTheme> { CwcColorTheme() }
        common()
    }

    private fun Module.common() {
        // Hands Koin the process-wide PlayerPrefs, so Koin users and direct getInstance callers
        // share one store, which still needs PlayerPrefs.initialize.
        single { PlayerPrefs.getInstance() }
        single { AuthGateMetadataManager() }
        single { DeviceIdpListObserver() }
        single { LocalDeviceSecretDataSource() }
        // The interactor below wraps this repository, which wraps the data source above.
        single<DeviceSecretRepository> { DefaultDeviceSecretRepository(get()) }
        single<DeviceSecretInteractor> { DefaultDeviceSecretInteractor(get()) }
        // the same interactor the identifier start (AppInstalledId) initializes
        single<IdentifierInteractor> { AppInstalledId.interactor }
    }
}
