/*
 * Declares access to the device's identifiers: advertising id and tracking flag, app-installed id,
 * Melletia id and Android id.
 */
package com.solvedex.identifier.domain.interactor

import android.content.Context
import com.solvedex.identifier.domain.entity.IsFirstCreated

interface IdentifierInteractor {
    fun initialize(context: Context)
    fun getAdvertisingId(): String
    fun isAdTrackingEnabled(): Boolean
    fun getAppInstalledId(isFirstCreated: IsFirstCreated): String
    fun getMelletiaId(): String
    fun getAndroidId(): String
}
