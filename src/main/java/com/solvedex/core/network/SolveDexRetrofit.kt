/*
 * Builds Retrofit services for a base URL. Each createRetrofit call creates a new OkHttpClient, so
 * clients, connection pools and dispatchers are not shared between services. SolveDexInterceptor
 * runs as an application interceptor ahead of the network-level logger, so logged requests already
 * carry its headers.
 */
package com.solvedex.core.network

import androidx.annotation.Keep
import com.solvedex.core.data.SolveDexConfig
import com.solvedex.core.data.Environment
import java.util.concurrent.TimeUnit
import okhttp3.ConnectionPool
import okhttp3.Dispatcher
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@Keep
internal class SolveDexRetrofit(
    private val config: SolveDexConfig,
    private val interceptor: SolveDexInterceptor
) {
    companion object {
        /**
         * Shared by the connect, read and write timeouts.
         */
        private const val TIME_OUT_SECONDS = 180L
    }

    inline fun <reified T : Any> createService(baseUrl: String): T {
        val retrofit = createRetrofit(baseUrl)
        return retrofit.create(T::class.java)
    }

    fun createRetrofit(baseUrl: String): Retrofit {
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(createOkHttpClient())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    private fun createOkHttpClient(): OkHttpClient {
        // The pool keeps up to 5 idle connections for one minute each.
        return OkHttpClient.Builder()
            .addNetworkInterceptor(createLoggingInterceptor())
            .addInterceptor(interceptor)
            .connectTimeout(TIME_OUT_SECONDS, TimeUnit.SECONDS)
            .readTimeout(TIME_OUT_SECONDS, TimeUnit.SECONDS)
            .writeTimeout(TIME_OUT_SECONDS, TimeUnit.SECONDS)
            .connectionPool(ConnectionPool(5, 1, TimeUnit.MINUTES))
            .dispatcher(Dispatcher().apply {
                // Caps concurrent enqueued calls to one host at 5; the dispatcher does not count
                // synchronous execute calls.
                maxRequestsPerHost = 5
            })
            .build()
    }

    private fun createLoggingInterceptor(): Interceptor {
        // Only non-production environments log full request and response bodies.
        if (config.env != Environment.PRODUCTION) {
            return HttpLoggingInterceptor().apply {
                level = HttpLoggingInterceptor.Level.BODY
            }
        }
        return HttpLoggingInterceptor().apply {
            level = HttpLoggingInterceptor.Level.NONE
        }
    }

}
