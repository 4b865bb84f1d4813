/*
 * Tests the SDK's network layer under Robolectric. It covers the Koin-provided
 * SolveDexInterceptor, which adds the API-key header and turns thrown failures into HTTP codes,
 * and the LogEventInterceptor, whose HTTP events reach a BreadcrumbDelegate. It also covers
 * executeWithRetry's retry policy on a scripted Retrofit Call and the conversion of Retrofit
 * Responses into network and SolveDex results. Tests that resolve anything from Koin call
 * SolveDexSDK.initialize first, because the koin getter force-unwraps the Koin app that call
 * creates.
 */
package com.solvedex.core

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.solvedex.breadcrumb.BreadcrumbDelegate
import com.solvedex.breadcrumb.BreadcrumbManager
import com.solvedex.core.di.SolveDexKoinContext
import com.solvedex.core.exception.SolveDexAPIException
import com.solvedex.core.network.ErrorNetworkResult
import com.solvedex.core.network.ErrorSolveDexResult
import com.solvedex.core.network.LogEventInterceptor
import com.solvedex.core.network.SolveDexInterceptor
import com.solvedex.core.network.SolveDexResponse
import com.solvedex.core.network.Success
import com.solvedex.core.network.entity.SolveDexResponseCode
import com.solvedex.core.network.executeWithRetry
import com.solvedex.core.network.toNetworkResult
import com.solvedex.core.network.toSolveDexResponse
import com.sun.net.httpserver.HttpServer
import java.io.IOException
import java.net.InetSocketAddress
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.ResponseBody.Companion.toResponseBody
import okio.Timeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

@RunWith(RobolectricTestRunner::class)
class NetworkTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * A getter, not a stored value: it reads the current Koin app on every access and throws
     * NullPointerException if SolveDexSDK.initialize has not run.
     */
    private val koin get() = SolveDexKoinContext.koinApp!!.koin

    /**
     * SolveDexInterceptor is added before the given interceptors, so it wraps them: an exception
     * thrown further down the chain passes through it, which interceptorMapsFailuresToCodes relies
     * on.
     */
    private fun client(vararg next: Interceptor) = OkHttpClient.Builder().addInterceptor(koin.get<SolveDexInterceptor>())
        .apply { next.forEach { addInterceptor(it) } }.build()

    /**
     * One real request to a local HttpServer checks two things: that the API-key header arrives,
     * and that exactly one httpRequest event with the response code reaches the delegate.
     */
    @Test fun interceptorAddsHeadersAndHttpEventsReachTheGamesDelegate() {
        SolveDexSDK.initialize(app)
        val events = CopyOnWriteArrayList<String>()
        BreadcrumbManager.initialize(object : BreadcrumbDelegate {
            override fun solvedexTrack(mid: String, eventName: String, properties: String) { events += "$eventName $properties" }
        })
        // Port 0 lets the OS pick a free port, read back through server.address.port; a backlog of
        // 0 uses the system default.
        val server = HttpServer.create(InetSocketAddress("localhost", 0), 0)
        var apiKey: String? = null
        server.createContext("/") { exchange ->
            apiKey = exchange.requestHeaders.getFirst("X-SolveDex-Api-Key")
            // A length of -1 sends no body, so the call sees 200 with an empty body.
            exchange.sendResponseHeaders(200, -1); exchange.close()
        }
        server.start()
        // Polls every 10 ms, with no upper bound, until the producer has a subscriber, so the
        // event for this request has a collector to carry it to the delegate.
        val producer = koin.get<LogEventInterceptor>().producer
        while (producer.subscriptionCount.value == 0) Thread.sleep(10)
        try {
            assertEquals(200, client().newCall(Request.Builder().url("http://localhost:${server.address.port}/v1").build()).execute().code)
        } finally { server.stop(0) }
        assertEquals("YOUR_API_KEY", apiKey)
        // Delivery is asynchronous, so the test waits up to 200 × 10 ms = 2 s for the first event
        // before asserting.
        repeat(200) { if (events.isEmpty()) Thread.sleep(10) }
        // single() also fails if more than one event arrived; the message prints everything
        // collected.
        assertTrue(events.toString(), events.single().startsWith("httpRequest {") && events.single().contains("\"responseCode\":200"))
    }

    /**
     * The throwing interceptor never calls proceed, so nothing is sent. The expected mapping is
     * timeout 408, unknown host 404, any other IOException or IllegalStateException 500.
     */
    @Test fun interceptorMapsFailuresToCodes() {
        SolveDexSDK.initialize(app)
        BreadcrumbManager.initialize()
        // SocketTimeoutException and UnknownHostException are IOExceptions, so their entries check
        // that the specific type wins over the general 500.
        mapOf(SocketTimeoutException() to 408, UnknownHostException() to 404, IOException() to 500, IllegalStateException("x") to 500)
            .forEach { (e, code) ->
                val response = client({ throw e }).newCall(Request.Builder().url("http://localhost/").build()).execute()
                assertEquals(code, response.code)
            }
    }

    /**
     * Returns failure() for the first `failures` executions, then a success with body "ok". clone
     * returns the same object, so executions counts every attempt whether or not executeWithRetry
     * clones the call.
     */
    private class FakeCall(private val failures: Int, private val failure: () -> Response<String> = { throw IOException() }) : Call<String> {
        var executions = 0
        // Post-increment: with failures = 2, executions 0 and 1 fail and execution 2 succeeds,
        // leaving executions at 3.
        override fun execute(): Response<String> = if (executions++ < failures) failure() else Response.success("ok")
        override fun isExecuted() = executions > 0
        override fun clone() = this
        override fun enqueue(callback: Callback<String>) = Unit
        override fun cancel() = Unit
        override fun isCanceled() = false
        override fun request() = Request.Builder().url("http://localhost/").build()
        override fun timeout() = Timeout.NONE
    }

    /**
     * A defaultDelay of 1 keeps the waits between attempts short.
     */
    @Test fun executeWithRetryRetriesIoErrorsAndGivesUp() = runBlocking {
        // Two IOExceptions followed by a success fit within maxAttempts = 3, so the third
        // execution returns "ok".
        FakeCall(2).let { assertEquals("ok", it.executeWithRetry(defaultDelay = 1, maxAttempts = 3).body()); assertEquals(3, it.executions) }
        FakeCall(3).let { call ->
            assertTrue(runCatching { call.executeWithRetry(defaultDelay = 1, maxAttempts = 3) }.exceptionOrNull() is IOException)
            assertEquals(3, call.executions)
        }
        // An IllegalArgumentException is not retried: it propagates after one execution.
        FakeCall(1) { throw IllegalArgumentException() }.let { call ->
            assertTrue(runCatching { call.executeWithRetry(defaultDelay = 1, maxAttempts = 3) }.isFailure)
            assertEquals(1, call.executions)
        }
        // a 429 is answered, not thrown: it is retried, and the last one is handed back
        val tooMany = { Response.error<String>(429, "".toResponseBody()) }
        FakeCall(1, tooMany).let { assertEquals("ok", it.executeWithRetry(defaultDelay = 1, maxAttempts = 3).body()); assertEquals(2, it.executions) }
        // Three 429s use up all attempts, and the third 429 response is returned, not thrown.
        FakeCall(3, tooMany).let { assertEquals(429, it.executeWithRetry(defaultDelay = 1, maxAttempts = 3).code()); assertEquals(3, it.executions) }
    }

    /**
     * A data class, so equality compares the code, which the assertEquals calls on Success and
     * ErrorSolveDexResult depend on.
     */
    private data class Body(override val code: SolveDexResponseCode) : SolveDexResponse

    @Test fun responsesBecomeResults() = runBlocking {
        val ok = Body(SolveDexResponseCode.Success)
        // A 2xx body with the Success code becomes Success holding the body.
        assertEquals(Success(ok), Response.success(ok).toNetworkResult().toSolveDexResponse())
        val refused = Body(SolveDexResponseCode.InvalidApiKey)
        // A 2xx body with any other code becomes ErrorSolveDexResult holding that body.
        assertEquals(ErrorSolveDexResult(refused), Response.success(refused).toNetworkResult().toSolveDexResponse())
        // A 500 with an empty body becomes ErrorNetworkResult wrapping a SolveDexAPIException with
        // HttpError.
        val httpError = Response.error<Body>(500, "".toResponseBody()).toNetworkResult().toSolveDexResponse()
        assertEquals(SolveDexResponseCode.HttpError, ((httpError as ErrorNetworkResult).throwable as SolveDexAPIException).responseCode)
        // an error status's payload keeps its code; one without a code is an HTTP error
        assertEquals(ErrorSolveDexResult(refused), Response.error<Body>(401, """{"code":1001}""".toResponseBody()).toNetworkResult())
        // A 502 whose JSON lacks a code field is treated like the empty 500 above.
        val noCode = Response.error<Body>(502, """{"message":"bad gateway"}""".toResponseBody()).toNetworkResult().toSolveDexResponse()
        assertEquals(SolveDexResponseCode.HttpError, ((noCode as ErrorNetworkResult).throwable as SolveDexAPIException).responseCode)
        // A 2xx with a null body yields ResponseIsEmpty rather than Success(null).
        val empty = Response.success<Body>(null).toNetworkResult().toSolveDexResponse()
        assertEquals(SolveDexResponseCode.ResponseIsEmpty, ((empty as ErrorNetworkResult).throwable as SolveDexAPIException).responseCode)
    }
}
