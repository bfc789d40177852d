/*
 * Models the phases of a purchase. Only Failed carries data: an error message.
 */
package com.ka1.app.billing

sealed interface PurchaseState {
    data object Hidden : PurchaseState
    data object Ready : PurchaseState
    data object Purchasing : PurchaseState
    data object Verifying : PurchaseState
    data class Failed(val message: String) : PurchaseState
}
