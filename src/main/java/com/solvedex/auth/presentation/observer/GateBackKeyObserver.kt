package com.solvedex.auth.presentation.observer

import kotlinx.coroutines.flow.MutableSharedFlow

/** Publishes the gate activity's back key presses to GateViewModel. */
class GateBackKeyObserver {
    /**
     * Unbuffered, so a press emitted with no collector is dropped.
     */
    val flow = MutableSharedFlow<Unit>()
}
