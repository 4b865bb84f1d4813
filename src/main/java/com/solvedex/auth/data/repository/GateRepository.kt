package com.solvedex.auth.data.repository

import com.solvedex.core.DeviceIdpLoginData
import com.solvedex.core.domain.SolveDexResult

/** The allowed IdPs and device accounts the gate shows. */
internal interface GateRepository {
    /**
     * The default implementation returns empty lists when no metadata is set.
     */
    fun getAllowedIdpList(): List<String>

    fun getDeviceIdpLoginData(): List<DeviceIdpLoginData>

    /** Deletes the account on the server and, once it has, from this device's list. */
    suspend fun deleteDeviceIdp(memberId: Long): SolveDexResult<Unit>
}
