package com.solvedex.auth.domain.model

/** The user's choice on the gate, handed to its caller through GateStateObserver. */
sealed interface GateState {
    data class Login(val platform: LoginPlatform) : GateState

    data class DeviceIdpLogin(val platform: LoginPlatform, val memberId: Long, val email: String, val canAutoLogin: Boolean) : GateState

    /**
     * Sent when the back key leaves the gate with the list closed.
     */
    data object Back : GateState
}
