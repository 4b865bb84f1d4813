/*
 * Sends warnings and errors to the Android log, using a default tag and placeholder text for null
 * arguments; verbose, debug and info calls are discarded.
 */
package com.solvedex.core.util

import android.util.Log

internal object Logger {
    private const val defaultTag = "SolveDex"

    private const val defaultMsg = "(null)"

    // v, d, i 레벨은 출력하지 않습니다.
    fun v(msg: String?, tag: String? = null) {
    }

    fun d(msg: String?, tag: String? = null) {
    }

    fun i(msg: String?, tag: String? = null) {
    }

    fun w(msg: String?, tag: String? = null) {
        Log.w(tag ?: defaultTag, msg ?: defaultMsg)
    }

    fun e(msg: String?, tag: String? = null) {
        Log.e(tag ?: defaultTag, msg ?: defaultMsg)
    }
}
