package com.ka1.app.billing

/**
 * The current state is never read: each event alone decides the next state, so events arriving out
 * of order are not rejected.
 */
fun reducePurchaseState(state: PurchaseState, event: BillingEvent): PurchaseState = when (event) {
    is BillingEvent.ProductsLoaded ->
        if (event.products.isEmpty()) PurchaseState.Hidden else PurchaseState.Ready
    BillingEvent.PurchaseStarted -> PurchaseState.Purchasing
    BillingEvent.PurchaseTokenReceived -> PurchaseState.Verifying
    BillingEvent.VerificationSucceeded -> PurchaseState.Ready
    is BillingEvent.VerificationFailed -> PurchaseState.Failed(event.message)
    is BillingEvent.PurchaseFailed -> PurchaseState.Failed(event.message)
    // Retry returns to Verifying directly, without a new purchase token.
    BillingEvent.RetryVerification -> PurchaseState.Verifying
    is BillingEvent.DismissFailure ->
        if (event.hasProducts) PurchaseState.Ready else PurchaseState.Hidden
}

/** Products whose id starts with the kind's prefix. */
fun productsFor(kind: PurchaseKind, products: List<BillingProduct>): List<BillingProduct> =
    products.filter { it.id.startsWith(kind.idPrefix) }

/** The purchase entry needs server verification enabled and at least one product. */
fun isPurchaseEntryAvailable(
    serverVerificationEnabled: Boolean,
    products: List<BillingProduct>
): Boolean = serverVerificationEnabled && products.isNotEmpty()

/** Confirmed only when verification succeeded and a user is present. */
fun purchaseVerificationConfirmed(ok: Boolean, hasUser: Boolean): Boolean =
    ok && hasUser
