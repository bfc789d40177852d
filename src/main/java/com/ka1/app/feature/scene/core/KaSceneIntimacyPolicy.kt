package com.ka1.app.feature.scene.core

import kotlin.math.min

/**
 * Per-preset intimacy initial value + clamping to the cap.
 *
 * Design points:
 * - **Per-preset initial value / cap**: given by [KaScenePreset.defaultRule]; the user may override
 *   the cap.
 * - **Requested values are clamped**: any requested intimacy is clamped to the slider range first,
 *   then to the preset's cap ([resolve] / [reviewSuggestion]).
 * - **Reuses the ladder of [KaIntimacyPolicy]**: after clamping, the tier comes from
 *   [KaIntimacyPolicy.tier].
 *
 * Pure functions, no IO.
 */
object KaSceneIntimacyPolicy {

    /**
     * The effective cap: with a null [userCapOverride] the preset's default cap
     * ([KaScenePreset.defaultRule].intimacyCap), otherwise the override clamped to the slider
     * range.
     */
    fun effectiveCap(preset: KaScenePreset, userCapOverride: Int? = null): Int =
        if (userCapOverride == null) preset.defaultRule.intimacyCap
        else KaIntimacyPolicy.clampToSlider(userCapOverride)

    /**
     * Clamps one requested intimacy: first to the slider range, then to no more than
     * `effectiveCap(preset, userCapOverride)`. Above the cap it returns the cap and marks the value
     * as capped, without throwing.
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
     * The session's initial value = the preset's default initial value clamped by [resolve].
     */
    fun initialIntimacy(
        preset: KaScenePreset,
        userCapOverride: Int? = null,
    ): KaResolvedIntimacy = resolve(preset.defaultRule.initialIntimacy, preset, userCapOverride)

    /**
     * Resolves a suggested value: returns null if the clamped suggestion equals the clamped current
     * value, otherwise the suggestion clamped to the slider range, with its resolved result.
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
