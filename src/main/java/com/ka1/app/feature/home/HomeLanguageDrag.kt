package com.ka1.app.feature.home

import androidx.compose.animation.core.Animatable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Rect

/** The language pair's shared drag: the dragged pill's offset, the swap's progress and where both pills sit. */
internal class HomeLanguageDrag {
    var x by mutableFloatStateOf(0f)
    val swap = Animatable(0f)
    val bounds = arrayOf(Rect.Zero, Rect.Zero)

    /**
     * As the swap runs each pill glides onto the other's place; the drag adds to the dragged side,
     * at most as far as that place.
     */
    fun offsets(side: HomeLanguagePillSide, maxPx: Float): HomeLanguageDragVisualOffsets {
        val leftTravel = (bounds[1].right - bounds[0].right).coerceAtLeast(0f)
        val rightTravel = (bounds[1].left - bounds[0].left).coerceAtLeast(0f)
        return resolveHomeLanguageDragVisualOffsets(
            swap.value * leftTravel, -swap.value * rightTravel, side, x, maxPx,
            if (side == HomeLanguagePillSide.Left) leftTravel else rightTravel,
        )
    }
}
