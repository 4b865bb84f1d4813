/*
 * Supplies the gate's options: the allowed IdP texts mapped to platforms case-insensitively with
 * unknown ones dropped, and the device accounts unchanged.
 */
package com.solvedex.auth.domain.interactor.impl

import com.solvedex.auth.data.repository.GateRepository
import com.solvedex.auth.domain.interactor.OpenGateInteractor
import com.solvedex.auth.domain.model.LoginPlatform
import com.solvedex.core.DeviceIdpLoginData

internal class DefaultOpenGateInteractor(private val gateRepository: GateRepository) : OpenGateInteractor {
    /**
     * For example, ["google", "line", "Guest"] gives [Google, Guest].
     */
    override fun getAllowedLoginPlatforms(): List<LoginPlatform> = gateRepository.getAllowedIdpList().mapNotNull { LoginPlatform.from(it) }

    override fun getDeviceIdpLoginData(): List<DeviceIdpLoginData> = gateRepository.getDeviceIdpLoginData()
}
