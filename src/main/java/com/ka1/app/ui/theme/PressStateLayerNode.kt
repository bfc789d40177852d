/*
 * Draws a translucent ink overlay over a component's content while it is pressed, focused or
 * hovered. On attach, the node collects the interaction source, keeps the interactions still in
 * progress in arrival order, and derives a target alpha from the newest one. The alpha Animatable
 * is shared: the collector animates it and draw reads it each frame. Each change cancels the
 * previous fade before it starts a new one, so only one animation drives alpha at a time.
 */
package com.ka1.app.ui.theme

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.interaction.FocusInteraction
import androidx.compose.foundation.interaction.HoverInteraction
import androidx.compose.foundation.interaction.Interaction
import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.ui.Modifier
import androidx.compose.ui.MotionDurationScale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.node.CompositionLocalConsumerModifierNode
import androidx.compose.ui.node.DrawModifierNode
import androidx.compose.ui.node.currentValueOf
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal class PressStateLayerNode(
    private val interactionSource: InteractionSource,
    private val ink: Color,
) : Modifier.Node(), DrawModifierNode, CompositionLocalConsumerModifierNode {

    private val alpha = Animatable(0f)
    /**
     * Running fade, kept so the next interaction can cancel it instead of letting two animations
     * fight over alpha.
     */
    private var fade: Job? = null

    override fun onAttach() {
        // Read once at attach; a scale factor of 0, as when animations are turned off, makes every
        // change snap instead of animate.
        val durationScale = coroutineScope.coroutineContext[MotionDurationScale]
        coroutineScope.launch {
            // Resets opacity on every attach, so a reattached node does not show a stale overlay.
            alpha.snapTo(0f)
            val interactions = mutableListOf<Interaction>()

            // Ended interactions are removed through the Press, Enter or Focus they reference, so
            // the list holds only ones still in progress; any other interaction changes no state
            // and leaves a running fade alone.
            interactionSource.interactions.collect { interaction ->
                when (interaction) {
                    is PressInteraction.Press -> interactions.add(interaction)
                    is PressInteraction.Release -> interactions.remove(interaction.press)
                    is PressInteraction.Cancel -> interactions.remove(interaction.press)
                    is HoverInteraction.Enter -> interactions.add(interaction)
                    is HoverInteraction.Exit -> interactions.remove(interaction.enter)
                    is FocusInteraction.Focus -> interactions.add(interaction)
                    is FocusInteraction.Unfocus -> interactions.remove(interaction.focus)
                    else -> return@collect
                }

                // The newest active interaction wins: hover entered and then a press leaves the
                // press last, so the pressed alpha applies, and after its release the hover alpha
                // returns. Focus shares the pressed alpha, and an empty list targets 0.
                val last = interactions.lastOrNull()
                val target = when (last) {
                    is PressInteraction.Press,
                    is FocusInteraction.Focus -> PressedStateLayerAlpha

                    is HoverInteraction.Enter -> HoveredStateLayerAlpha
                    else -> 0f
                }

                fade?.cancel()
                if (durationScale?.scaleFactor == 0f) {
                    alpha.snapTo(target)
                    return@collect
                }

                // Launched as a child so collection continues during the fade; rising to a higher
                // target uses the fade-in duration, falling uses the fade-out one.
                fade = launch {
                    alpha.animateTo(
                        target,
                        tween(
                            durationMillis = if (target > alpha.value) StateLayerFadeInMillis else StateLayerFadeOutMillis,
                            easing = LinearEasing,
                        ),
                    )
                }
            }
        }
    }

    override fun ContentDrawScope.draw() {
        // Content is drawn first so the overlay sits on top of it.
        drawContent()
        val value = alpha.value
        if (value > 0f) {
            // An unspecified ink falls back to the palette's primary text color.
            drawRect(
                color = (if (ink == Color.Unspecified) currentValueOf(LocalPalette).textPrimary else ink).copy(alpha = value),
            )
        }
    }

}
