/*
 * Holds one cached metadata response, its receive time, and its lifetime in seconds, which
 * defaults to 20.
 */
package com.solvedex.provisioning.data.store

import com.solvedex.provisioning.data.dto.MetadataResponse

import java.util.Date

internal data class MetadataCache(
    var response: MetadataResponse? = null,
    var cacheTtl: Long = 20,
    var receiveTime: Date
)
