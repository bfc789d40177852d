/*
 * Maps the panel's three resting stops to vertical offsets and decides where a drag is drawn and
 * where it settles. offset picks the current stop's offset; renderedOffset adds the live drag and
 * damps any overshoot past the expanded or hidden end; target adds the predicted drag distance and
 * snaps to whichever stop lies nearest.
 */
package com.ka1.app.feature.photo

import kotlin.math.abs

object PhotoTranslationPanelPolicy {
    /** Height of the handle left visible in the hidden stop. */
    const val HiddenHandleHeightDp = 30f

    fun offset(
        stop: PhotoTranslationPanelStop,
        expandedOffset: Float,
        collapsedOffset: Float,
        hiddenOffset: Float,
    ): Float = when (stop) {
        PhotoTranslationPanelStop.Expanded -> expandedOffset
        PhotoTranslationPanelStop.Collapsed -> collapsedOffset
        PhotoTranslationPanelStop.Hidden -> hiddenOffset
    }

    fun renderedOffset(
        stop: PhotoTranslationPanelStop,
        expandedOffset: Float,
        collapsedOffset: Float,
        hiddenOffset: Float,
        dragY: Float,
    ): Float {
        val target = offset(stop, expandedOffset, collapsedOffset, hiddenOffset) + dragY
        return when {
            // Overshoot moves at a quarter of the drag: with expanded at 100 and a target of 60,
            // the panel draws at 90.
            target < expandedOffset -> expandedOffset + (target - expandedOffset) * 0.25f
            target > hiddenOffset -> hiddenOffset + (target - hiddenOffset) * 0.25f
            else -> target
        }
    }

    fun target(
        stop: PhotoTranslationPanelStop,
        expandedOffset: Float,
        collapsedOffset: Float,
        hiddenOffset: Float,
        predictedDragY: Float,
    ): PhotoTranslationPanelStop {
        val projected = offset(stop, expandedOffset, collapsedOffset, hiddenOffset) + predictedDragY
        // On a tie, the stop listed first wins, because minBy keeps the first minimum.
        return listOf(
            PhotoTranslationPanelStop.Expanded to expandedOffset,
            PhotoTranslationPanelStop.Collapsed to collapsedOffset,
            PhotoTranslationPanelStop.Hidden to hiddenOffset,
        ).minBy { (_, targetOffset) -> abs(targetOffset - projected) }.first
    }
}
