package com.ka1.app.ui.components

import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.snap
import androidx.compose.animation.core.spring
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import com.ka1.app.ui.theme.KaPalette

/** Glow blobs whose scale and alpha follow the live audio level. */
internal enum class GlowBlob {
    Left,
    Right,
    Hot,
    ;

    /** Relative size of the blob. */
    val size: Float
        get() = when (this) {
            Left -> 0.72f
            Right -> 0.78f
            Hot -> 0.30f
        }

    val flatten: Float
        get() = when (this) {
            Left, Right -> 0.11f
            Hot -> 0.14f
        }

    /** Horizontal offset of the blob's center. */
    val dx: Float
        get() = when (this) {
            Left -> -0.12f
            Right -> 0.11f
            Hot -> -0.02f
        }

    /** Scale starts at 1 and grows with the level, clamped to 0..1. */
    fun scaleX(level: Float): Float =
        1f + level.coerceIn(0f, 1f) * if (this == Hot) 0.50f else 0.46f

    /**
     * Vertical growth is much smaller than horizontal: at level 1, Hot reaches 1.15 against 1.50.
     */
    fun scaleY(level: Float): Float =
        1f + level.coerceIn(0f, 1f) * if (this == Hot) 0.15f else 0.13f

    /** Base alpha plus a share of the level, clamped to 0..1. */
    fun opacity(level: Float): Float {
        // Levels outside 0..1 are clamped, so level 2 gives Left 0.90, the same as level 1.
        val l = level.coerceIn(0f, 1f)
        return when (this) {
            Left -> 0.45f + 0.45f * l
            Right -> 0.48f + 0.44f * l
            Hot -> 0.28f + 0.50f * l
        }
    }

    /**
     * With animations disabled the value snaps straight to its target; otherwise Hot springs
     * stiffest and Right softest.
     */
    fun spec(animationsEnabled: Boolean): FiniteAnimationSpec<Float> = when {
        !animationsEnabled -> snap()
        this == Hot -> spring(dampingRatio = 0.70f, stiffness = 1_220f)
        this == Left -> spring(dampingRatio = 0.76f, stiffness = 685f)
        else -> spring(dampingRatio = 0.80f, stiffness = 505f)
    }

    /**
     * Each tint mixes the palette fill toward cyan or blue; a fraction of 0.85 leaves Hot mostly
     * cyan.
     */
    fun tint(p: KaPalette): Color {
        val cyan = Color(0xFF22D3EE)
        val blue = Color(0xFF2563EB)
        return when (this) {
            Left -> lerp(p.progressFill, cyan, 0.62f)
            Right -> lerp(p.progressFill, blue, 0.45f)
            Hot -> lerp(p.progressFill, cyan, 0.85f)
        }
    }

    /** Radial gradient stops fading the tint out towards the edge. */
    fun stops(c: Color): Array<Pair<Float, Color>> = when (this) {
        Left, Right -> arrayOf(
            0.00f to c.copy(alpha = 0.96f),
            0.38f to c.copy(alpha = 0.55f),
            0.78f to c.copy(alpha = 0.08f),
            1.00f to c.copy(alpha = 0f),
        )
        // Hot reaches full transparency at 0.92, so its rim fades out earlier than the side blobs.
        Hot -> arrayOf(
            0.00f to c.copy(alpha = 1.00f),
            0.36f to c.copy(alpha = 0.62f),
            0.70f to c.copy(alpha = 0.10f),
            0.92f to c.copy(alpha = 0f),
        )
    }

    private companion object {
        const val SOFTEN = 0.7f
    }
}
