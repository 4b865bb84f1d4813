package com.melletia.plugin.socialauth

import android.app.Activity

/** Social sign-in: only the host activity's create call; its sign-in is not in this SDK, so there is nothing to start. */
object SocialAuth {
    /**
     * The activity calls this with the other modules; it does nothing.
     */
    @JvmStatic
    fun onCreate(activity: Activity) = Unit
}
