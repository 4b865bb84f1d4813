package com.solvedex.auth.domain.interactor

import com.solvedex.core.domain.SolveDexResult

/**
 * The gate's delete button reaches this through GateViewModel.delete.
 */
internal interface DeleteDeviceIdpInteractor {
    /** Deletes a previous account of this device by its member id, on the server and then locally. */
    suspend fun delete(memberId: Long): SolveDexResult<Unit>
}
