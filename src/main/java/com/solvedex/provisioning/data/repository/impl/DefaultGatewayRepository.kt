/*
 * Resolves the account, logging and in-game server addresses for a device by calling the gateway
 * with the app version, a fixed "android" platform and the device id. On success the reception and
 * in-game addresses can be overridden by host values stored in PlayerPrefs, while the logging
 * address and environment fields always come from the response. Failures become
 * SolveDexResult.Failure with a code from the exception, the server body, or Unknown.
 */
package com.solvedex.provisioning.data.repository.impl

import com.solvedex.core.data.SolveDexConfig
import com.solvedex.core.domain.SolveDexResult
import com.solvedex.core.exception.SolveDexAPIException
import com.solvedex.core.network.ErrorSolveDexResult
import com.solvedex.core.network.ErrorNetworkResult
import com.solvedex.core.network.Success
import com.solvedex.core.network.entity.SolveDexResponseCode
import com.solvedex.core.network.toSolveDexResponse
import com.solvedex.core.storage.PlayerPrefs
import com.solvedex.core.util.Logger
import com.solvedex.provisioning.data.datasource.GatewayDataSource
import com.solvedex.provisioning.data.dto.GatewayRequest
import com.solvedex.provisioning.data.repository.GatewayRepository
import com.solvedex.provisioning.domain.model.ServerEndpoint

import java.net.URLDecoder

internal class DefaultGatewayRepository(
    private val config: SolveDexConfig,
    private val gatewayDataSource: GatewayDataSource
) : GatewayRepository {
    override suspend fun fetchServerEndpoint(deviceId: String): SolveDexResult<ServerEndpoint> {
        val req = GatewayRequest(
            app_version = config.appVersion,
            platform = "android",
            device_id = deviceId
        )

        // The when is exhaustive over the three response kinds, so every path returns a result.
        return when (val ret = gatewayDataSource.getEndpoints(req).toSolveDexResponse()) {
            is Success -> {
                // Unlike the device IdP repository, the success code is the one the gateway
                // returned, not a fixed Success.
                SolveDexResult.Success(
                    ret.data.code,
                    ServerEndpoint(
                        server_env = ret.data.env,
                        server_infra = ret.data.infra,
                        reception_address = getLocalHostReceptionAddress()
                            ?: ret.data.oven_endpoints.account,
                        logging_address = ret.data.oven_endpoints.logging,
                        ingame_address = getLocalHostInGameAddress()
                            ?: ret.data.oven_endpoints.ingame,
                    )
                )
            }

            is ErrorNetworkResult -> {
                // A non-API throwable is logged with its stack trace and mapped to Unknown, so
                // only unexpected errors reach the log.
                val exception = ret.throwable as? SolveDexAPIException
                if (exception != null) {
                    SolveDexResult.Failure(exception.responseCode)
                } else {
                    Logger.e("fetchServerEndpoint, ${ret.throwable.message}\n${ret.throwable.stackTraceToString()}")
                    SolveDexResult.Failure(SolveDexResponseCode.Unknown)
                }
            }

            is ErrorSolveDexResult -> {
                SolveDexResult.Failure(ret.data.code)
            }
        }
    }

    /**
     * Returns an override for the reception address, or null when nothing is stored, which lets
     * the caller's elvis fall back to the gateway value.
     */
    private fun getLocalHostReceptionAddress(): String? {
        // for localhost testing
        val raw = PlayerPrefs.getInstance()
            .getString(
                "sdktest_reception_endpoint",
                option = PlayerPrefs.Option.NORMAL
            )
        // An empty stored string counts as absent, so it cannot replace the real address with a
        // bare scheme.
        if (!raw.isNullOrEmpty()) {
            val host = URLDecoder.decode(raw, "UTF-8")
            return "http://$host"
        }
        return null
    }

    /**
     * Same rule as the reception override but reads its own key, so the two addresses can be
     * overridden independently.
     */
    private fun getLocalHostInGameAddress(): String? {
        // for localhost testing
        val raw = PlayerPrefs.getInstance()
            .getString(
                "sdktest_ingame_endpoint",
                option = PlayerPrefs.Option.NORMAL
            )
        if (!raw.isNullOrEmpty()) {
            val host = URLDecoder.decode(raw, "UTF-8")
            return "http://$host"
        }
        return null
    }
}
