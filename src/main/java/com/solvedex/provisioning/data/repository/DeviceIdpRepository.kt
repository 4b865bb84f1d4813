package com.solvedex.provisioning.data.repository

import com.solvedex.core.DeviceIdpLoginData
import com.solvedex.core.domain.SolveDexResult

/**
 * Fetches the accounts that logged in on this device.
 */
interface DeviceIdpRepository {
    /**
     * deviceSecret may be null; melletiaId must always be given.
     */
    suspend fun fetchDeviceIdpLoginData(melletiaId: String, deviceSecret: String?): SolveDexResult<List<DeviceIdpLoginData>>
}
