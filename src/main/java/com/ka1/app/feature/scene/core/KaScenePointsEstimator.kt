package com.ka1.app.feature.scene.core

import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.max

/**
 * Points estimator (**computed locally**, for showing the "estimated cost"; not the billed value).
 *
 * - **By default** it uses local rates and empirical constants.
 * - **Remote override**: a remote snapshot may override the rates, the pricing base and the price
 *   per point; an invalid snapshot keeps the defaults.
 */
object KaScenePointsEstimator {

    // —— Defaults ——
    const val defaultHitPricePerMillion = 0.1      // hit 0.1 yuan per million tokens
    const val defaultMissPricePerMillion = 3.0     // miss 3 yuan per million
    const val defaultOutPricePerMillion = 9.0      // out 9 yuan per million
    const val defaultPointCostYuan = 0.0005        // 1 point = 0.0005 yuan
    const val defaultCachedPrefixTokens = 7_065    // pricing base

    // Local empirical constants (no remote equivalent)
    const val understandExpansionRatio = 0.8   // out ≈ in × 0.8
    const val composeExpansionRatio = 3.5      // out ≈ in × 3.5
    const val perCallPointCap = 4000           // points cap per call

    /** Remote override snapshot; `null` = not set → the defaults apply. */
    data class Remote(
        val hit: Double,
        val miss: Double,
        val out: Double,
        val pointYuan: Double,
        val baseTokens: Int,
    )

    @Volatile
    private var remote: Remote? = null

    /**
     * Applies a remote rate snapshot. **All five values are needed**; if any is missing or not
     * positive, the whole snapshot is refused and the existing snapshot or defaults stay; a partial
     * override is never accepted. Returns the override now in effect, or null (refused).
     */
    fun applyRemote(
        hit: Double?,
        miss: Double?,
        out: Double?,
        pointYuan: Double?,
        baseTokens: Int?,
    ): Remote? {
        // All five values must be present and positive or nothing changes. A positive pointYuan
        // also keeps the division in points() away from zero.
        return if (hit != null && miss != null && out != null && pointYuan != null && baseTokens != null &&
            hit > 0 && miss > 0 && out > 0 && pointYuan > 0 && baseTokens > 0
        ) {
            val r = Remote(hit, miss, out, pointYuan, baseTokens)
            remote = r
            r
        } else {
            null
        }
    }

    /** Restores an earlier snapshot. */
    fun restore(value: Remote?) {
        remote = value
    }

    /** Clears the remote override. */
    fun clearRemote() {
        remote = null
    }

    val hitPricePerMillion: Double get() = remote?.hit ?: defaultHitPricePerMillion
    val missPricePerMillion: Double get() = remote?.miss ?: defaultMissPricePerMillion
    val outPricePerMillion: Double get() = remote?.out ?: defaultOutPricePerMillion
    val pointCostYuan: Double get() = remote?.pointYuan ?: defaultPointCostYuan
    val cachedPrefixTokens: Int get() = remote?.baseTokens ?: defaultCachedPrefixTokens

    /** The floor on output tokens. */
    const val minimumOutputTokens = 18

    fun estimatedTokens(direction: KaSceneTranslateDirection, characterCount: Int): KaSceneTokenEstimate {
        // A negative count is treated as zero, so the estimate is never negative.
        val charCount = characterCount.coerceAtLeast(0).toDouble()
        return when (direction) {
            KaSceneTranslateDirection.Understand -> {
                val inT = charCount * understandInputTokensPerChar
                KaSceneTokenEstimate(ceil(inT).toInt(), ceil(inT * understandExpansionRatio).toInt())
            }
            KaSceneTranslateDirection.Compose -> {
                val inT = charCount * composeInputTokensPerChar
                KaSceneTokenEstimate(ceil(inT).toInt(), ceil(inT * composeExpansionRatio).toInt())
            }
        }
    }

    /**
     * Points for this call (p = hit part + miss part + out part): the cost converted to points,
     * rounded up, and kept within [0, perCallPointCap].
     */
    fun points(cachedTokens: Int, freshInputTokens: Int, outputTokens: Int): Int {
        val costYuan =
            (cachedTokens.coerceAtLeast(0) * hitPricePerMillion +
                freshInputTokens.coerceAtLeast(0) * missPricePerMillion +
                outputTokens.coerceAtLeast(0) * outPricePerMillion) / 1_000_000
        // Cost in yuan is divided by the point price and rounded up, then clamped. With the
        // defaults, Understand on 100 characters with no history gives 50 input and 40 output
        // tokens. That is (7065×0.1 + 50×3 + 40×9)/1e6 = 0.0012165 yuan, or 2.43 points, so 3
        // points.
        return ceil(costYuan / pointCostYuan).toInt().coerceIn(0, perCallPointCap)
    }

    /** Estimate (computed locally). */
    fun estimatePoints(
        direction: KaSceneTranslateDirection,
        characterCount: Int,
        historyTokens: Int = 0,
    ): Int {
        val t = estimatedTokens(direction, characterCount)
        // History tokens are priced at the hit rate, added on top of the cached prefix.
        return points(cachedPrefixTokens + historyTokens.coerceAtLeast(0), t.input, t.output)
    }

    /**
     * The minimum chargeable floor for a content length: the points recomputed with this content
     * length and the 18-token output floor, at least 1.
     */
    fun minimumChargeFloorPoints(
        direction: KaSceneTranslateDirection,
        characterCount: Int,
        historyTokens: Int = 0,
    ): Int {
        val t = estimatedTokens(direction, characterCount)
        // The result is never below 1, even if the computed cost rounds to zero points.
        return max(
            points(cachedPrefixTokens + historyTokens.coerceAtLeast(0), t.input, minimumOutputTokens),
            1,
        )
    }

    /** Estimates after counting graphemes. */
    fun estimatePoints(direction: KaSceneTranslateDirection, text: String, historyTokens: Int = 0): Int =
        estimatePoints(direction, KaSceneGraphemes.count(text), historyTokens)

    // Input tokens per character
    const val understandInputTokensPerChar = 0.5
    const val composeInputTokensPerChar = 0.6

    /**
     * Deviation log threshold: actual vs estimated; |Δ|/actual > 30% is logged.
     */
    const val estimateDeviationLogThreshold = 0.30

    fun deviationExceedsLogThreshold(estimated: Int, actual: Int): Boolean {
        // Guards the division below. With a zero actual, any positive estimate counts as a
        // deviation.
        if (actual <= 0) return estimated > 0
        // The check is strictly greater than. Estimated 13 against actual 10 is exactly 0.30 and
        // is not logged.
        return abs((estimated - actual).toDouble()) / actual.toDouble() > estimateDeviationLogThreshold
    }
}
