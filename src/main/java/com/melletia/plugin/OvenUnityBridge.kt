package com.melletia.plugin

import android.os.Handler
import android.os.Looper
import com.unity3d.player.UnityPlayer

/** Sends the SDK's messages to the game's Unity object "OvenSDK". */
object OvenUnityBridge {
    private const val GAME_OBJECT = "OvenSDK"

    /** Posts [method]([message]) to Unity on the main thread, whatever thread calls it. */
    @JvmStatic
    fun SendMessageOnUiThread(method: String, message: String) {
        // Posting always defers the send, even from the main thread, so it runs after the caller
        // returns.
        Handler(Looper.getMainLooper()).post { UnityPlayer.UnitySendMessage(GAME_OBJECT, method, message) }
    }
}
