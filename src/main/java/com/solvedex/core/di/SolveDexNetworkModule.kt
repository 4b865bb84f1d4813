/*
 * Network layer singletons, each built on first request; the interceptor and the Retrofit wrapper
 * take their arguments from definitions that must be loaded alongside.
 */
package com.solvedex.core.di

import com.solvedex.core.network.LogEventInterceptor
import com.solvedex.core.network.SolveDexInterceptor
import com.solvedex.core.network.SolveDexRetrofit
import org.koin.dsl.module

object SolveDexNetworkModule {
    val module = module {
        single { LogEventInterceptor() }
        single { SolveDexInterceptor(get(), get()) }
        single { SolveDexRetrofit(get(), get()) }
    }
}
