// Stand-in for SafeDK's instrumentation logger (com.safedk.android.utils), an ad SDK's build-time addition that
// is not served: it writes the line to the log under "SafeDK".
package com.safedk.android.utils

import android.util.Log

object Logger {
    @JvmStatic
    fun d(message: String) {
        Log.d("SafeDK", message)
    }
}
