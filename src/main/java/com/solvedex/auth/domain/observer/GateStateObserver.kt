package com.solvedex.auth.domain.observer

import com.solvedex.auth.domain.model.GateState
import kotlinx.coroutines.flow.MutableSharedFlow

/** Publishes the user's choice on the gate to its caller; a choice made with no collector is lost. */
class GateStateObserver {
    /**
     * No replay: a collector started after an emit never sees that choice.
     */
    val flow = MutableSharedFlow<GateState>()
}
