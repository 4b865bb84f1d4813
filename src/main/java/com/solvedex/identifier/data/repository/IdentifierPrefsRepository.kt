/*
 * Keeps identifier strings in a private SharedPreferences file of its own; before initialize, get
 * finds nothing and set is dropped.
 */
package com.solvedex.identifier.data.repository

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit

internal class IdentifierPrefsRepository {
    private var preferences: SharedPreferences? = null

    fun initialize(context: Context) {
        preferences = context.getSharedPreferences("com.solvedex.identifier.prefs", Context.MODE_PRIVATE)
    }

    /** Empty when nothing is stored. */
    fun get(key: String): String = preferences?.getString(key, null).orEmpty()

    fun set(key: String, value: String) {
        // Applied asynchronously; the in-memory value updates at once.
        preferences?.edit { putString(key, value) }
    }
}
