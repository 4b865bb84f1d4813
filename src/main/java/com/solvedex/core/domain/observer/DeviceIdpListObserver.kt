package com.solvedex.core.domain.observer

import com.solvedex.core.DeviceIdpLoginData
import kotlinx.coroutines.flow.MutableSharedFlow

/** Publishes each new device IdP list; the latest one is replayed to a new collector. */
class DeviceIdpListObserver {
    /**
     * The element type is nullable, so a null can be published and replayed.
     */
    val flow = MutableSharedFlow<List<DeviceIdpLoginData>?>(replay = 1)
}
