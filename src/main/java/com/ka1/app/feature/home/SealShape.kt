/*
 * Builds a seal outline for Compose by placing points evenly around the centre of the bounds,
 * alternating between an outer and an inner radius and joining them with straight lines.
 */
package com.ka1.app.feature.home

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

/** Seal outline with alternating outer and inner points, one pair per tooth. */
internal class SealShape(
    private val teeth: Int = 12,
    private val depth: Float = 0.08f,
) : Shape {
    override fun createOutline(
        size: Size,
        layoutDirection: LayoutDirection,
        density: Density,
    ): Outline {
        val path = Path()
        val cx = size.width / 2f
        val cy = size.height / 2f
        // The smaller side keeps every tooth inside non-square bounds; with depth 0.08 the inner
        // points sit at 92% of this radius.
        val rOuter = minOf(size.width, size.height) / 2f
        val rInner = rOuter * (1f - depth)
        val points = teeth * 2

        for (i in 0 until points) {
            // Point 0 lies at angle 0, on the right edge; with 12 teeth there are 24 points, so
            // each step turns 15 degrees.
            val angle = (2.0 * PI * i / points).toFloat()
            val r = if (i % 2 == 0) rOuter else rInner
            val x = cx + cos(angle) * r
            val y = cy + sin(angle) * r
            if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
        }
        path.close()
        return Outline.Generic(path)
    }
}
