package com.melletia.plugin.base

import android.app.Activity
import android.content.ClipboardManager

/** The device clipboard, taken from the host activity on create. */
object Clipboard {
    var manager: ClipboardManager? = null
        private set

    @JvmStatic
    fun Init(activity: Activity) {
        // Stays null until Init, so callers must handle a null manager.
        manager = activity.getSystemService(ClipboardManager::class.java)
    }
}
