/*
 * The delete call's reply, carrying only the server's response code.
 */
package com.solvedex.auth.data.dto

import com.solvedex.core.network.SolveDexResponse
import com.solvedex.core.network.entity.SolveDexResponseCode

internal data class DeleteDeviceIdpResponse(
    override val code: SolveDexResponseCode,
) : SolveDexResponse
