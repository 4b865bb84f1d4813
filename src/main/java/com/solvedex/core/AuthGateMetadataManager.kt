/*
 * Holds the identity-provider names allowed at the auth gate and the device's per-member provider
 * logins, and passes device secret reads and writes to an injected interactor. Every change to the
 * login list goes through one setter. That setter stores the list at once and emits it to the
 * observer's flow from the main coroutine scope.
 */
package com.solvedex.core

import com.solvedex.core.di.SolveDexKoinComponent
import com.solvedex.core.dispatcher.DispatcherScope
import com.solvedex.core.domain.interactor.DeviceSecretInteractor
import com.solvedex.core.domain.observer.DeviceIdpListObserver
import kotlinx.coroutines.launch
import org.koin.core.component.inject

class AuthGateMetadataManager : SolveDexKoinComponent {

    private val deviceIdpListObserver by inject<DeviceIdpListObserver>()

    private val deviceSecretInteractor by inject<DeviceSecretInteractor>()

    var allowedIdpList: List<String>? = null
        internal set

    private var _deviceIdpLoginData: List<DeviceIdpLoginData>? = null

    var deviceIdpLoginData: List<DeviceIdpLoginData>?
        get() = _deviceIdpLoginData
        internal set(value) {
            _deviceIdpLoginData = value
            // Publish the new list to observers on the main scope
            DispatcherScope.mainCoroutineScope.launch {
                deviceIdpListObserver.flow.emit(value)
            }
        }

    fun deleteDeviceIdpLoginData(memberId: Long) {
        // A null list stays null but is still emitted; an unknown member id emits an unchanged
        // copy.
        deviceIdpLoginData = deviceIdpLoginData?.filter { it.memberId != memberId }
    }

    fun updateDeviceIdpLoginData(newDeviceIdpLoginData: List<DeviceIdpLoginData>) {
        deviceIdpLoginData = newDeviceIdpLoginData
    }

    fun updateAllowedIdpList(newAllowedIdpList: List<String>?) {
        allowedIdpList = newAllowedIdpList
    }

    fun getDeviceSecret(): String {
        return deviceSecretInteractor.get()
    }

    fun updateDeviceSecret(newDeviceSecret: String) {
        deviceSecretInteractor.update(newDeviceSecret)
    }
}
