/*
 * Fetches a device's identity-provider login list through the data source and converts the network
 * response into a SolveDexResult. A successful body becomes a list of DeviceIdpLoginData. Each
 * error branch is reduced to a single response code, taken from the exception, the server body, or
 * a fixed fallback.
 */
package com.solvedex.provisioning.data.repository.impl

import com.solvedex.core.DeviceIdpLoginData
import com.solvedex.core.domain.SolveDexResult
import com.solvedex.core.exception.SolveDexAPIException
import com.solvedex.core.network.ErrorSolveDexResult
import com.solvedex.core.network.ErrorNetworkResult
import com.solvedex.core.network.Success
import com.solvedex.core.network.entity.SolveDexResponseCode
import com.solvedex.core.network.toSolveDexResponse
import com.solvedex.provisioning.data.datasource.DeviceIdpDataSource
import com.solvedex.provisioning.data.dto.DeviceIdpRequest
import com.solvedex.provisioning.data.repository.DeviceIdpRepository

internal class DefaultDeviceIdpRepository(private val deviceIdpDataSource: DeviceIdpDataSource) :
    DeviceIdpRepository {
    override suspend fun fetchDeviceIdpLoginData(
        melletiaId: String,
        deviceSecret: String?
    ): SolveDexResult<List<DeviceIdpLoginData>> {
        // A null device secret is sent as an empty string, so the request always carries a
        // non-null value.
        val resp = deviceIdpDataSource.getDeviceIdp(DeviceIdpRequest(melletiaId, deviceSecret.orEmpty())).toSolveDexResponse()
        return when (resp) {
            is Success -> {
                // The result code is always Success here, not taken from the body; a missing
                // device_idps array yields an empty list rather than a failure, and login_type is
                // exposed as idp.
                SolveDexResult.Success(SolveDexResponseCode.Success, resp.data.device_idps?.map {
                    DeviceIdpLoginData(
                        memberId = it.member_id,
                        idp = it.login_type,
                        email = it.email,
                        lastLoginDt = it.last_login_dt,
                        canAutoLogin = it.can_auto_login
                    )
                } ?: emptyList())
            }

            is ErrorNetworkResult -> {
                // Only SolveDexAPIException carries a response code; any other throwable, such as
                // a connection failure, falls back to HttpError.
                val code = (resp.throwable as? SolveDexAPIException)?.responseCode ?: SolveDexResponseCode.HttpError
                SolveDexResult.Failure(code)
            }

            is ErrorSolveDexResult -> {
                // The server replied with its own error, so its code is passed through unchanged.
                SolveDexResult.Failure(resp.data.code)
            }
        }
    }
}
