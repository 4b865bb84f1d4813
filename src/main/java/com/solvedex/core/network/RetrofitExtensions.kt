/*
 * Helpers that turn Retrofit calls and responses into SolveDex results. executeWithRetry runs a
 * Call with quadratic back-off and asks a shouldRetry predicate, defaultShouldRetry unless one is
 * given, whether to go on. toNetworkResult then maps the Response to Success, ErrorSolveDexResult
 * or ErrorNetworkResult, using toSolveDexException when no usable body exists.
 */
package com.solvedex.core.network

import com.google.gson.Gson
import com.solvedex.core.exception.SolveDexException
import com.solvedex.core.network.entity.SolveDexResponseCode
import com.solvedex.core.util.Logger
import java.io.IOException
import kotlinx.coroutines.delay
import retrofit2.Call
import retrofit2.HttpException
import retrofit2.Response

/**
 * A successful response that reaches here had no usable body, so it maps to ResponseIsEmpty; any
 * other response is logged and reported as HttpError.
 */
fun <T> Response<T>.toSolveDexException(): SolveDexException = if (this.isSuccessful) {
    SolveDexException(SolveDexResponseCode.ResponseIsEmpty)
} else {
    Logger.d("network error code: ${this.code()}, message: ${this.message() ?: "null"}")
    SolveDexException(SolveDexResponseCode.HttpError)
}

@Throws(Exception::class)
internal suspend inline fun <T> Call<T>.executeWithRetry(
    defaultDelay: Long = 100,
    maxAttempts: Int = 1,
    shouldRetry: (Exception) -> Boolean = ::defaultShouldRetry
): Response<T> {
    // After a failed attempt k the wait is k² × defaultDelay: with 100 ms, failures on attempts 0,
    // 1 and 2 wait 0, 100 and 400 ms.
    repeat(maxAttempts) { attempt ->
        val delayTime = (attempt * attempt) * defaultDelay
        try {
            // A Call can run only once, so one that has already run is cloned.
            val response = if (this.isExecuted) {
                clone().execute()
            } else {
                execute()
            }
            // execute returns an HTTP error rather than throwing it, so a retryable one is thrown
            // here while attempts remain.
            if (!response.isSuccessful && attempt < maxAttempts - 1) {
                val error = HttpException(response)
                if (shouldRetry(error)) throw error
            }
            return response
        } catch (e: Exception) {
            if (attempt == maxAttempts - 1 || !shouldRetry(e)) {
                throw e
            }
            // A valid Retry-After header replaces the quadratic back-off, but never goes below defaultDelay
            val delayTimeByRefreshTime = if (e is HttpException) {
                val waitTime = e.response()?.headers()?.get("Retry-After")
                waitTime?.let {
                    if (it.isNotEmpty()) {
                        try {
                            it.toLong() + 10
                        } catch (e: NumberFormatException) {
                            null
                        }
                    } else {
                        null
                    }
                }

            } else {
                null
            }
            // Example: a Retry-After of "5" yields 15, which coerceAtLeast lifts to 100; an empty
            // or non-numeric header falls back to the quadratic delay.
            delay(delayTimeByRefreshTime?.coerceAtLeast(defaultDelay) ?: delayTime)
        }
    }
    // Reached only when maxAttempts is zero or less, since repeat then runs no attempt.
    throw IllegalStateException("Unknown exception from executeWithRetry")
}

/**
 * Retries only rate limiting (HTTP 429) and I/O failures; other HTTP codes and exceptions fail at
 * once.
 */
fun defaultShouldRetry(exception: Exception): Boolean {
    return when (exception) {
        is HttpException -> exception.code() == 429
        is IOException -> true
        else -> false
    }
}

@Suppress("TooGenericExceptionCaught")
internal suspend inline fun <reified T : Any> Response<T>.toNetworkResult(): NetworkResult<T> = try {
    // Retrofit keeps a non-success response's payload in errorBody: one that carries its result
    // code becomes ErrorSolveDexResult, and a missing body becomes ErrorNetworkResult.
    (body() ?: errorBody()?.let { runCatching { Gson().fromJson(it.charStream(), T::class.java) }.getOrNull() }
        ?.takeIf { (it as? SolveDexResponse)?.code != null })
        ?.let { if (this.isSuccessful) Success(it) else ErrorSolveDexResult(it) }
        ?: ErrorNetworkResult(this.toSolveDexException())
} catch (e: Exception) {
    ErrorNetworkResult(e)
}
