package com.solvedex.core.exception

import com.solvedex.core.network.entity.SolveDexResponseCode

/**
 * The message reads as name and number, e.g. "InvalidApiKey(1001)".
 */
open class SolveDexException(val responseCode: SolveDexResponseCode) : Exception("${responseCode.name}(${responseCode.code})")

/** A failure the server's answer or the HTTP status reported, with its code. */
class SolveDexAPIException(responseCode: SolveDexResponseCode) : SolveDexException(responseCode)
