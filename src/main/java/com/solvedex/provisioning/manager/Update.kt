package com.solvedex.provisioning.manager

/** The update state of the last metadata: the server tells whether this app version must update. */
object Update {
    /**
     * Outside the module it can only be read, through forceUpdate.
     */
    internal var force: Boolean = false
    var url: String = ""
        internal set

    fun forceUpdate(): Boolean = force
}
