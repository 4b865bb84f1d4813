package com.solvedex.core.di

import org.koin.core.Koin
import org.koin.core.component.KoinComponent

/**
 * Resolves from the SDK's own Koin application, not the global one, so a game's Koin stays apart.
 */
interface SolveDexKoinComponent : KoinComponent {
    /**
     * Throws IllegalStateException until SolveDexKoinContext.koinApp is set.
     */
    override fun getKoin(): Koin = checkNotNull(SolveDexKoinContext.koinApp) { "SolveDexSDK is not initialized" }.koin
}
