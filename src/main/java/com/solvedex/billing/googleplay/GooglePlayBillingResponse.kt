package com.solvedex.billing.googleplay

import com.android.billingclient.api.BillingClient
import com.solvedex.billing.BillingFetchError
import com.solvedex.billing.BillingInitializeError
import com.solvedex.billing.BillingPurchaseError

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

/**
 * Converts an integer response code from the Google Play Billing Library to a [BillingInitializeError].
 *
 * Maps the provided error code to a corresponding [BillingInitializeError] to describe why the billing client initialization failed.
 *
 * @receiver The integer response code from the Google Play Billing Library.
 * @return The corresponding [BillingInitializeError] enum value.
 */
internal fun Int.toBillingInitializeError() = when (this) {
    // A dropped connection is grouped with billing being unavailable on the device, not with
    // transient service failures.
    BillingClient.BillingResponseCode.SERVICE_DISCONNECTED,
    BillingClient.BillingResponseCode.BILLING_UNAVAILABLE,
        -> {
        BillingInitializeError.Unavailable
    }

    BillingClient.BillingResponseCode.DEVELOPER_ERROR -> {
        BillingInitializeError.DeveloperError
    }

    BillingClient.BillingResponseCode.ERROR -> {
        BillingInitializeError.StoreInternalError
    }

    // Network errors count as the service being unavailable here, unlike isRecoverableError, which
    // marks them retryable.
    BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED,
    BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE,
    BillingClient.BillingResponseCode.NETWORK_ERROR,
    -> {
        BillingInitializeError.ServiceUnavailable
    }

    else -> BillingInitializeError.UnknownFailed
}

/**
 * Converts an integer response code from the Google Play Billing Library to a [BillingPurchaseError].
 *
 * Maps the provided error code to a corresponding [BillingPurchaseError] to describe why a purchase failed.
 *
 * @receiver The integer response code from the Google Play Billing Library.
 * @return The corresponding [BillingPurchaseError] enum value.
 */
internal fun Int.toBillingPurchaseError() = when (this) {
    // The order of branches does not matter, since each code appears in only one branch.
    BillingClient.BillingResponseCode.USER_CANCELED -> {
        BillingPurchaseError.UserCancelled
    }

    // For purchases, network and service failures share one Unavailable case, with no separate
    // ServiceUnavailable as in the initialize and fetch mappings.
    BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED,
    BillingClient.BillingResponseCode.SERVICE_DISCONNECTED,
    BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE,
    BillingClient.BillingResponseCode.NETWORK_ERROR,
        -> {
        BillingPurchaseError.Unavailable
    }

    BillingClient.BillingResponseCode.DEVELOPER_ERROR -> {
        BillingPurchaseError.DeveloperError
    }

    BillingClient.BillingResponseCode.ERROR -> {
        BillingPurchaseError.StoreInternalError
    }

    // PURCHASE_STATE_PENDING is a local constant compared with the same integer response code as
    // the library values.
    GooglePlayBillingResponse.PURCHASE_STATE_PENDING -> {
        BillingPurchaseError.PurchasePendingState
    }

    // An already owned item maps to ExistingPurchasePending rather than to a plain success.
    BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
        BillingPurchaseError.ExistingPurchasePending
    }

    // BILLING_UNAVAILABLE becomes PaymentDeclined for purchases, but Unavailable in the initialize
    // and fetch mappings.
    BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> {
        BillingPurchaseError.PaymentDeclined
    }

    BillingClient.BillingResponseCode.ITEM_UNAVAILABLE -> {
        BillingPurchaseError.ProductUnavailable
    }

    else -> BillingPurchaseError.Unknown
}

/**
 * Converts an integer response code from the Google Play Billing Library to a [BillingFetchError].
 *
 * Maps the provided error code to a corresponding [BillingFetchError] to describe why fetching purchases or product details failed.
 *
 * @receiver The integer response code from the Google Play Billing Library.
 * @return The corresponding [BillingFetchError] enum value.
 */
internal fun Int.toBillingFetchError() = when (this) {
    // This mapping matches toBillingInitializeError branch for branch; only the result type and
    // fallback value differ.
    BillingClient.BillingResponseCode.SERVICE_DISCONNECTED,
    BillingClient.BillingResponseCode.BILLING_UNAVAILABLE,
        -> {
        BillingFetchError.Unavailable
    }

    BillingClient.BillingResponseCode.DEVELOPER_ERROR -> {
        BillingFetchError.DeveloperError
    }

    BillingClient.BillingResponseCode.ERROR -> {
        BillingFetchError.StoreInternalError
    }

    BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED,
    BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE,
    BillingClient.BillingResponseCode.NETWORK_ERROR,
    -> {
        BillingFetchError.ServiceUnavailable
    }

    else -> BillingFetchError.UnknownFailed
}
