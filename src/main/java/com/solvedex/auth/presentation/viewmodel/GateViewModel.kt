/*
 * Turns gate actions into GateState values passed to LoginInteractor, with a breadcrumb event for
 * each. GateScreen collects its three state flows; open fills the platforms and accounts from
 * OpenGateInteractor and resets the view. Two collectors started at construction keep the accounts
 * in step with DeviceIdpListObserver and turn back presses from GateBackKeyObserver into either
 * closing the list or a Back report. Deletion runs on the IO dispatcher and changes the shown list
 * only through that observer.
 */
package com.solvedex.auth.presentation.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.solvedex.auth.domain.interactor.DeleteDeviceIdpInteractor
import com.solvedex.auth.domain.interactor.LoginInteractor
import com.solvedex.auth.domain.interactor.OpenGateInteractor
import com.solvedex.auth.domain.model.GateState
import com.solvedex.auth.domain.model.LoginPlatform
import com.solvedex.auth.presentation.data.DeviceIdpLoginUiData
import com.solvedex.auth.presentation.data.LastLoginDateType
import com.solvedex.auth.presentation.observer.GateBackKeyObserver
import com.solvedex.breadcrumb.Breadcrumb
import com.solvedex.core.DeviceIdpLoginData
import com.solvedex.core.dispatcher.DispatcherScope
import com.solvedex.core.domain.observer.DeviceIdpListObserver
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The gate's state: the allowed platforms, this device's previous accounts (kept in step with
 * [DeviceIdpListObserver]) and whether the previous accounts list is shown. A back key closes the
 * list, or leaves the gate when the list is not shown.
 */
internal class GateViewModel(
    private val openGateInteractor: OpenGateInteractor,
    private val loginInteractor: LoginInteractor,
    private val deleteDeviceIdpInteractor: DeleteDeviceIdpInteractor,
    gateBackKeyObserver: GateBackKeyObserver,
    deviceIdpListObserver: DeviceIdpListObserver,
    private val breadcrumb: Breadcrumb
) : ViewModel() {
    private val _allowedLoginPlatforms = MutableStateFlow(emptyList<LoginPlatform>())
    val allowedLoginPlatforms: StateFlow<List<LoginPlatform>> = _allowedLoginPlatforms

    private val _deviceIdpAccounts = MutableStateFlow(emptyList<DeviceIdpLoginUiData>())
    val deviceIdpAccounts: StateFlow<List<DeviceIdpLoginUiData>> = _deviceIdpAccounts

    private val _isDeviceIdpShown = MutableStateFlow(false)
    val isDeviceIdpShown: StateFlow<Boolean> = _isDeviceIdpShown

    init {
        // A null list shows as empty; each new list, the replayed latest one included, replaces
        // whatever open set.
        viewModelScope.launch { deviceIdpListObserver.flow.collect { _deviceIdpAccounts.value = it.orEmpty().toUiData() } }
        // Back first closes the previous accounts list; only a back press on the main gate is
        // reported.
        viewModelScope.launch { gateBackKeyObserver.flow.collect { if (_isDeviceIdpShown.value) showDeviceIdp(false) else report(GateState.Back) } }
    }

    /** Starts the gate over with the platforms and accounts of AuthGateMetadataManager. */
    fun open() {
        breadcrumb.solvedexTrack("", "entranceGate")
        _allowedLoginPlatforms.value = openGateInteractor.getAllowedLoginPlatforms()
        _deviceIdpAccounts.value = openGateInteractor.getDeviceIdpLoginData().toUiData()
        // Each open starts on the main gate, not on the list.
        _isDeviceIdpShown.value = false
    }

    fun showDeviceIdp(shown: Boolean) {
        // Only showing the list is tracked; hiding it sends no event.
        if (shown) breadcrumb.solvedexTrack("", "entranceDeviceIdp")
        _isDeviceIdpShown.value = shown
    }

    fun login(platform: LoginPlatform) = report(GateState.Login(platform))

    fun loginWithDeviceIdp(platform: LoginPlatform, memberId: Long, email: String, canAutoLogin: Boolean) =
        report(GateState.DeviceIdpLogin(platform, memberId, email, canAutoLogin))

    /** The list follows once the server and AuthGateMetadataManager have dropped the account. */
    fun delete(memberId: Long) {
        breadcrumb.solvedexTrack("", "deleteDeviceIdp", mapOf("member_id" to memberId))
        // Runs in viewModelScope, so clearing the view model cancels a delete still in flight.
        viewModelScope.launch { withContext(DispatcherScope.ioDispatcher) { deleteDeviceIdpInteractor.delete(memberId) } }
    }

    private fun report(state: GateState) {
        // The when has no else, so a new GateState subtype must get its own properties here before
        // this compiles.
        breadcrumb.solvedexTrack("", "selectGate", when (state) {
            is GateState.Login -> mapOf("idp" to state.platform.name)
            is GateState.DeviceIdpLogin -> mapOf("idp" to state.platform.name, "member_id" to state.memberId)
            GateState.Back -> mapOf("back" to true)
        })
        // Launched in viewModelScope, so the login is cancelled if the view model is cleared
        // before it ends.
        viewModelScope.launch { loginInteractor.login(state) }
    }

    /** Accounts whose IdP text names no platform are left out. */
    private fun List<DeviceIdpLoginData>.toUiData() = mapNotNull { data ->
        LoginPlatform.from(data.idp)?.let {
            // memberId, email and canAutoLogin pass through unchanged; only the IdP text and the
            // last login date are converted.
            DeviceIdpLoginUiData(data.memberId, it, data.email, LastLoginDateType.from(data.lastLoginDt), data.canAutoLogin)
        }
    }
}
