package com.solvedex.identifier.manager

/** Told once the advertising info has been loaded, or has failed to load. */
interface AdvertisingDelegate {
    /**
     * Carries no outcome, so a load and a failed load look the same here.
     */
    fun onCallback()
}
