package com.solvedex.breadcrumb

/** Tracks an SDK event for the game's breadcrumbs. */
interface Breadcrumb {
    /**
     * Null properties reach the game's delegate as an empty JSON object.
     */
    fun solvedexTrack(mid: String, eventName: String, properties: Map<String, Any?>? = null)
}
