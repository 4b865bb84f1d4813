package com.solvedex.provisioning.domain.model

/** The addresses the gateway answered for this device. */
data class ServerEndpoint(
    val server_env: String,
    val server_infra: String,
    val reception_address: String,
    val logging_address: String,
    val ingame_address: String,
)
