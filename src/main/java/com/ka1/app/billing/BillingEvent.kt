package com.ka1.app.billing

/**
 * Events that change the purchase UI state; see [reducePurchaseState].
 */
sealed interface BillingEvent {
    /** Products arrived (may be empty). */
    data class ProductsLoaded(val products: List<BillingProduct>) : BillingEvent

    /** Purchase token received; verification is starting. */
    data object PurchaseTokenReceived : BillingEvent

    /** Verification succeeded. */
    data object VerificationSucceeded : BillingEvent

    /** Verification failed. */
    data class VerificationFailed(val message: String) : BillingEvent

    /** The purchase itself failed. */
    data class PurchaseFailed(val message: String) : BillingEvent

    /** User retried verification. */
    data object RetryVerification : BillingEvent

    /** User acknowledged a failure. */
    data class DismissFailure(val hasProducts: Boolean) : BillingEvent

    /** A purchase was started. */
    data object PurchaseStarted : BillingEvent
}
