/*
 * Request body fields for a metadata call; every field defaults to an empty string or false.
 */
package com.solvedex.provisioning.data.dto

internal data class MetadataRequest(
    val device_type: String = "",
    val store: String = "",
    val language: String = "",
    val app_version: String = "",
    val mid: String = "",
    val device_id: String = "",
    val terms_postponed: Boolean = false,
    val fallback_country_code: String = "",
)
