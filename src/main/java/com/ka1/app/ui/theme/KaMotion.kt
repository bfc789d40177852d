/*
 * Central motion tokens: fixed durations, spring damping and stiffness values, and factories that
 * build Compose animation specs from them. Specs taking a MotionPolicy pass their base duration
 * through policy.durationMillis, while the others use fixed values. sheetRise also switches from a
 * spring to a tween when the policy disables animations. The menu helpers take an
 * animationsEnabled flag and cap their duration at PressMs when it is false.
 */
package com.ka1.app.ui.theme

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween

import com.ka1.app.ui.motion.MotionPolicy
import com.ka1.app.ui.motion.durationMillis

// Motion tokens. Durations in ms.
object KaMotion {
    const val StandardMs = 200
    /**
     * PressMs is also the duration that menu reveal and dismiss fall back to when animations are
     * disabled.
     */
    const val PressMs = 100
    // Mode content swap: exit, then a delayed enter
    const val ModeContentExitMs = 120
    const val ModeContentEnterMs = 150
    /**
     * The enter waits 90 ms, so if it starts together with the 120 ms exit, it overlaps the exit's
     * last 30 ms and finishes at 240 ms.
     */
    const val ModeContentEnterDelayMs = 90
    const val PageMs = 360
    const val PagePushMs = 290
    const val PageFadeMs = 200
    const val RevealMs = 280
    const val MenuDismissMs = 150
    const val MenuRevealBaseMs = 150
    /**
     * Added once per menu item, so five items reveal in 150 + 5 × 16 = 230 ms.
     */
    const val MenuRevealPerItemMs = 16

    // Springs (damping / stiffness)
    const val StandardDampingRatio = 0.92f
    const val StandardStiffness = 439f
    const val PressStiffness = 1542f
    const val PressBackStiffness = 440f
    /**
     * A damping ratio below 1 lets the release spring overshoot slightly before it settles.
     */
    const val PressBackDampingRatio = 0.62f
    const val RevealDampingRatio = 0.9f
    const val RevealStiffness = 385f
    // Sheet rise: spring when animations are enabled.
    const val SheetRiseDampingRatio = 0.88f
    const val SheetRiseStiffness = 225f

    // Ease-out quint curve used for page pushes.
    val EaseOutQuint = CubicBezierEasing(0.23f, 1f, 0.32f, 1f)

    /**
     * The onboarding specs use fixed literal durations and are not adjusted by MotionPolicy.
     */
    fun <T> onboardingPage(): FiniteAnimationSpec<T> = tween(280, easing = FastOutSlowInEasing)
    fun <T> onboardingCoachmark(): FiniteAnimationSpec<T> = tween(250, easing = FastOutSlowInEasing)

    fun <T> standard(): FiniteAnimationSpec<T> =
        spring(StandardDampingRatio, StandardStiffness)

    /**
     * Critical damping (ratio 1) with high stiffness gives a fast press with no overshoot.
     */
    fun <T> press(): FiniteAnimationSpec<T> =
        spring(dampingRatio = 1f, stiffness = PressStiffness)

    fun <T> pressBack(): FiniteAnimationSpec<T> =
        spring(PressBackDampingRatio, PressBackStiffness)

    fun <T> reveal(): FiniteAnimationSpec<T> =
        spring(RevealDampingRatio, RevealStiffness)

    /**
     * The 280 ms base is a literal rather than a named constant, and the policy adjusts it before
     * the tween is built.
     */
    fun <T> mode(policy: MotionPolicy): FiniteAnimationSpec<T> =
        tween(policy.durationMillis(280), easing = FastOutSlowInEasing)

    fun <T> modeContentExit(): FiniteAnimationSpec<T> =
        tween(ModeContentExitMs, easing = LinearEasing)

    fun <T> modeContentEnter(): FiniteAnimationSpec<T> =
        tween(ModeContentEnterMs, delayMillis = ModeContentEnterDelayMs, easing = LinearOutSlowInEasing)

    fun <T> page(policy: MotionPolicy): FiniteAnimationSpec<T> =
        tween(policy.durationMillis(PageMs), easing = FastOutSlowInEasing)

    fun <T> pagePush(policy: MotionPolicy): FiniteAnimationSpec<T> =
        tween(policy.durationMillis(PagePushMs), easing = EaseOutQuint)

    fun <T> pageFade(policy: MotionPolicy): FiniteAnimationSpec<T> =
        tween(policy.durationMillis(PageFadeMs), easing = LinearEasing)

    /**
     * Negative counts are clamped to zero, so the result is never below 150 ms.
     */
    fun menuRevealMillis(itemCount: Int): Int =
        MenuRevealBaseMs + itemCount.coerceAtLeast(0) * MenuRevealPerItemMs

    /**
     * Because menuRevealMillis is at least 150 ms, disabled animations always yield PressMs, 100
     * ms, whatever the item count.
     */
    fun <T> menuReveal(animationsEnabled: Boolean, itemCount: Int): FiniteAnimationSpec<T> =
        tween(
            durationMillis = menuRevealMillis(itemCount).let { duration ->
                if (animationsEnabled) duration else duration.coerceAtMost(PressMs)
            },
            easing = FastOutSlowInEasing,
        )

    fun <T> menuDismiss(animationsEnabled: Boolean): FiniteAnimationSpec<T> =
        tween(if (animationsEnabled) MenuDismissMs else PressMs, easing = LinearEasing)

    fun <T> selection(): FiniteAnimationSpec<T> =
        spring(dampingRatio = 0.85f, stiffness = RevealStiffness)

    fun <T> listItem(): FiniteAnimationSpec<T> = spring(dampingRatio = 1f, stiffness = 300f)

    /**
     * Stiffness 70 is far below the other springs, so card motion settles noticeably slower.
     */
    fun <T> card(): FiniteAnimationSpec<T> = spring(dampingRatio = 0.85f, stiffness = 70f)

    fun <T> sheetRise(policy: MotionPolicy): FiniteAnimationSpec<T> =
        if (policy.animationsEnabled) {
            spring(SheetRiseDampingRatio, SheetRiseStiffness)
        } else {
            // With animations off, the fallback tween reuses PageMs as adjusted by the policy.
            tween(policy.durationMillis(PageMs), easing = FastOutSlowInEasing)
        }

    fun <T> screen(): FiniteAnimationSpec<T> =
        spring(dampingRatio = 1f, stiffness = 420f)
}
