package com.solvedex.provisioning.data.dto

import com.solvedex.core.network.SolveDexResponse
import com.solvedex.core.network.entity.SolveDexResponseCode

/** The gateway's answer: the server environment and the addresses of the SDK's servers. */
internal data class GatewayResponse(
    override val code: SolveDexResponseCode,
    val env: String,
    val infra: String,
    val oven_endpoints: OvenEndpoints,
) : SolveDexResponse {
    /**
     * Gson can leave a missing key null even though these types are non-null.
     */
    data class OvenEndpoints(val account: String, val logging: String, val ingame: String)
}
