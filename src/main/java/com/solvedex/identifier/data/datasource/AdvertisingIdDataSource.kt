/*
 * Loads advertising ID info on an I/O coroutine scope and notifies the delegate when done. Until
 * then, or if loading fails, the getters return fallbacks.
 */
package com.solvedex.identifier.data.datasource

import android.content.Context
import com.solvedex.core.dispatcher.DispatcherScope
import com.solvedex.core.util.Logger
import com.solvedex.identifier.manager.AdvertisingDelegate
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import java.util.UUID
import kotlinx.coroutines.launch

internal class AdvertisingIdDataSource(private val delegate: AdvertisingDelegate) {
    private val noTrackId = UUID(0L, 0L).toString()
    private var advertisingInfo: AdvertisingIdClient.Info? = null

    fun initialize(context: Context) {
        DispatcherScope.ioCoroutineScope.launch {
            advertisingInfo = try {
                AdvertisingIdClient.getAdvertisingIdInfo(context)
            } catch (e: Exception) {
                Logger.w("fail to get advertising id info: ${e.message}")
                null
            }
            // Runs whether or not loading succeeded, so the delegate learns that loading has
            // ended.
            delegate.onCallback()
        }
    }

    fun getId(): String = advertisingInfo?.id ?: noTrackId

    /**
     * Missing info yields false, so tracking counts as disabled.
     */
    fun isAdTrackingEnabled(): Boolean = advertisingInfo?.isLimitAdTrackingEnabled?.not() ?: false
}
