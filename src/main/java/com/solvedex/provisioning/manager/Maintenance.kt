package com.solvedex.provisioning.manager

/** The maintenance state of the last metadata; endTime is the server's end time. */
object Maintenance {
    /**
     * Written within the module on each fetched metadata, not when the cache answers.
     */
    var onGoing: Boolean = false
        internal set
    var url: String = ""
        internal set
    var message: String = ""
        internal set
    var endTime: Long = 0L
        internal set
    var extra: String = ""
        internal set
}
