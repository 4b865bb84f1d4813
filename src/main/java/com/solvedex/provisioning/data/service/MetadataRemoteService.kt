/*
 * Declares two Retrofit POST endpoints, one returning MetadataResponse and one returning
 * DeviceIdpResponse, each as a Call that the caller must execute.
 */
package com.solvedex.provisioning.data.service

import com.solvedex.provisioning.data.dto.DeviceIdpRequest
import com.solvedex.provisioning.data.dto.DeviceIdpResponse
import com.solvedex.provisioning.data.dto.MetadataRequest
import com.solvedex.provisioning.data.dto.MetadataResponse

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

internal interface MetadataRemoteService {
    @POST("/v4/metadata")
    fun getMetadata(@Body metadataRequest: MetadataRequest): Call<MetadataResponse>

    //device provider metadata
    @POST("v4/deviceidp")
    fun requestDeviceIdp(@Body deviceIdpRequest: DeviceIdpRequest): Call<DeviceIdpResponse>
}
