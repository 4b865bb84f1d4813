package com.melletia.plugin.base

/** Whether the host activity is started and whether it is paused; the game is in the foreground when running and not paused. */
object CurrentActivity {
    /**
     * Volatile, so reads on other threads see the lifecycle callbacks' writes.
     */
    @Volatile private var running = false
    @Volatile private var paused = false

    @JvmStatic fun setIsRunningState(isRunning: Boolean) { running = isRunning }
    @JvmStatic fun setIsPausedState(isPaused: Boolean) { paused = isPaused }
    @JvmStatic fun isRunning() = running
    @JvmStatic fun isPaused() = paused
}
