/*
 * Asks the platform whether the app holds a permission, using SolveDexSDK's stored context; only a
 * granted result counts as true.
 */
package com.solvedex.core

import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

internal object PermissionChecker {
    /** False until the SDK has a context. */
    fun hasPermission(permission: String): Boolean = SolveDexSDK.applicationContext?.let {
        ContextCompat.checkSelfPermission(it, permission) == PackageManager.PERMISSION_GRANTED
    } ?: false
}
