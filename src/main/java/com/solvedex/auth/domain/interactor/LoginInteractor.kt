package com.solvedex.auth.domain.interactor

import com.solvedex.auth.domain.model.GateState

/**
 * Implemented over GateStateObserver, so a choice reaches only its current collectors.
 */
internal interface LoginInteractor {
    /** Hands the user's choice to the gate's caller. */
    suspend fun login(state: GateState)
}
