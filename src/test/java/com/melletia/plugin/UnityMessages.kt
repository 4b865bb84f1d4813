package com.melletia.plugin

import android.os.Looper
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** The lines the Unity stand-in logged in this test ("OvenSDK.method: message"), waiting until there are [count]. */
fun unityMessages(count: Int = 0): List<String> {
    // Up to 300 rounds of about 10 ms, roughly 3 s, before failing.
    repeat(300) {
        // Runs what was posted to the main thread, where the messages are logged.
        shadowOf(Looper.getMainLooper()).idle()
        val lines = ShadowLog.getLogsForTag("Unity").map { it.msg }
        // May return more lines than count.
        if (lines.size >= count) return lines
        Thread.sleep(10)
    }
    error("fewer than $count Unity messages: ${ShadowLog.getLogsForTag("Unity").map { it.msg }}")
}
