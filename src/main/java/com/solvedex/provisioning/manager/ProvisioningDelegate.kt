package com.solvedex.provisioning.manager

/** Implemented by the game: exactly one of these ends each ProvisioningManager.load. */
interface ProvisioningDelegate {
    fun onSucceeded(metadata: String)
    fun onMaintenance(maintenanceInfo: String)
    fun onForceUpdate(updateInfo: String)
    fun onFailed(code: Int)
}
