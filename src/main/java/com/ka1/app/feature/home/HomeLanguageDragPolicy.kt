/*
 * Turns raw drag deltas of a language pill into decisions: whether a release commits a swap, where
 * each pill is drawn while dragging, and how the commit is carried out. Only the dragged side
 * moves, and only toward the other pill.
 */
package com.ka1.app.feature.home

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

const val HomeLanguageDragThresholdDp: Float = 48f

fun resolveHomeLanguageDragRelease(
  side: HomeLanguagePillSide,
  horizontalDragDp: Float,
  verticalDragDp: Float,
): HomeLanguageDragRelease {
    val horizontalDistance: Float = abs(horizontalDragDp)
    val verticalDistance: Float = abs(verticalDragDp)
    val isIntendedDirection: Boolean =
        when (side) {
            HomeLanguagePillSide.Left -> horizontalDragDp > 0f
            HomeLanguagePillSide.Right -> horizontalDragDp < 0f
        }

    // All three conditions must hold: for example, Left dragged 60 dp right and 20 dp down
    // commits, while 60 right with 70 down, or 60 left, does not.
    return HomeLanguageDragRelease(
        commitSwap =
            horizontalDistance >= HomeLanguageDragThresholdDp &&
                horizontalDistance > verticalDistance &&
                isIntendedDirection,
    )
}

fun resolveHomeLanguageDragVisualOffsets(
  baseLeftPx: Float,
  baseRightPx: Float,
  side: HomeLanguagePillSide,
  horizontalDragPx: Float,
  maximumVisualDeltaPx: Float,
  maximumAbsoluteOffsetPx: Float,
): HomeLanguageDragVisualOffsets {
    require(maximumVisualDeltaPx >= 0f)
    require(maximumAbsoluteOffsetPx >= 0f)
    // Left may only move right and Right only left, each by at most maximumVisualDeltaPx.
    val clampedOffsetPx =
        when (side) {
            HomeLanguagePillSide.Left -> horizontalDragPx.coerceIn(0f, maximumVisualDeltaPx)
            HomeLanguagePillSide.Right -> horizontalDragPx.coerceIn(-maximumVisualDeltaPx, 0f)
        }
    // Keeps the result within the absolute limit, unless the base already lies outside it.
    fun safelyAddToBase(baseOffsetPx: Float): Float {
        // With a limit of 100, a base of 90 and a clamped offset of 30, the result is 100. A base
        // of 120 widens the upper bound to 120, so the result stays at 120.
        val minimumOffsetPx = min(-maximumAbsoluteOffsetPx, baseOffsetPx)
        val maximumOffsetPx = max(maximumAbsoluteOffsetPx, baseOffsetPx)
        return (baseOffsetPx + clampedOffsetPx).coerceIn(minimumOffsetPx, maximumOffsetPx)
    }

    return HomeLanguageDragVisualOffsets(
        leftPx = if (side == HomeLanguagePillSide.Left) safelyAddToBase(baseLeftPx) else baseLeftPx,
        rightPx = if (side == HomeLanguagePillSide.Right) safelyAddToBase(baseRightPx) else baseRightPx,
    )
}

internal fun resolveHomeLanguageDragCompletion(
  release: HomeLanguageDragRelease,
  animationsEnabled: Boolean,
): HomeLanguageDragCompletion =
  when {
    // A release that does not commit settles back, whether or not animations are enabled.
    !release.commitSwap -> HomeLanguageDragCompletion.SettleWithoutCommit
    animationsEnabled -> HomeLanguageDragCompletion.AnimateSwapThenCommit
    else -> HomeLanguageDragCompletion.CommitImmediately
  }
