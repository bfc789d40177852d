/*
 * Converts a drag offset into progress and decides what happens when a swipe-back gesture is
 * released.
 */
@file:JvmName("GestureProgressKt")

package com.ka1.app.ui.motion

fun resolveSwipeBackRelease(
    fraction: Float,
    velocityPxPerSecond: Float,
    commitFraction: Float = 1f / 3f,
    commitVelocityPxPerSecond: Float = 1_200f
): SwipeBackRelease {
    val safeFraction = fraction.coerceIn(0f, 1f)
    // The release commits if either the fraction passes one third or the speed exceeds 1200 px/s.
    // For example, fraction 0.2 at 1500 px/s still navigates, but a negative velocity cannot
    // commit on its own.
    val shouldCommit = safeFraction > commitFraction || velocityPxPerSecond > commitVelocityPxPerSecond
    return SwipeBackRelease(
        targetFraction = if (shouldCommit) 1f else 0f,
        navigateOnRelease = shouldCommit
    )
}

fun resolveGestureProgress(
    dragOffsetPx: Float,
    containerSizePx: Float,
    velocityPxPerSecond: Float
): GestureProgress {
    val fraction = if (containerSizePx > 0f) {
        (dragOffsetPx / containerSizePx).coerceIn(0f, 1f)
    } else {
        0f
    }
    return GestureProgress(
        fraction = fraction,
        velocityPxPerSecond = velocityPxPerSecond
    )
}
