package com.solvedex.core.data

/** internalString is the manifest's value, gatewayString the one sent to the gateway. */
enum class Environment(val internalString: String, val gatewayString: String) {
    /**
     * Adding an environment needs both its manifest text and its gateway text.
     */
    DEV("dev", "DEV"),
    QA("qa", "QA"),
    STAGE("stage", "STAGE"),
    PRODUCTION("production", "PRODUCTION"),
}
