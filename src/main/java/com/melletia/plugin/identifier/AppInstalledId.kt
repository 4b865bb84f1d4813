/*
 * Builds one identifier interactor from the advertising-id, prefs and Android-id repositories, and
 * initializes it from the host activity's application context. The object itself is the
 * advertising delegate, so the advertising data source calls back into it.
 */
package com.melletia.plugin.identifier

import android.app.Activity
import com.solvedex.core.util.Logger
import com.solvedex.identifier.data.datasource.AdvertisingIdDataSource
import com.solvedex.identifier.data.repository.AdvertisingIdRepository
import com.solvedex.identifier.data.repository.AndroidIdRepository
import com.solvedex.identifier.data.repository.IdentifierPrefsRepository
import com.solvedex.identifier.domain.interactor.IdentifierInteractor
import com.solvedex.identifier.domain.interactor.impl.DefaultIdentifierInteractor
import com.solvedex.identifier.manager.AdvertisingDelegate

/** The identifier start: the host activity's onCreate initializes the identifiers. */
object AppInstalledId : AdvertisingDelegate {
    val interactor: IdentifierInteractor = DefaultIdentifierInteractor(
        AdvertisingIdRepository(AdvertisingIdDataSource(this)),
        IdentifierPrefsRepository(),
        AndroidIdRepository(),
    )

    @JvmStatic
    fun onCreate(activity: Activity) {
        interactor.initialize(activity.applicationContext)
    }

    override fun onCallback() {
        // Logs the advertising id the interactor holds when the callback arrives.
        Logger.d("advertising id: ${interactor.getAdvertisingId()}")
    }
}
