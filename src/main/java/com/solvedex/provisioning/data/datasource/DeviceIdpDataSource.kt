/*
 * Requests device IdP metadata through the remote service. The call runs through a private retry
 * helper that turns the response into a NetworkResult.
 */
package com.solvedex.provisioning.data.datasource

import com.solvedex.core.network.NetworkResult
import com.solvedex.core.network.toNetworkResult
import com.solvedex.provisioning.data.dto.DeviceIdpRequest
import com.solvedex.provisioning.data.dto.DeviceIdpResponse
import com.solvedex.provisioning.data.service.MetadataRemoteService
import java.io.IOException
import kotlinx.coroutines.delay
import retrofit2.Call
import retrofit2.HttpException

internal class DeviceIdpDataSource(private val remoteService: MetadataRemoteService) {

    suspend fun getDeviceIdp(request: DeviceIdpRequest): NetworkResult<DeviceIdpResponse> {
        val call = remoteService.requestDeviceIdp(request)
        return executeWithRetry(call)
    }
}

// HTTP 429 또는 I/O 오류 시 재시도하며 호출을 실행합니다.
private suspend inline fun <reified T : Any> executeWithRetry(
    call: Call<T>,
    maxRetries: Int = 1,
    initialDelayMillis: Long = 100L
): NetworkResult<T> {
    // With the default maxRetries of 1, the loop runs once, so any exception is rethrown at once.
    for (attempt in 0 until maxRetries) {
        // The wait grows with the square of the attempt: attempt 2 with 100 ms gives 2 × 2 × 100 =
        // 400 ms, and attempt 0 gives no wait.
        var delayMillis = attempt * attempt * initialDelayMillis
        val response = try {
            // A Retrofit Call can execute only once, so later attempts run a fresh clone.
            val actualCall = if (call.isExecuted) call.clone() else call
            actualCall.execute()
        } catch (e: Exception) {
            val isRetryable = if (e is HttpException) e.code() == 429 else e is IOException
            if (attempt == maxRetries - 1 || !isRetryable) throw e
            if (e is HttpException) {
                val retryAfter = e.response()?.headers()?.get("Retry-After")
                if (!retryAfter.isNullOrEmpty()) {
                    try {
                        // The header value plus 10, but never below initialDelayMillis: "250"
                        // gives 260 and "20" gives 100.
                        delayMillis = (retryAfter.toLong() + 10).coerceAtLeast(initialDelayMillis)
                    } catch (e: NumberFormatException) {
                        // 잘못된 Retry-After 값은 무시하고 기본 지연을 사용한다.
                    }
                }
            }
            delay(delayMillis)
            continue
        }
        return response.toNetworkResult()
    }
    // Reached only when maxRetries is zero or less; otherwise the last attempt either returns or
    // throws.
    throw IllegalStateException("Unknown exception from executeWithRetry")
}
