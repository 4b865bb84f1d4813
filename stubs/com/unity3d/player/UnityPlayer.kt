// Stand-in for the Unity engine's Android player (com.unity3d.player), which the game brings: a plain activity to
// host the SDK, and UnitySendMessage showing each message as one log line (tag "Unity", and stdout) and nothing else.
package com.unity3d.player

import android.app.Activity
import android.util.Log

/**
 * Unlike Unity's activity, this one starts no engine or player view.
 */
open class UnityPlayerActivity : Activity()

object UnityPlayer {
    /** Logs "[gameObject].[method]: [message]"; the message goes no further. */
    @JvmStatic
    fun UnitySendMessage(gameObject: String, method: String, message: String) {
        val line = "$gameObject.$method: $message"
        Log.i("Unity", line)
        println("Unity $line")
    }
}
