/*
 * Adds the SDK's identity headers to every request, times it, and reports the URL, status and
 * duration as an httpRequest event. Exceptions from the rest of the chain never escape. They
 * become a synthetic response with a mapped status code, so Retrofit callers receive a failed
 * Response instead of an exception.
 */
package com.solvedex.core.network

import androidx.annotation.Keep
import com.solvedex.core.data.SolveDexConfig
import com.solvedex.core.network.entity.SolveDexRequestHeader
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import okhttp3.Interceptor
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import okhttp3.internal.http2.ConnectionShutdownException

@Keep
internal class SolveDexInterceptor(
    private val config: SolveDexConfig,
    private val logEventInterceptor: LogEventInterceptor
) :
    Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val startTimeRequest = System.currentTimeMillis()
        return try {
            // addHeader appends, so a header already present on the request ends up with two
            // values.
            val newRequest = request.newBuilder()
                .addHeader(SolveDexRequestHeader.BUNDLE_ID.key, config.packageName)
                .addHeader(SolveDexRequestHeader.API_KEY.key, config.apiKey)
                .addHeader(SolveDexRequestHeader.SDK_VERSION.key, config.sdkVersion)
                .addHeader(SolveDexRequestHeader.CONTENT_TYPE.key, "application/json")
                .addHeader(SolveDexRequestHeader.ENV.key, config.env.gatewayString)
                .method(request.method, request.body)
                .build()
            val response = chain.proceed(newRequest)
            // processTime is in seconds, e.g. 1250 ms gives 1.25.
            logEventInterceptor.emit(
                "httpRequest", mapOf(
                    "requestAPI" to newRequest.url.toString(),
                    "responseCode" to response.code,
                    "processTime" to ((System.currentTimeMillis() - startTimeRequest).toFloat() / 1000)
                )
            )
            return response
        } catch (e: Exception) {
            e.printStackTrace()
            // Anything not mapped below stays 500; timeouts report 408 and unresolved hosts 404.
            var responseCode = 500
            val message: String
            // SocketTimeoutException, UnknownHostException and ConnectionShutdownException are all
            // IOExceptions, so their branches must stay before the IOException branch.
            when (e) {
                is SocketTimeoutException -> {
                    message = "Timeout - Please check your internet connection"
                    responseCode = 408
                }

                is UnknownHostException -> {
                    message = "Unable to make a connection. Please check your internet"
                    responseCode = 404
                }

                is ConnectionShutdownException -> message =
                    "Connection shutdown. Please check your internet"
                is IOException -> message = "Server is unreachable, please try again later."
                is IllegalStateException -> message = e.message.toString()
                else -> message = e.message.toString()
            }
            // The original request's URL is logged, since newRequest is out of scope here.
            logEventInterceptor.emit(
                "httpRequest", mapOf(
                    "requestAPI" to request.url.toString(),
                    "responseCode" to responseCode,
                    "processTime" to ((System.currentTimeMillis() - startTimeRequest).toFloat() / 1000)
                )
            )
            // The body is the exception's text wrapped in braces, with no media type.
            Response.Builder().request(request).protocol(Protocol.HTTP_1_1)
                .code(responseCode).message(message)
                .body(("{$e}").toResponseBody(null)).build()
        }
    }


}
