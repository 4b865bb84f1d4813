package com.solvedex.provisioning.domain.model

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

/** The metadata handed to the game when provisioning succeeds. */
data class CoreMetadata(
    @SerializedName("allowed_idps") val allowedIdps: List<String>,
    @SerializedName("device_idp_login_enabled") val deviceIdpLoginEnabled: Boolean,
    @SerializedName("terms_region") val termsRegion: String,
) {
    /**
     * SerializedName sets the JSON keys, e.g. allowedIdps is written as "allowed_idps".
     */
    fun toJsonString(): String = Gson().toJson(this)
}
