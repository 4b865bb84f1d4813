/*
 * Passes the metadata reads straight through and maps the delete call's network result to a
 * SolveDexResult. On success it carries the response code and clears the local entry; on failure
 * it carries a code.
 */
package com.solvedex.auth.data.repository.impl

import com.solvedex.auth.data.datasource.GateMetadataDataSource
import com.solvedex.auth.data.repository.GateRepository
import com.solvedex.core.DeviceIdpLoginData
import com.solvedex.core.domain.SolveDexResult
import com.solvedex.core.exception.SolveDexAPIException
import com.solvedex.core.network.ErrorNetworkResult
import com.solvedex.core.network.ErrorSolveDexResult
import com.solvedex.core.network.Success
import com.solvedex.core.network.entity.SolveDexResponseCode
import com.solvedex.core.network.toSolveDexResponse

internal class DefaultGateRepository(private val gateMetadataDataSource: GateMetadataDataSource) : GateRepository {
    override fun getAllowedIdpList(): List<String> = gateMetadataDataSource.allowedIdpList

    override fun getDeviceIdpLoginData(): List<DeviceIdpLoginData> = gateMetadataDataSource.deviceIdpLoginData

    /**
     * The local entry is removed only in the Success branch, so a failed server delete leaves the
     * account listed on the device. An exception that is not a SolveDexAPIException reports
     * HttpError, and a server reply with an error code reports that code.
     */
    override suspend fun deleteDeviceIdp(memberId: Long): SolveDexResult<Unit> =
        when (val ret = gateMetadataDataSource.deleteDeviceIdp(memberId).toSolveDexResponse()) {
            is Success -> SolveDexResult.Success(ret.data.code, gateMetadataDataSource.deleteDeviceIdpLoginData(memberId))
            // As in the provisioning repositories: API failures keep their code, others become HttpError.
            is ErrorNetworkResult -> SolveDexResult.Failure(
                (ret.throwable as? SolveDexAPIException)?.responseCode ?: SolveDexResponseCode.HttpError
            )
            is ErrorSolveDexResult -> SolveDexResult.Failure(ret.data.code)
        }
}
