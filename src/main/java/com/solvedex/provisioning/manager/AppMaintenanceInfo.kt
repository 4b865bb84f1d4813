/*
 * Maintenance or force-update details, serialized by Gson with the field names as JSON keys.
 */
package com.solvedex.provisioning.manager

import com.google.gson.Gson

data class AppMaintenanceInfo(
    val type: AppMaintenanceType,
    val url: String,
    val message: String,
    val endTime: Long,
    val extra: String,
) {
    enum class AppMaintenanceType { APP_MAINTENANCE, FORCE_UPDATE }

    fun toJsonString(): String = Gson().toJson(this)
}
