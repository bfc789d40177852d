package com.ka1.app.ui.components

import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.PopupPositionProvider

/**
 * Places a menu popup by anchor geometry: below the anchor with a [gapPx] gap,
 * horizontally aligned per [align] and kept inside the window, or above the
 * anchor when there is no room below.
 */
internal class KaMenuPositionProvider(
    private val gapPx: Int,
    private val align: KaMenuAlign,
) : PopupPositionProvider {

    override fun calculatePosition(
        anchorBounds: IntRect,
        windowSize: IntSize,
        layoutDirection: LayoutDirection,
        popupContentSize: IntSize,
    ): IntOffset {
        val rawX = when (align) {
            KaMenuAlign.End -> anchorBounds.right - popupContentSize.width
            KaMenuAlign.Center -> (anchorBounds.left +
                    (anchorBounds.width - popupContentSize.width) / 2)
        }
        // coerceIn throws when max < min, so the upper bound is floored at 0; a 400 px popup in a
        // 300 px window gets the range 0..0 and x = 0.
        val x = rawX.coerceIn(
            0,
            (windowSize.width - popupContentSize.width).coerceAtLeast(0),
        )

        val below = anchorBounds.bottom + gapPx
        // The position above is floored at 0, so a popup too tall for either side can still
        // overlap the anchor.
        val y = if (below + popupContentSize.height > windowSize.height) {
            // No room below: place the menu above the anchor instead.
            (anchorBounds.top - gapPx - popupContentSize.height).coerceAtLeast(0)
        } else {
            below
        }
        return IntOffset(x, y)
    }
}
