/*
 * All callers share the one instance from getInstance; initialize binds it to a private
 * SharedPreferences file, and every read and write goes through that one binding.
 */
package com.solvedex.core.storage

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit

/**
 * Key-value store of the SDK over SharedPreferences; values are kept as given. Before initialize,
 * reads give the default and writes are dropped.
 */
class PlayerPrefs private constructor() {
    enum class Option { NORMAL }

    private var preferences: SharedPreferences? = null

    fun getString(key: String, defaultValue: String = "", option: Option = Option.NORMAL): String =
        preferences?.getString(key, defaultValue) ?: defaultValue

    fun setString(key: String, value: String, option: Option = Option.NORMAL) {
        // edit without a commit flag applies asynchronously, so a write returns before it reaches
        // disk, though later reads in the same process see it at once.
        preferences?.edit { putString(key, value) }
    }

    fun getInt(key: String, defaultValue: Int = 0): Int = preferences?.getInt(key, defaultValue) ?: defaultValue

    fun setInt(key: String, value: Int) {
        preferences?.edit { putInt(key, value) }
    }

    fun remove(key: String) {
        preferences?.edit { remove(key) }
    }

    companion object {
        private val instance = PlayerPrefs()

        @JvmStatic
        fun initialize(context: Context) {
            // The application context keeps the instance from holding an activity; calling
            // initialize again rebinds to the same file.
            instance.preferences = context.applicationContext
                .getSharedPreferences("com.solvedex.playerprefs", Context.MODE_PRIVATE)
        }

        @JvmStatic
        fun getInstance(): PlayerPrefs = instance
    }
}
