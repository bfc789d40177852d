// Stands in for Google Play Billing and the server's purchase check: no store answers here, so nothing is sold and every proof is unpaid.
package com.ka1.app.billing

/** Play's product query, purchase and the proof's verification, as this machine can answer them. */
internal object PlayBillingStandIn : PurchaseVerifier {
    /** Store details of [ids]: none, since no store is reachable. */
    fun queryProducts(ids: List<String>): List<BillingProduct> = emptyList()

    /** The store's purchase sheet: no payment is taken, so no proof comes back. */
    fun purchase(product: BillingProduct): PurchaseProof? = null

    override suspend fun verify(proof: PurchaseProof): VerificationResult =
        VerificationResult(ok = false, user = null, message = "未支付")
}
