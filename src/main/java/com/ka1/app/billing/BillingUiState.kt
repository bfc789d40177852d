/*
 * Holds the billing screen's product list, purchase phase and selected product id.
 */
package com.ka1.app.billing

data class BillingUiState(
    val products: List<BillingProduct> = emptyList(),
    val purchaseState: PurchaseState = PurchaseState.Hidden,
    val activeProductId: String? = null,
)
