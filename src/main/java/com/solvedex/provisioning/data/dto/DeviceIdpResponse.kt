package com.solvedex.provisioning.data.dto

import com.solvedex.core.network.SolveDexResponse
import com.solvedex.core.network.entity.SolveDexResponseCode

/** The accounts that logged in on this device; property names match the wire keys. */
internal data class DeviceIdpResponse(
    override val code: SolveDexResponseCode,
    val device_idps: List<DeviceIdp>?,
) : SolveDexResponse {
    /**
     * Gson fills these by property name, so renaming a property stops that field from being read.
     */
    data class DeviceIdp(
        val member_id: Long,
        val login_type: String,
        val email: String,
        val last_login_dt: Long,
        val can_auto_login: Boolean,
    )
}
