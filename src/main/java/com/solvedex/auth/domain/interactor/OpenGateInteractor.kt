package com.solvedex.auth.domain.interactor

import com.solvedex.auth.domain.model.LoginPlatform
import com.solvedex.core.DeviceIdpLoginData

/** What the gate shows when it opens. */
internal interface OpenGateInteractor {
    /** The allowed platforms in the metadata's order; a text no platform matches is left out. */
    fun getAllowedLoginPlatforms(): List<LoginPlatform>

    /**
     * Previous accounts unfiltered; GateViewModel drops those whose IdP text names no platform.
     */
    fun getDeviceIdpLoginData(): List<DeviceIdpLoginData>
}
