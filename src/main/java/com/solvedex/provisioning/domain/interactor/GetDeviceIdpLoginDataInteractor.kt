package com.solvedex.provisioning.domain.interactor

import com.solvedex.core.DeviceIdpLoginData
import com.solvedex.core.domain.SolveDexResult

/**
 * On a failure the manager's earlier list stays untouched.
 */
internal interface GetDeviceIdpLoginDataInteractor {
    /**
     * Fetches this device's accounts; on success they replace the list of AuthGateMetadataManager.
     */
    suspend fun fetch(): SolveDexResult<List<DeviceIdpLoginData>>
}
