/*
 * Relays network log events, each a name with optional properties, to whoever collects producer.
 */
package com.solvedex.core.network

import androidx.annotation.Keep
import com.solvedex.core.dispatcher.DispatcherScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

@Keep
internal class LogEventInterceptor {

    private val logEventProducer = MutableSharedFlow<Pair<String, Map<String, Any?>?>>()

    /**
     * Emission runs in a launched coroutine so callers never suspend; with no active collector,
     * the event is dropped.
     */
    fun emit(eventName: String, properties: Map<String, Any?>? = null) {
        DispatcherScope.defaultCoroutineScope.launch {
            logEventProducer.emit(eventName to properties)
        }
    }

    val producer: MutableSharedFlow<Pair<String, Map<String, Any?>?>>
        get() = logEventProducer

}
