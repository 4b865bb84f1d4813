/*
 * Forwards every call unchanged to AdvertisingIdDataSource, adding no caching or checks, so each
 * result is whatever that source gives.
 */
package com.solvedex.identifier.data.repository

import android.content.Context
import com.solvedex.identifier.data.datasource.AdvertisingIdDataSource

internal class AdvertisingIdRepository(private val dataSource: AdvertisingIdDataSource) {
    fun initialize(context: Context) = dataSource.initialize(context)

    fun getId(): String = dataSource.getId()

    fun isAdTrackingEnabled(): Boolean = dataSource.isAdTrackingEnabled()
}
