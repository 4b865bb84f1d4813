/*
 * Gets the current device secret, or replaces it with a new one.
 */
package com.solvedex.core.data.repository

internal interface DeviceSecretRepository {
    fun getDeviceSecret(): String
    fun updateDeviceSecret(newDeviceSecret: String)
}
