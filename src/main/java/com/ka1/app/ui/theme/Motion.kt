/*
 * Builds a clickable press modifier whose clip and state-layer indication follow a PressFeedback
 * choice and an optional ink color. Also defines the alpha and fade-timing constants for that
 * state layer.
 */
package com.ka1.app.ui.theme

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.IndicationNodeFactory
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.FocusInteraction
import androidx.compose.foundation.interaction.HoverInteraction
import androidx.compose.foundation.interaction.Interaction
import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.node.DelegatableNode
import androidx.compose.ui.node.DrawModifierNode
import kotlinx.coroutines.launch

fun Modifier.pressable(
    enabled: Boolean = true,
    feedback: PressFeedback = PressFeedback.Bounded,
    shape: Shape = RectangleShape,
    ink: Color = Color.Unspecified,
    onClick: () -> Unit,
): Modifier {
    // Circular ignores the passed shape and always clips to a circle.
    val resolvedShape = if (feedback == PressFeedback.Circular) CircleShape else shape
    // No clip is applied for None, even with a rounded shape, or for a rectangle.
    val clipped = if (feedback == PressFeedback.None || resolvedShape == RectangleShape) {
        this
    } else {
        clip(resolvedShape)
    }
    val indication = if (feedback == PressFeedback.None) {
        null
    } else {
        // Only a custom ink allocates a new layer; the unspecified case reuses one shared
        // instance.
        if (ink != Color.Unspecified) PressStateLayer(ink) else DefaultPressStateLayer
    }
    // Passing null as interactionSource leaves clickable to manage its own interaction source.
    return clipped.clickable(
        enabled = enabled,
        indication = indication,
        interactionSource = null,
        onClick = onClick,
    )
}

private val DefaultPressStateLayer = PressStateLayer(Color.Unspecified)

/**
 * State-layer opacity per interaction: 10% for focus and press, 8% for hover.
 */
internal const val FocusedStateLayerAlpha = 0.10f
internal const val HoveredStateLayerAlpha = 0.08f
internal const val PressedStateLayerAlpha = 0.10f
/**
 * A rising layer fades in over 45 ms and a falling one fades out over 150 ms, both linearly
 * (PressStateLayerNode).
 */
internal const val StateLayerFadeInMillis = 45
internal const val StateLayerFadeOutMillis = 150
