package com.solvedex.billing

/** Why initialization failed; [code] is reported to the listener. */
enum class BillingInitializeError(val code: Int) {
    /**
     * Codes are the values passed to listeners, so keep each number fixed when reordering or
     * adding entries.
     */
    UnknownFailed(0),
    Unavailable(1),
    ServiceUnavailable(2),
    DeveloperError(3),
    StoreInternalError(4),
}

/** Why a purchase failed; [code] is reported to the listener. */
enum class BillingPurchaseError(val code: Int) {
    /**
     * Same rule: listeners see only the number.
     */
    Unknown(0),
    UserCancelled(1),
    Unavailable(2),
    DeveloperError(3),
    StoreInternalError(4),
    PurchasePendingState(5),
    ExistingPurchasePending(6),
    PaymentDeclined(7),
    ProductUnavailable(8),
}

/** Why fetching products or purchases failed; [code] is reported to the listener. */
enum class BillingFetchError(val code: Int) {
    UnknownFailed(0),
    Unavailable(1),
    ServiceUnavailable(2),
    DeveloperError(3),
    StoreInternalError(4),
}
