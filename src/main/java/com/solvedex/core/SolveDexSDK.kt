/*
 * Starts the SDK by storing the application context, initializing PlayerPrefs and building a fresh
 * Koin application with the core and network modules. It then sets the theme type from the
 * injected color theme. The locale helper copies the stored context's configuration with
 * CultureManager's language applied.
 */
package com.solvedex.core

import android.content.Context
import android.content.res.Configuration
import com.solvedex.core.di.SolveDexCoreModule
import com.solvedex.core.di.SolveDexKoinComponent
import com.solvedex.core.di.SolveDexKoinContext
import com.solvedex.core.di.SolveDexNetworkModule
import com.solvedex.core.storage.PlayerPrefs
import com.solvedex.melletia.theme.CwcColorTheme
import com.solvedex.melletia.theme.ThemeManager
import com.solvedex.melletia.theme.ThemeType
import com.melletia.solvedex.design.theme.ColorTheme
import org.koin.android.ext.koin.androidContext
import org.koin.core.component.inject
import org.koin.dsl.koinApplication
import java.util.concurrent.atomic.AtomicBoolean

object SolveDexSDK : SolveDexKoinComponent {

    private val sdkInitialized = AtomicBoolean(false)

    val colorTheme by inject<ColorTheme>()

    var applicationContext: Context? = null
        private set

    @get:Synchronized
    val isInitialized get() = sdkInitialized.get()

    @Synchronized
    @JvmStatic
    fun initialize(applicationContext: Context? = null) {
        sdkInitialized.set(true)
        // A null argument keeps any earlier stored context and skips PlayerPrefs setup.
        if (applicationContext != null) {
            this.applicationContext = applicationContext
            PlayerPrefs.initialize(applicationContext)
        }

        // A new Koin application is built on every call and replaces the previous one in
        // SolveDexKoinContext; the previous one is closed, so its singles are built anew.
        SolveDexKoinContext.koinApp?.close()
        // These checks read the parameter, not the stored field, so a call without a context gets
        // the mocked module even after an earlier call stored one.
        koinApplication {
            applicationContext?.let {
                this.androidContext(it)
            }
        }.also {
            SolveDexKoinContext.koinApp = it
            // Without a context the mocked core module is used
            if (applicationContext != null) {
                it.modules(SolveDexCoreModule.module, SolveDexNetworkModule.module)
            } else {
                it.modules(SolveDexCoreModule.mocked, SolveDexNetworkModule.module)
            }
        }

        // colorTheme is a lazy injection, resolved here after the modules load; later calls reuse
        // that first instance.
        ThemeManager.type = if (colorTheme is CwcColorTheme) ThemeType.CWC else ThemeType.SOLVEDEX
    }

    fun getLocaleUpdatedContext(): Context? {
        return applicationContext?.let {
            // The configuration is copied, so the application's own resources keep their locale.
            val configuration = Configuration(it.resources.configuration)
            configuration.setLocale(CultureManager.getCurrentLanguageCode().localeValue)
            it.createConfigurationContext(configuration)
        }
    }
}
