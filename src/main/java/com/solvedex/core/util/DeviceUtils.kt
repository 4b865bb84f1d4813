package com.solvedex.core.util

import android.content.Context
import java.util.Locale

internal object DeviceUtils {
    /** The app's version name, or null when the package can't be read. */
    fun getVersion(context: Context): String? = try {
        // versionName may itself be null, so null also comes back when the package has none.
        context.packageManager.getPackageInfo(context.packageName, 0).versionName
    } catch (e: Exception) {
        null
    }

    /** The device's ISO 639 language code, such as "en". */
    fun currentLanguage(): String = Locale.getDefault().language

    fun getApplicationName(context: Context): String =
        context.applicationInfo.loadLabel(context.packageManager).toString()

    /** The id of the app's drawable of that name, or 0 when there is none. */
    fun getResourceId(context: Context, name: String): Int =
        context.resources.getIdentifier(name, "drawable", context.packageName)
}
