package com.solvedex.provisioning.data.dto

/** Property names match the gateway's wire keys. */
internal data class GatewayRequest(
    val app_version: String,
    val platform: String,
    val device_id: String,
)
