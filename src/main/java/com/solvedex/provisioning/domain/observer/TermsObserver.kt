package com.solvedex.provisioning.domain.observer

import kotlinx.coroutines.flow.MutableSharedFlow

/** Publishes the terms screen's outcome: true when results were submitted, false on a failure. */
class TermsObserver {
    /**
     * There is no replay and no buffer, so an outcome emitted with no collector is dropped.
     */
    val flow = MutableSharedFlow<Boolean>()
}
