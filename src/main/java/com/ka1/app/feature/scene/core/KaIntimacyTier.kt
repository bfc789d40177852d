/*
 * Splits the 0..100 slider into five contiguous tiers numbered 1 to 5, and derives speech rules
 * for each tier: address form, bracket-laugh depth, net slang allowance, diminutives and mild
 * profanity.
 */
package com.ka1.app.feature.scene.core

enum class KaIntimacyTier(val rawValue: Int, val sliderBounds: IntRange) {
    DistantFormal(1, 0..15),
    PoliteAcquaintance(2, 16..35),
    Friendly(3, 36..60),
    Affectionate(4, 61..85),
    Intimate(5, 86..100);

    val suggestedAddress: KaAddressForm
        get() = when (this) {
            DistantFormal, PoliteAcquaintance -> KaAddressForm.FormalVy
            Friendly, Affectionate, Intimate -> KaAddressForm.InformalTy
        }

    /**
     * Rises by one per tier, on the same 0 to 4 scale that KaRuSlangPolicy.laughIntensity returns.
     */
    val maxBracketLaughDepth: Int
        get() = when (this) {
            DistantFormal -> 0
            PoliteAcquaintance -> 1
            Friendly -> 2
            Affectionate -> 3
            Intimate -> 4
        }

    val netSlangAllowance: KaNetSlangAllowance
        get() = when (this) {
            DistantFormal -> KaNetSlangAllowance.Forbidden
            PoliteAcquaintance -> KaNetSlangAllowance.CoreOnly
            Friendly, Affectionate, Intimate -> KaNetSlangAllowance.Free
        }

    /**
     * These two flags compare rawValue, so they rely on raw numbers rising with intimacy;
     * Friendly, Affectionate and Intimate qualify.
     */
    val allowsDiminutive: Boolean
        get() = rawValue >= Friendly.rawValue

    val allowsMildProfanity: Boolean
        get() = rawValue >= Friendly.rawValue

    companion object {
        /**
         * An unknown raw number such as 0 or 9 falls back to DistantFormal.
         */
        fun fromRaw(raw: Int): KaIntimacyTier =
            KaIntimacyTier.entries.firstOrNull { it.rawValue == raw } ?: DistantFormal
    }
}
