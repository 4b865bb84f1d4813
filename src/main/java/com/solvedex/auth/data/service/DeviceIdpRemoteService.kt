package com.solvedex.auth.data.service

import com.solvedex.auth.data.dto.DeleteDeviceIdpRequest
import com.solvedex.auth.data.dto.DeleteDeviceIdpResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/** The reception server's device account calls the gate makes. */
internal interface DeviceIdpRemoteService {
    /**
     * Relative path, resolved against the reception address this service is created with.
     */
    @POST("v4/deviceidp/delete")
    fun deleteDeviceIdp(@Body request: DeleteDeviceIdpRequest): Call<DeleteDeviceIdpResponse>
}
