package com.solvedex.provisioning.domain.observer

import kotlinx.coroutines.flow.MutableSharedFlow

/** Publishes the age test's outcome: true when an age was submitted, false on a failure. */
class AgetestObserver {
    /**
     * There is no replay and no buffer, so an outcome emitted with no collector is dropped.
     */
    val flow = MutableSharedFlow<Boolean>()
}
