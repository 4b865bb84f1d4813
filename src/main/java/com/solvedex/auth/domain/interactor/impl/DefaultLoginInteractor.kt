/*
 * Emits the chosen gate state on the observer's shared flow; emit suspends until every current
 * collector has received it.
 */
package com.solvedex.auth.domain.interactor.impl

import com.solvedex.auth.domain.interactor.LoginInteractor
import com.solvedex.auth.domain.model.GateState
import com.solvedex.auth.domain.observer.GateStateObserver

internal class DefaultLoginInteractor(private val gateStateObserver: GateStateObserver) : LoginInteractor {
    override suspend fun login(state: GateState) = gateStateObserver.flow.emit(state)
}
