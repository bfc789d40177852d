/*
 * Derives motion choices from the system animation setting. These are the animation durations,
 * whether looping motion runs, and how far streamed text advances on each frame.
 */
@file:JvmName("MotionPolicyKt")

package com.ka1.app.ui.motion

fun resolveMotionPolicy(
    systemAnimationsEnabled: Boolean,
    performanceTier: PerformanceTier
) = MotionPolicy(
    animationsEnabled = systemAnimationsEnabled,
    performanceTier = performanceTier
)

fun MotionPolicy.durationMillis(normalDurationMillis: Int): Int {
    val safeDuration = normalDurationMillis.coerceAtLeast(0)

    return if (animationsEnabled) {
        safeDuration
    } else {
        // With animations off, durations are capped at 100 ms: 300 becomes 100 and 50 stays 50.
        // Negative durations always become 0.
        safeDuration.coerceAtMost(ReducedMotionDurationMillis)
    }
}

fun shouldRunInfiniteMotion(
    active: Boolean,
    systemAnimationsEnabled: Boolean
): Boolean = active && systemAnimationsEnabled

fun nextStreamFrameEnd(
    textLength: Int,
    shownCharacters: Int,
    charactersPerFrame: Int = 4
): Int {
    if (textLength <= 0) return 0

    val shownSafe = shownCharacters.coerceIn(0, textLength)

    val step = charactersPerFrame.coerceAtLeast(1)

    // For example, length 10 with 8 characters shown and a step of 4 gives 10, so the result never
    // passes the end of the text.
    return (shownSafe + step).coerceAtMost(textLength)
}

const val ReducedMotionDurationMillis = 100
