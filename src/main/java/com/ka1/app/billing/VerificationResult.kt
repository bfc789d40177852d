package com.ka1.app.billing

import com.ka1.app.auth.KaUser

/** The verdict on one purchase proof: [ok] once it is credited, with the credited [user]; else why not. */
data class VerificationResult(
    val ok: Boolean,
    val user: KaUser?,
    val message: String,
)
