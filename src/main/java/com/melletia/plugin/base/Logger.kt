/*
 * Writes the plugin's debug and error lines to Android's log under the caller's tag.
 */
package com.melletia.plugin.base

import android.util.Log

/** The plugin's log lines. */
object Logger {
    @JvmStatic fun d(tag: String, message: String) { Log.d(tag, message) }
    @JvmStatic fun e(tag: String, message: String) { Log.e(tag, message) }
}
