package com.ka1.app.feature.scene.core

import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.max

/**
 * 点数估算器（**本地计算**，显示"预计消耗"用；非结算值）。
 *
 * - **默认**用本地费率与经验常量。
 * - **远程覆盖**：可用远程快照覆盖费率、定价基点、每点价；快照无效时保留默认。
 */
object KaScenePointsEstimator {

    // —— 默认 ——
    const val defaultHitPricePerMillion = 0.1      // hit 0.1 元/百万 token
    const val defaultMissPricePerMillion = 3.0     // miss 3 元/百万
    const val defaultOutPricePerMillion = 9.0      // out 9 元/百万
    const val defaultPointCostYuan = 0.0005        // 1 点 = 0.0005 元
    const val defaultCachedPrefixTokens = 7_065    // 定价基点

    // 本地经验常量（无远程等价物）
    const val understandExpansionRatio = 0.8   // out ≈ in × 0.8
    const val composeExpansionRatio = 3.5      // out ≈ in × 3.5
    const val perCallPointCap = 4000           // 单次点数上限

    /** 远程覆盖快照；`null` = 未设置 → 用 default。 */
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
     * 应用远程费率快照。**需要全部五项**；任一项缺失或非正即整体拒收并保留既有快照/默认，
     * 绝不接受局部覆盖。返回生效的覆盖或 null（被拒）。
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

    /** 还原先前的快照。 */
    fun restore(value: Remote?) {
        remote = value
    }

    /** 清除远程覆盖。 */
    fun clearRemote() {
        remote = null
    }

    val hitPricePerMillion: Double get() = remote?.hit ?: defaultHitPricePerMillion
    val missPricePerMillion: Double get() = remote?.miss ?: defaultMissPricePerMillion
    val outPricePerMillion: Double get() = remote?.out ?: defaultOutPricePerMillion
    val pointCostYuan: Double get() = remote?.pointYuan ?: defaultPointCostYuan
    val cachedPrefixTokens: Int get() = remote?.baseTokens ?: defaultCachedPrefixTokens

    /** 输出 token 下限。 */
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
     * 本次点数（p = hit 段 + miss 段 + out 段）：费用折算为点后向上取整，并限制在
     * [0, perCallPointCap]。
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

    /** 估算（本地计算）。 */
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
     * 某内容长的最小可收费地板：用本次内容长 + out 18 token 下限复算本次点数，结果至少为 1。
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

    /** 按 grapheme 计数后估算。 */
    fun estimatePoints(direction: KaSceneTranslateDirection, text: String, historyTokens: Int = 0): Int =
        estimatePoints(direction, KaSceneGraphemes.count(text), historyTokens)

    // 每字符输入 token 比例
    const val understandInputTokensPerChar = 0.5
    const val composeInputTokensPerChar = 0.6

    /**
     * 偏差日志阈值：actual vs 估算 estimated，|Δ|/actual > 30% 即需记录。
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
