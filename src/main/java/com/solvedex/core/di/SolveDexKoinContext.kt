/*
 * Holds the SDK's Koin application; while it is null, SolveDexKoinComponent throws on any lookup.
 */
package com.solvedex.core.di

import org.koin.core.KoinApplication

object SolveDexKoinContext {
    var koinApp: KoinApplication? = null
}
