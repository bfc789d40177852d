package com.ka1.app.feature.photo

import kotlin.math.asin
import kotlin.math.sin

/**
 * Unwrapping model of a horizontal cylinder (about a vertical axis): axis [cx], radius [r], visible angle limit [thetaMax].
 * [unwrap] maps an x on the cylinder onto the flat plane, [wrap] the reverse.
 */
data class PhotoCylinder(
    val cx: Double,
    val r: Double,
    /** Visible angle limit of the cylinder (rad), about 80° by default. */
    val thetaMax: Double = 1.3962634015954636
) {
    fun unwrap(x: Double): Double {
        // Clamp to the domain of asin, then to [-thetaMax, thetaMax]
        val ratio = ((x - cx) / r).coerceIn(-1.0, 1.0)
        val angle = maxOf(-thetaMax, minOf(thetaMax, asin(ratio)))
        // The shift puts the output in 0..2·r·thetaMax. With r = 100, cx maps to about 139.6.
        return angle * r + r * thetaMax
    }

    fun wrap(xp: Double): Double {
        // This inverts `unwrap` only inside the visible arc; anything further out clamps to
        // `visibleMinX`/`visibleMaxX`.
        val angle = maxOf(-thetaMax, minOf(thetaMax, xp / r - thetaMax))
        return cx + sin(angle) * r
    }

    /** Unwraps the rect's left and right edges separately. */
    fun unwrap(rect: PhotoLayoutRect): PhotoLayoutRect {
        val left = unwrap(rect.left)
        val right = unwrap(rect.right)
        // Width is zero when both edges clamp to the same limit.
        return PhotoLayoutRect(left, rect.top, right - left, rect.height)
    }

    val visibleMinX: Double get() = cx - r * sin(thetaMax)
    val visibleMaxX: Double get() = cx + r * sin(thetaMax)

    /** Width of the whole visible arc once unwrapped. */
    val unwrappedWidth: Double get() = 2.0 * r * thetaMax
}
