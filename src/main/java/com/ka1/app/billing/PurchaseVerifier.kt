/*
 * Defines how a purchase proof is checked, suspending until a verification result is returned.
 */
package com.ka1.app.billing

/** 购买验证接口。 */
interface PurchaseVerifier {
    suspend fun verify(proof: PurchaseProof): VerificationResult
}
