/*
 * Three shared scopes for main, default and IO work, plus the IO dispatcher for withContext
 * switches; nothing here ever cancels the scopes, so their jobs outlive any screen.
 */
package com.solvedex.core.dispatcher

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/** App-wide scopes; a failing job does not cancel its siblings. */
object DispatcherScope {
    val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
    val mainCoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    val defaultCoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    val ioCoroutineScope = CoroutineScope(SupervisorJob() + ioDispatcher)
}
