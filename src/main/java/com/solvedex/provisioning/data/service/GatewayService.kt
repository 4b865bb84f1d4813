/*
 * Declares one Retrofit endpoint that posts a GatewayRequest body to /v1/route; the caller must
 * execute or enqueue the returned Call.
 */
package com.solvedex.provisioning.data.service

import com.solvedex.provisioning.data.dto.GatewayRequest
import com.solvedex.provisioning.data.dto.GatewayResponse

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

internal interface GatewayService {

    //gateway 서버 요청
    @POST("/v1/route")
    fun requestServerEndPoint(@Body gatewayRequestDTO: GatewayRequest): Call<GatewayResponse>

}
