package com.ka1.app.feature.scene.core

import kotlin.math.min

/**
 * 每预设亲密度初值 + 上限夹紧。
 *
 * 设计要点：
 * - **每预设初值 / 上限**：由 [KaScenePreset.defaultRule] 给出；用户可覆写上限。
 * - **请求值被夹紧**：任何请求的亲密度先钳到滑杆范围，再钳到该预设上限（[resolve] / [reviewSuggestion]）。
 * - **复用阶梯 [KaIntimacyPolicy]**：钳值后档位用 [KaIntimacyPolicy.tier] 推。
 *
 * 纯函数、无 IO。
 */
object KaSceneIntimacyPolicy {

    /**
     * 有效上限：[userCapOverride] 为 null 时用预设默认上限（[KaScenePreset.defaultRule].intimacyCap），
     * 否则用覆写值钳到滑杆范围。
     */
    fun effectiveCap(preset: KaScenePreset, userCapOverride: Int? = null): Int =
        if (userCapOverride == null) preset.defaultRule.intimacyCap
        else KaIntimacyPolicy.clampToSlider(userCapOverride)

    /**
     * 夹紧一个请求的亲密度：先钳到滑杆范围，再不超过 `effectiveCap(preset, userCapOverride)`。
     * 超上限返回上限并标记被上限裁剪，不抛错。
     */
    fun resolve(requested: Int, preset: KaScenePreset, userCapOverride: Int? = null): KaResolvedIntimacy {
        val cap = effectiveCap(preset, userCapOverride)
        // Example: cap 60, request 90 gives base 90, effective 60, and the capped flag set.
        val base = KaIntimacyPolicy.clampToSlider(requested)
        val effective = min(base, cap)
        // The capped flag is base > cap, so a request equal to the cap is not marked as capped.
        return KaResolvedIntimacy(
            effective,
            KaIntimacyPolicy.tier(effective),
            cap,
            base > cap,
        )
    }

    /**
     * 会话初值 = 该预设默认初值按 [resolve] 夹紧。
     */
    fun initialIntimacy(
        preset: KaScenePreset,
        userCapOverride: Int? = null,
    ): KaResolvedIntimacy = resolve(preset.defaultRule.initialIntimacy, preset, userCapOverride)

    /**
     * 解析一条建议值：若夹紧后的建议等于夹紧后的当前值则返回 null，
     * 否则返回钳到滑杆范围的建议值及其解析结果。
     */
    fun reviewSuggestion(
        suggestion: Int,
        current: Int,
        preset: KaScenePreset,
        userCapOverride: Int? = null,
    ): KaIntimacySuggestion? {
        val sug = resolve(suggestion, preset, userCapOverride)
        val cur = resolve(current, preset, userCapOverride)
        // Both values are compared after capping, so a suggestion above the cap returns null when
        // current already sits at the cap.
        if (sug.value == cur.value) return null
        // The first field is only slider-clamped and may exceed the cap; the capped value is in
        // sug.
        return KaIntimacySuggestion(KaIntimacyPolicy.clampToSlider(suggestion), sug, true)
    }
}
