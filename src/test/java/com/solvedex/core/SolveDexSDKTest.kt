/*
 * Tests SDK startup and configuration under Robolectric. It covers SolveDexSDK.initialize building
 * Koin from the app's manifest meta-data, SolveDexConfig's fallbacks and ReceptionConfig
 * overrides, and CultureManager's stored and device-derived language and country. It also covers
 * where the device secret is written and read, including from other same-signature apps' content
 * providers. Tests edit the package's meta-data Bundle in place through the shadow package manager
 * before building a config, and resetOverrides clears ReceptionConfig's static overrides after
 * each test.
 */
package com.solvedex.core

import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.database.MatrixCursor
import android.net.Uri
import androidx.compose.ui.graphics.Color
import androidx.test.core.app.ApplicationProvider
import com.melletia.solvedex.design.R
import com.solvedex.core.constants.SolveDexConfigConstants
import com.solvedex.core.data.Environment
import com.solvedex.core.data.ReceptionType
import com.solvedex.core.data.SolveDexConfig
import com.solvedex.core.data.Store
import com.solvedex.core.data.datasource.LocalDeviceSecretDataSource
import com.solvedex.core.di.SolveDexKoinContext
import com.solvedex.core.util.LanguageCode
import com.solvedex.melletia.theme.ThemeManager
import com.solvedex.melletia.theme.ThemeType
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowContentResolver

@RunWith(RobolectricTestRunner::class)
class SolveDexSDKTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val metaData get() = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData

    /**
     * ReceptionConfig's overrides are static, so they are cleared after every test; otherwise an
     * override from one test would reach SolveDexConfig in the next.
     */
    @After fun resetOverrides() {
        ReceptionConfig.currentEnvironment = null
        ReceptionConfig.currentReceptionServerType = null
    }

    @Test fun initializeBuildsKoinFromTheManifestAndResolvesTheTheme() {
        SolveDexSDK.initialize(app)
        val config = SolveDexKoinContext.koinApp!!.koin.get<SolveDexConfig>()
        // Values come from the test manifest's meta-data, except packageName, which is the app's
        // own package.
        assertEquals(listOf("YOUR_API_KEY", "0.30.0", app.packageName), listOf(config.apiKey, config.sdkVersion, config.packageName))
        assertEquals(listOf(Environment.DEV, ReceptionType.ORIGIN, Store.PLAY_STORE), listOf(config.env, config.receptionType, config.store))
        // The theme's primaryBase is the design module's resource color wrapped in a Compose
        // Color.
        assertEquals(Color(app.getColor(R.color.primaryBase)), SolveDexSDK.colorTheme.primaryBase)
        assertEquals(ThemeType.SOLVEDEX, ThemeManager.type)

        CultureManager.setCurrentLanguageCode(LanguageCode.Ko)
        // After choosing Korean, the first configuration locale of the returned context is
        // Locale.KOREAN.
        assertEquals(Locale.KOREAN, SolveDexSDK.getLocaleUpdatedContext()!!.resources.configuration.locales[0])
    }

    @Test fun configFallsBackAndOnlyNonProductionIsRedirected() {
        // With no ENV the env falls back to DEV, the unknown store "elsewhere" falls back to
        // PLAY_STORE, and lower-case "clone" is read as CLONE.
        metaData.remove(SolveDexConfigConstants.ENV.key)
        metaData.putString(SolveDexConfigConstants.STORE.key, "elsewhere")
        metaData.putString(SolveDexConfigConstants.RECEPTION_TYPE.key, "clone")
        SolveDexConfig(app).let {
            assertEquals(listOf(Environment.DEV, Store.PLAY_STORE, ReceptionType.CLONE), listOf(it.env, it.store, it.receptionType))
            assertEquals(true, it.useAgeTest)
        }
        // With a non-production env, both overrides win over the manifest: QA instead of DEV, and
        // ORIGIN instead of the manifest's CLONE.
        ReceptionConfig.currentEnvironment = Environment.QA
        ReceptionConfig.currentReceptionServerType = ReceptionType.ORIGIN
        assertEquals(Environment.QA, SolveDexConfig(app).env)
        assertEquals(ReceptionType.ORIGIN, SolveDexConfig(app).receptionType)
        // Once the manifest says "production", the QA override is ignored and PRODUCTION stands.
        metaData.putString(SolveDexConfigConstants.ENV.key, "production")
        assertEquals(Environment.PRODUCTION, SolveDexConfig(app).env)
        // A null context yields a config equal to SolveDexConfig.mocked.
        assertEquals(SolveDexConfig.mocked, SolveDexConfig(null))
    }

    @Test fun cultureIsKeptAndAnUnknownDeviceLanguageFallsBackToEnglish() {
        SolveDexSDK.initialize(app)
        CultureManager.setCurrentCountry("KR")
        CultureManager.setCurrentLanguageCode(LanguageCode.Ja)
        assertEquals(LanguageCode.Ja, CultureManager.getCurrentLanguageCode())
        assertEquals("KR", CultureManager.getCurrentCountry())
        // Undefined is not kept as a language: it reads back as En.
        CultureManager.setCurrentLanguageCode(LanguageCode.Undefined)
        assertEquals(LanguageCode.En, CultureManager.getCurrentLanguageCode())

        // Clearing these preferences removes the stored language and country, so the reads below
        // derive them from the default Locale.
        app.getSharedPreferences("com.solvedex.playerprefs", 0).edit().clear().commit()
        Locale.setDefault(Locale.GERMAN)
        assertEquals(LanguageCode.De, CultureManager.getCurrentLanguageCode())
        // "xx" matches no LanguageCode and falls back to En; this locale has no country, so the
        // country reads as an empty string.
        Locale.setDefault(Locale("xx"))
        assertEquals(LanguageCode.En, CultureManager.getCurrentLanguageCode())
        assertEquals("", CultureManager.getCurrentCountry())
    }

    @Test fun deviceSecretIsUpdatedAndKept() {
        SolveDexSDK.initialize(app)
        val manager = SolveDexKoinContext.koinApp!!.koin.get<AuthGateMetadataManager>()
        // Nothing is stored before the first update, so the secret reads as an empty string.
        assertEquals("", manager.getDeviceSecret())
        manager.updateDeviceSecret("secret-1")
        assertEquals("secret-1", manager.getDeviceSecret())
        // A newly built LocalDeviceSecretDataSource sees the value, so the update is not held only
        // inside the manager.
        assertEquals("secret-1", LocalDeviceSecretDataSource().deviceSecret)
    }

    /** Another signed app's device-secret provider, answering one row or none. */
    private class SecretProvider(private val secret: String?) : ContentProvider() {
        /**
         * The cursor has a single device_secret column, with one row when a secret is given and
         * zero rows when it is null.
         */
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sortOrder: String?) =
            MatrixCursor(arrayOf("device_secret")).apply { secret?.let { addRow(arrayOf(it)) } }
        override fun onCreate() = true
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }

    /**
     * Two packages signed like the host each register a provider at
     * "<package>.devicesecret.provider". The first answers no row and the second answers
     * "secret-0", which initialize must end up storing.
     */
    @Test fun deviceSecretComesFromTheNextSignedAppWhenOneHasNoRow() {
        val signatures = arrayOf(Signature("0a0b"))
        // The host gets the same Signature array as the installed packages, so all three carry
        // matching signatures.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signatures = signatures
        listOf("com.melletia.empty" to null, "com.melletia.other" to "secret-0").forEach { (name, secret) ->
            shadowOf(app.packageManager).installPackage(PackageInfo().also {
                it.packageName = name
                it.signatures = signatures
                it.applicationInfo = ApplicationInfo().apply { packageName = name }
            })
            ShadowContentResolver.registerProviderInternal("$name.devicesecret.provider", SecretProvider(secret))
        }
        SolveDexSDK.initialize(app)
        assertEquals("secret-0", LocalDeviceSecretDataSource().deviceSecret)
    }
}
