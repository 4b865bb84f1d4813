/*
 * Fetches this device's IdP logins using the Melletia id and the auth gate's device secret. On
 * success it stores the list back in AuthGateMetadataManager and returns the same result.
 */
package com.solvedex.provisioning.domain.interactor.impl

import com.melletia.plugin.identifier.MelletiaId
import com.solvedex.core.AuthGateMetadataManager
import com.solvedex.core.DeviceIdpLoginData
import com.solvedex.core.domain.SolveDexResult
import com.solvedex.provisioning.data.repository.DeviceIdpRepository
import com.solvedex.provisioning.domain.interactor.GetDeviceIdpLoginDataInteractor

internal class DefaultGetDeviceIdpLoginDataInteractor(
    private val deviceIdpRepository: DeviceIdpRepository,
    private val authGateMetadataManager: AuthGateMetadataManager
) : GetDeviceIdpLoginDataInteractor {
    override suspend fun fetch(): SolveDexResult<List<DeviceIdpLoginData>> {
        // The device secret may be null; the repository signature accepts that.
        val result = deviceIdpRepository.fetchDeviceIdpLoginData(MelletiaId.get(), authGateMetadataManager.getDeviceSecret())
        result.get()?.let { authGateMetadataManager.updateDeviceIdpLoginData(it) }
        return result
    }
}
