/*
 * Request body carrying the Melletia id and device secret under the Gson keys mid and
 * device_secret.
 */
package com.solvedex.provisioning.data.dto

import com.google.gson.annotations.SerializedName

internal data class DeviceIdpRequest(
    @SerializedName("mid") val melletiaId: String,
    @SerializedName("device_secret") val deviceSecret: String,
)
