package com.melletia.plugin.base

import com.unity3d.player.UnityPlayerActivity

/** The Unity activity that keeps [CurrentActivity]'s paused state. */
open class BaseUnityPlayerActivity : UnityPlayerActivity() {
    override fun onResume() {
        super.onResume()
        // The flag is cleared after super and set before super in onPause, so it covers the whole
        // paused span.
        CurrentActivity.setIsPausedState(false)
    }

    override fun onPause() {
        CurrentActivity.setIsPausedState(true)
        super.onPause()
    }
}
