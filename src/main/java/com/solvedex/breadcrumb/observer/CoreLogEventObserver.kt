package com.solvedex.breadcrumb.observer

import com.solvedex.breadcrumb.Breadcrumb
import com.solvedex.core.dispatcher.DispatcherScope
import com.solvedex.core.network.LogEventInterceptor
import kotlinx.coroutines.launch

/** Hands every event of the network layer to the breadcrumb, from construction on. */
internal class CoreLogEventObserver(logEventInterceptor: LogEventInterceptor, breadcrumb: Breadcrumb) {
    init {
        // Collection is never cancelled here, so it lasts as long as defaultCoroutineScope does.
        DispatcherScope.defaultCoroutineScope.launch {
            logEventInterceptor.producer.collect { (eventName, properties) ->
                breadcrumb.solvedexTrack("", eventName, properties)
            }
        }
    }
}
