/*
 * Exposes the device secret held by LocalDeviceSecretDataSource, reading it back as an empty
 * string when nothing is stored and writing new values straight through.
 */
package com.solvedex.core.data.repository.impl

import androidx.annotation.Keep
import com.solvedex.core.data.datasource.LocalDeviceSecretDataSource
import com.solvedex.core.data.repository.DeviceSecretRepository

@Keep
internal class DefaultDeviceSecretRepository(private val dataSource: LocalDeviceSecretDataSource) :
    DeviceSecretRepository {

    override fun getDeviceSecret(): String = dataSource.deviceSecret.orEmpty()

    @Keep
    override fun updateDeviceSecret(newDeviceSecret: String) {
        dataSource.deviceSecret = newDeviceSecret
    }

}
