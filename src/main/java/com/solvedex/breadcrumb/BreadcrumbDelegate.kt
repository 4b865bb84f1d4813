package com.solvedex.breadcrumb

/** Implemented by the game: receives each SDK event, its properties as a JSON object text. */
interface BreadcrumbDelegate {
    /**
     * properties is never null; an event without properties sends "{}".
     */
    fun solvedexTrack(mid: String, eventName: String, properties: String)
}
