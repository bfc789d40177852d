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

/**
 * Clickable with a tinted state-layer indication, or no indication at all for PressFeedback.None.
 */
fun Modifier.pressable(
    enabled: Boolean = true,
    feedback: PressFeedback = PressFeedback.Bounded,
    shape: Shape = RectangleShape,
    ink: Color = Color.Unspecified,
    onClick: () -> Unit,
): Modifier {
    // Circular ignores the shape argument and always clips to a circle.
    val resolvedShape = if (feedback == PressFeedback.Circular) CircleShape else shape
    // No clip for None, which draws nothing, or for RectangleShape, since the layer fills only the
    // node's bounds.
    val clipped = if (feedback == PressFeedback.None || resolvedShape == RectangleShape) {
        this
    } else {
        clip(resolvedShape)
    }
    val indication = if (feedback == PressFeedback.None) {
        null
    } else {
        // A custom ink gets its own factory; otherwise the shared default instance is reused.
        if (ink != Color.Unspecified) PressStateLayer(ink) else DefaultPressStateLayer
    }
    // A null interactionSource lets clickable create its own for the indication.
    return clipped.clickable(
        enabled = enabled,
        indication = indication,
        interactionSource = null,
        onClick = onClick,
    )
}

private class PressStateLayer(
    private val ink: Color,
) : IndicationNodeFactory {
    override fun create(interactionSource: InteractionSource): DelegatableNode =
        PressStateLayerNode(interactionSource, ink)

    /**
     * Factories with equal ink compare equal, so Compose can keep the existing indication node
     * instead of recreating it.
     */
    override fun equals(other: Any?): Boolean = other is PressStateLayer && other.ink == ink

    override fun hashCode(): Int = ink.hashCode()
}

// Draws a tinted layer whose alpha follows the latest press, focus or hover interaction.
private class PressStateLayerNode(
    private val interactionSource: InteractionSource,
    private val ink: Color,
) : Modifier.Node(), DrawModifierNode {
    private val alpha = Animatable(0f)
    /**
     * Active interactions in arrival order; only the last one decides the alpha.
     */
    private val interactions = mutableListOf<Interaction>()

    override fun onAttach() {
        // The node's coroutineScope is cancelled on detach, which ends this collection.
        coroutineScope.launch {
            interactionSource.interactions.collect { interaction ->
                when (interaction) {
                    is PressInteraction.Press -> interactions += interaction
                    is PressInteraction.Release -> interactions -= interaction.press
                    is PressInteraction.Cancel -> interactions -= interaction.press
                    is FocusInteraction.Focus -> interactions += interaction
                    is FocusInteraction.Unfocus -> interactions -= interaction.focus
                    is HoverInteraction.Enter -> interactions += interaction
                    is HoverInteraction.Exit -> interactions -= interaction.enter
                }
                // Hover enter then press gives Press (0.10); releasing falls back to the hover's
                // 0.08; an empty list gives 0.
                val latest = interactions.lastOrNull()
                val pressed = latest is PressInteraction.Press
                val targetAlpha = when (latest) {
                    is PressInteraction.Press -> PressedStateLayerAlpha
                    is FocusInteraction.Focus -> FocusedStateLayerAlpha
                    is HoverInteraction.Enter -> HoveredStateLayerAlpha
                    else -> 0f
                }
                // Each event starts a new animateTo, and Animatable cancels the running one, so
                // the newest target wins.
                launch {
                    alpha.animateTo(
                        targetValue = targetAlpha,
                        animationSpec = tween(
                            durationMillis = if (pressed) StateLayerFadeInMillis else StateLayerFadeOutMillis,
                            easing = if (pressed) FastOutSlowInEasing else LinearEasing,
                        ),
                    )
                }
            }
        }
    }

    override fun ContentDrawScope.draw() {
        drawContent()
        val layerAlpha = alpha.value
        // Skipped while fully faded; the ink's own alpha is scaled, e.g. ink at 0.5 alpha pressed
        // draws at 0.05.
        if (layerAlpha > 0f) {
            drawRect(ink.copy(alpha = ink.alpha * layerAlpha))
        }
    }
}

private val DefaultPressStateLayer = PressStateLayer(Color.Unspecified)

/**
 * Focus and press share 0.10; hover is slightly lighter.
 */
private const val FocusedStateLayerAlpha = 0.10f
private const val HoveredStateLayerAlpha = 0.08f
private const val PressedStateLayerAlpha = 0.10f
/**
 * Only a press fades in fast with FastOutSlowIn; release, focus and hover changes all take 150 ms
 * linearly.
 */
private const val StateLayerFadeInMillis = 45
private const val StateLayerFadeOutMillis = 150
