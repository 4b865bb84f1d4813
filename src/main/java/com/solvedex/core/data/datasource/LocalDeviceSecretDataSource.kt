/*
 * Keeps one device secret string in private SharedPreferences and shares it through each app's
 * "devicesecret" content provider. It shares only with other installed apps whose package names
 * match a fixed pattern and whose signatures match this app's. On construction it loads the stored
 * value; if that is null or empty, it queries the other apps and stores what they return.
 * Assigning deviceSecret updates the in-memory cache, persists the value and, for non-null values,
 * pushes it to every matching app. When SolveDexSDK.applicationContext is null, nothing is read,
 * written or shared, and the secret lives only in memory.
 */
package com.solvedex.core.data.datasource

import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import androidx.core.content.edit
import com.solvedex.core.SolveDexSDK
import com.solvedex.core.util.Logger
import java.util.LinkedList
import java.util.Queue
import java.util.regex.Pattern

internal class LocalDeviceSecretDataSource {
    /**
     * Reads return the cached value; writes refresh it, persist and propagate.
     */
    var deviceSecret: String?
        get() = _cachedDeviceSecret
        /**
         * The cache is written first, so reads see the new value at once. A null value is written
         * to preferences but is not sent to other apps.
         */
        internal set(value) {
            _cachedDeviceSecret = value
            sharedPreferences?.edit { putString("solvedex_device_secret", value) }
            if (value != null) {
                SolveDexSDK.applicationContext?.let { updateAllApps(value, it) }
            }
        }

    /**
     * This is null if the application context was not set when the instance was built, and every
     * later ?. access is then skipped.
     */
    private val sharedPreferences =
        SolveDexSDK.applicationContext?.getSharedPreferences(
            "com.melletia.plugin.devsisterscontent.prefs",
            Context.MODE_PRIVATE,
        )

    /**
     * This is declared after sharedPreferences because Kotlin runs property initializers and init
     * blocks in declaration order, so the init block below sees the loaded value.
     */
    private var _cachedDeviceSecret: String? = sharedPreferences?.getString("solvedex_device_secret", null)

    init {
        val context = SolveDexSDK.applicationContext

        // SDK 내부에 deviceSecret 이 없는 경우 internal provider 로 다른 앱으로부터 가져옵니다.
        if (_cachedDeviceSecret.isNullOrEmpty() && context != null) {
            // The field is assigned directly instead of through the setter, so a secret copied
            // from another app is stored locally but not pushed back out.
            val deviceSecretFromOtherApp: String? = tryToGetDeviceSecretFromOtherApps(context)
            _cachedDeviceSecret = deviceSecretFromOtherApp
            if (deviceSecretFromOtherApp != null) {
                sharedPreferences?.edit { putString("solvedex_device_secret", deviceSecretFromOtherApp) }
            }
        }

        // Only presence is logged, never the secret itself.
        Logger.d("device_secret: ${if (_cachedDeviceSecret.isNullOrEmpty()) "none" else "present"}")
    }

    /**
     * Fetches the device secret from other installed apps through their internal provider.
     */
    private fun tryToGetDeviceSecretFromOtherApps(context: Context): String? {
        var deviceSecretFromOtherApp: String? = null
        // Candidates are tried in list order, and the first non-empty secret returns early.
        getInstalledMelletiaAppsPackageName(context).forEach {
            val providerUri = Uri.Builder().scheme("content")
                .authority("$it.devicesecret.provider")
                .appendPath("devicesecret")
                .build()
            val cursor: Cursor?
            val cr = context.contentResolver
            cursor = try {
                // Any exception, such as a missing provider or refused access, skips to the next
                // package.
                cr.query(providerUri, null, null, null, "I2EKDqF1cCVaFPov")
            } catch (e: Exception) {
                return@forEach
            }

            // see if having device_secret
            if (cursor == null) {
                return@forEach
            }

            cursor.use {
                if (cursor.moveToFirst()) {
                    val numCol = cursor.columnCount
                    for (i in 0 until numCol) {
                        // Only the first row is read, and the column is found by name. A null cell
                        // gives null.
                        if (cursor.getColumnName(i) == "device_secret") {
                            deviceSecretFromOtherApp = if (cursor.isNull(i)) null else cursor.getString(i)
                            break
                        }
                    }
                }
            }
            // An empty string does not end the search, but it is kept if later packages are
            // skipped. For example, if A returns "" and B throws, the method returns "".
            if (!deviceSecretFromOtherApp.isNullOrEmpty()) {
                return deviceSecretFromOtherApp
            }
        }
        return deviceSecretFromOtherApp
    }

    private fun updateAllApps(newDeviceSecret: String, context: Context) {
        getInstalledMelletiaAppsPackageName(context).forEach {
            val providerUri = Uri.Builder().scheme("content")
                .authority("$it.devicesecret.provider")
                .appendPath("devicesecret")
                .build()
            val cr = context.contentResolver

            try {
                val values = ContentValues()
                values.put("device_secret", newDeviceSecret)
                // Each app's failure is swallowed, so one unreachable provider does not stop the
                // others, and the caller learns nothing about which updates took effect.
                cr.update(providerUri, values, null, null)
            } catch (_: Exception) {
            }
        }
    }

    private fun getInstalledMelletiaAppsPackageName(context: Context): Queue<String> {
        // Pattern.matches must match the whole package name, and the caller's own package is
        // excluded.
        return context.packageManager.getInstalledApplications(PackageManager.GET_META_DATA)
            .filter { Pattern.matches("com.melletia.*", it.packageName) && it.packageName != context.packageName }
            .filter { hasSameSignature(context, it.packageName) }
            .map { it.packageName }
            .toCollection(LinkedList())
    }

    private fun hasSameSignature(context: Context, otherPackageName: String): Boolean {
        return try {
            // Only an exact signature match counts; any exception is treated as a mismatch.
            context.packageManager.checkSignatures(context.packageName, otherPackageName) ==
                PackageManager.SIGNATURE_MATCH
        } catch (_: Exception) {
            false
        }
    }
}
