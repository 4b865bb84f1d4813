/*
 * Starts AppInstalledId on a plain activity and checks the interactor it builds: the install id is
 * created once and then reused, the advertising id and tracking flag fall back without Play
 * services, and the Android id is read from settings. A second interactor then plays a restart and
 * must see the same stored ids.
 */
package com.melletia.plugin.identifier

import android.app.Activity
import android.provider.Settings
import com.solvedex.identifier.data.datasource.AdvertisingIdDataSource
import com.solvedex.identifier.data.repository.AdvertisingIdRepository
import com.solvedex.identifier.data.repository.AndroidIdRepository
import com.solvedex.identifier.data.repository.IdentifierPrefsRepository
import com.solvedex.identifier.domain.entity.IsFirstCreated
import com.solvedex.identifier.domain.interactor.impl.DefaultIdentifierInteractor
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppInstalledIdTest {
    @Test fun identifierStartGivesEachIdAndKeepsTheInstallIdAcrossRestarts() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Set before AppInstalledId.onCreate runs, so getAndroidId below returns this value.
        Settings.Secure.putString(activity.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3")
        AppInstalledId.onCreate(activity)
        val interactor = AppInstalledId.interactor
        // An out flag: getAppInstalledId sets value to true only when it had to create the id. The
        // same holder reads true after the first call and false after the second.
        val first = IsFirstCreated()
        val installId = interactor.getAppInstalledId(first)
        assertTrue(first.value)
        assertEquals(installId, interactor.getAppInstalledId(first))
        assertFalse(first.value)
        // without Play services the advertising id is the no-track id
        assertEquals(UUID(0, 0).toString(), interactor.getAdvertisingId())
        assertFalse(interactor.isAdTrackingEnabled())
        assertNotEquals("", interactor.getMelletiaId())
        assertEquals("a1b2c3", interactor.getAndroidId())

        // a restart: a new interactor over the same storage
        val restarted = DefaultIdentifierInteractor(
            AdvertisingIdRepository(AdvertisingIdDataSource(AppInstalledId)), IdentifierPrefsRepository(), AndroidIdRepository(),
        ).apply { initialize(activity) }
        val again = IsFirstCreated()
        assertEquals(installId, restarted.getAppInstalledId(again))
        assertFalse(again.value)
        assertEquals(interactor.getMelletiaId(), restarted.getMelletiaId())
    }
}
