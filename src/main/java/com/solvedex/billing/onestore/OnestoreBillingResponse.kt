package com.solvedex.billing.onestore

import kotlin.jvm.JvmInline

/**
 * Wraps the raw response code without allocation; the groups below are disjoint except that 10 and
 * 11 are also recoverable.
 */
@JvmInline
value class OnestoreBillingResponse(val code: Int) {
    /**
     * Check if a billing API response code from indicate whether an user can fixed the API call.
     */
    val isRecoverableError: Boolean get() = code in arrayOf(
        6,
        1007,
        1009,
        1010,
        1006,
        11,
        10
    )

    /**
     * Check if a billing API response code from indicate whether an user can't fixed the API call.
     */
    val isNonrecoverableError: Boolean get() = code in arrayOf(
        2,
        3,
        5
    )

    /**
     * Check if a billing API response code from indicate whether an user can't call the API.
     */
    val isTerribleFailure: Boolean get() = code in arrayOf(
        4,
        1008,
        8,
        1,
        1001,
        1003,
        13,
        99999
    )

    /**
     * Only code 7 is treated as a failure the caller can absorb without surfacing an error.
     */
    val canFailGracefully: Boolean get() = code == 7

    /**
     * Code 11 is also in isRecoverableError; this narrows it to the install-or-update case.
     */
    val neededInstallOrUpdate get() = code == 11
    val neededLogin get() = code == 10
    val isOk get() = code == 0
}
