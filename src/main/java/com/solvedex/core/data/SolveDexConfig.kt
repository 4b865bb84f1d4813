/*
 * Builds the SDK's runtime configuration from the host app's manifest meta-data, using a default
 * for every entry that is missing or not recognized. Calling the companion with a null Context
 * returns the fixed mocked instance and never reads the package manager. The environment and
 * reception type can be overridden by values held in ReceptionConfig, but a PRODUCTION environment
 * is never overridden.
 */
package com.solvedex.core.data

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import com.solvedex.core.ReceptionConfig
import com.solvedex.core.constants.SolveDexConfigConstants
import com.solvedex.core.util.DeviceUtils

internal data class SolveDexConfig(
    val apiKey: String,
    val appVersion: String,
    val sdkVersion: String,
    val env: Environment,
    val useAgeTest: Boolean,
    val receptionType: ReceptionType,
    val packageName: String,
    val store: Store,
    val gatewayUrl: String,
) {
    companion object {
        /**
         * Fixed sample values, returned whenever no Context is available.
         */
        val mocked = SolveDexConfig(
            apiKey = "YOUR_API_KEY",
            appVersion = "10.0.0",
            sdkVersion = "0.30.0",
            env = Environment.DEV,
            useAgeTest = true,
            receptionType = ReceptionType.CLONE,
            packageName = "com.example.test.whatever",
            store = Store.PLAY_STORE,
            gatewayUrl = "http://localhost:8080/",
        )

        operator fun invoke(context: Context?): SolveDexConfig {
            if (context == null) {
                return mocked
            }

            // API 33 and later use the flags overload. Both branches substitute an empty Bundle
            // when the app declares no meta-data, so every lookup below falls through to its
            // default.
            val metaData = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.packageManager.getApplicationInfo(context.packageName, PackageManager.ApplicationInfoFlags.of(PackageManager.GET_META_DATA.toLong())).metaData ?: Bundle.EMPTY
            } else {
                @Suppress("DEPRECATION")
                context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData ?: Bundle.EMPTY
            }

            // A missing string becomes an empty string rather than null, so callers have to test
            // for emptiness, not null.
            val apiKey: String = metaData.getString(SolveDexConfigConstants.APIKEY.key) ?: ""
            val appVersion: String = DeviceUtils.getVersion(context) ?: ""
            val sdkVersion: String = metaData.getString(SolveDexConfigConstants.SDK_VERSION.key) ?: ""

            // The manifest string is compared with each Environment's internalString. An absent or
            // unknown value gives DEV.
            var env = metaData.getString(SolveDexConfigConstants.ENV.key).let { env ->
                Environment.values().firstOrNull { it.internalString == env }
            } ?: Environment.DEV

            // A production build always keeps its configured environment.
            if (env != Environment.PRODUCTION) {
                // A non-null ReceptionConfig.currentEnvironment replaces any non-production value.
                // For example, a manifest value of DEV becomes whatever the override holds.
                env = ReceptionConfig.currentEnvironment ?: env
            }

            // Unlike env, a non-null ReceptionConfig override wins over the manifest key in every
            // case. With neither set, ORIGIN is used.
            val rt = metaData.getString(SolveDexConfigConstants.RECEPTION_TYPE.key).let { key ->
                ReceptionConfig.currentReceptionServerType ?: ReceptionType.values().firstOrNull { it.key == key }
            } ?: ReceptionType.ORIGIN

            // Age testing stays on unless the manifest sets this key to false.
            val useAgeTest: Boolean = metaData.getBoolean(SolveDexConfigConstants.USE_AGE_TEST.key, true)
            val packageName: String = context.packageName

            val storeValue: String? = metaData.getString(
                SolveDexConfigConstants.STORE.key,
            )

            // An absent or unknown store key falls back to PLAY_STORE.
            val store = Store.values().find { it.key == storeValue } ?: Store.PLAY_STORE

            // The gateway's base URL, which answers the addresses of the other servers.
            val gatewayUrl: String = metaData.getString(SolveDexConfigConstants.GATEWAY_URL.key) ?: ""

            return SolveDexConfig(
                apiKey = apiKey,
                appVersion = appVersion,
                sdkVersion = sdkVersion,
                env = env,
                useAgeTest = useAgeTest,
                receptionType = rt,
                packageName = packageName,
                store = store,
                gatewayUrl = gatewayUrl,
            )
        }
    }
}
