package com.ka1.app.billing

/** 待验证的购买凭证。 */
data class PurchaseProof(
    val productId: String,
    val purchaseToken: String,
    val orderId: String?,
)
