/*
 * Reads ANDROID_ID once at initialize and keeps it in memory; every later getId returns that copy.
 */
package com.solvedex.identifier.data.repository

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings

internal class AndroidIdRepository {
    private var androidId: String = ""

    @SuppressLint("HardwareIds")
    fun initialize(context: Context) {
        // A missing value is stored as empty.
        androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID).orEmpty()
    }

    /** Empty until initialize. */
    fun getId(): String = androidId
}
