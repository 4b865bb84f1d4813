/*
 * The JSON body of the delete call, with snake_case field names.
 */
package com.solvedex.auth.data.dto

import com.google.gson.annotations.SerializedName

internal data class DeleteDeviceIdpRequest(
    @SerializedName("device_secret") val deviceSecret: String,
    @SerializedName("member_id") val memberId: Long,
)
