/*
 * Delegates a device account deletion to the gate repository, which deletes on the server first
 * and then locally.
 */
package com.solvedex.auth.domain.interactor.impl

import com.solvedex.auth.data.repository.GateRepository
import com.solvedex.auth.domain.interactor.DeleteDeviceIdpInteractor
import com.solvedex.core.domain.SolveDexResult

internal class DefaultDeleteDeviceIdpInteractor(private val gateRepository: GateRepository) : DeleteDeviceIdpInteractor {
    override suspend fun delete(memberId: Long): SolveDexResult<Unit> = gateRepository.deleteDeviceIdp(memberId)
}
