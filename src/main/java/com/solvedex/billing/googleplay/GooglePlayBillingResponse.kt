package com.solvedex.billing.googleplay

import com.android.billingclient.api.BillingClient

/**
 * Represents the response codes from the Google Play Billing Library, categorized for easier handling.
 *
 * This inline class wraps billing response code integers and provides utility properties to determine
 * the nature of the response (e.g., success, recoverable error, non-recoverable error, or terrible failure).
 *
 * @property code The underlying billing response code integer.
 */
@JvmInline
value class GooglePlayBillingResponse(
    private val code: Int
) {
    /**
     * Checks if the response is successful (OK).
     *
     * Determines whether the [GooglePlayBillingResponse.code] matches [BillingClient.BillingResponseCode.OK],
     * indicating a successful operation.
     */
    val isOk get() = code == BillingClient.BillingResponseCode.OK

    /**
     * Indicates whether the response represents an error that can be handled gracefully.
     *
     * Determines whether the [GooglePlayBillingResponse.code] matches [BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED].
     */
    val canFailGracefully get() = code == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED

    /**
     * Checks if the response represents a recoverable error.
     *
     * A recoverable error is one where the operation can be retried.
     *
     * `true` if the response code represents a recoverable error, `false` otherwise.
     */
    val isRecoverableError: Boolean
        get() = setOf(
            BillingClient.BillingResponseCode.ERROR,
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED,
            BillingClient.BillingResponseCode.NETWORK_ERROR
        ).contains(code)

    /**
     * Checks if the response represents a non-recoverable error.
     *
     * A non-recoverable error is one where the operation should not be retried.
     *
     * `true` if the response code represents a non-recoverable error, `false` otherwise.
     */
    val isNonrecoverableError: Boolean
        get() = setOf(
            BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE,
            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE,
            BillingClient.BillingResponseCode.DEVELOPER_ERROR
        ).contains(code)

    /**
     * Checks if the response represents a terrible failure.
     *
     * A terrible failure is a severe error that requires immediate attention.
     *
     * `true` if the response code represents a terrible failure, `false` otherwise.
     */
    val isTerribleFailure: Boolean
        get() = setOf(
            BillingClient.BillingResponseCode.ITEM_UNAVAILABLE,
            BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED,
            BillingClient.BillingResponseCode.ITEM_NOT_OWNED,
            BillingClient.BillingResponseCode.USER_CANCELED,
            PURCHASE_STATE_PENDING
        ).contains(code)

    /**
     * Companion object containing constants for [GooglePlayBillingResponse].
     */
    companion object {
        /**
         * Response code representing a pending purchase state.
         */
        const val PURCHASE_STATE_PENDING = 14
    }
}
