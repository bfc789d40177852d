/*
 * Immutable product record whose price is plain text, not a number.
 */
package com.ka1.app.billing

data class BillingProduct(
    val id: String,
    val title: String,
    val price: String
)
