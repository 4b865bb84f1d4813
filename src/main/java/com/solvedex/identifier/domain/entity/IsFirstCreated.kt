package com.solvedex.identifier.domain.entity

/** Filled by IdentifierInteractor.getAppInstalledId: true when that call created the id. */
class IsFirstCreated {
    /**
     * Used as an out-parameter: the caller passes one in and reads value afterwards.
     */
    var value: Boolean = false
        private set

    fun set(value: Boolean) {
        this.value = value
    }
}
