/*
 * Three yes-or-no checks that decide which setup steps must still run.
 */
package com.solvedex.provisioning.domain.interactor

interface CheckPhaseInteractor {
    fun mustTestAge(): Boolean
    fun mustCheckTerms(): Boolean
    fun mustRequestPostNotification(): Boolean
}
