package com.melletia.plugin.identifier

import android.content.Context
import androidx.core.content.edit
import java.util.UUID

/**
 * A random id kept in its own preferences file, which the backup rules of
 * com.melletia.plugin.melletiaId.R.xml.backup_rules carry across reinstalls.
 */
object MelletiaId {
    private const val PREFS = "com.melletia.plugin.melletiaId"
    private const val KEY = "melletia_id"
    private var id: String = ""

    @JvmStatic
    fun onCreate(context: Context) {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // A new id is made and stored only when the key is missing, so later launches read the
        // same one. The edit is applied asynchronously.
        id = prefs.getString(KEY, null) ?: UUID.randomUUID().toString().also { prefs.edit { putString(KEY, it) } }
    }

    /** Empty until onCreate. */
    @JvmStatic
    fun get(): String = id
}
