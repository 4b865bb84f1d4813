/*
 * Reads the gate's allowed IdPs and device accounts from the metadata manager, with empty lists
 * when they are null. It deletes a device account on the server by posting the device secret with
 * the member id, retrying the call and turning any thrown exception into an error result.
 */
package com.solvedex.auth.data.datasource

import com.solvedex.auth.data.dto.DeleteDeviceIdpRequest
import com.solvedex.auth.data.dto.DeleteDeviceIdpResponse
import com.solvedex.auth.data.service.DeviceIdpRemoteService
import com.solvedex.core.AuthGateMetadataManager
import com.solvedex.core.DeviceIdpLoginData
import com.solvedex.core.network.ErrorNetworkResult
import com.solvedex.core.network.NetworkResult
import com.solvedex.core.network.executeWithRetry
import com.solvedex.core.network.toNetworkResult

/** The gate's metadata as provisioning left it in [authGateMetadataManager], and the server's delete call. */
internal class GateMetadataDataSource(
    private val authGateMetadataManager: AuthGateMetadataManager,
    private val remoteService: DeviceIdpRemoteService
) {
    /**
     * As a getter, each read sees the manager's current list.
     */
    val allowedIdpList: List<String> get() = authGateMetadataManager.allowedIdpList.orEmpty()

    val deviceIdpLoginData: List<DeviceIdpLoginData> get() = authGateMetadataManager.deviceIdpLoginData.orEmpty()

    /** A failed call becomes an ErrorNetworkResult rather than a throw. */
    @Suppress("TooGenericExceptionCaught")
    suspend fun deleteDeviceIdp(memberId: Long): NetworkResult<DeleteDeviceIdpResponse> = try {
        remoteService.deleteDeviceIdp(DeleteDeviceIdpRequest(authGateMetadataManager.getDeviceSecret(), memberId))
            .executeWithRetry().toNetworkResult()
    } catch (e: Exception) {
        ErrorNetworkResult(e)
    }

    /**
     * Removes only the local entry; DefaultGateRepository calls it after the server delete
     * succeeds.
     */
    fun deleteDeviceIdpLoginData(memberId: Long) = authGateMetadataManager.deleteDeviceIdpLoginData(memberId)
}
