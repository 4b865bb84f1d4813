/*
 * Passes both calls straight to DeviceSecretRepository with no checks or caching, so each read
 * returns what the repository holds at that moment.
 */
package com.solvedex.core.domain.interactor.impl

import com.solvedex.core.data.repository.DeviceSecretRepository
import com.solvedex.core.domain.interactor.DeviceSecretInteractor

internal class DefaultDeviceSecretInteractor(private val repository: DeviceSecretRepository) : DeviceSecretInteractor {
    override fun get(): String = repository.getDeviceSecret()

    override fun update(newDeviceSecret: String) = repository.updateDeviceSecret(newDeviceSecret)
}
