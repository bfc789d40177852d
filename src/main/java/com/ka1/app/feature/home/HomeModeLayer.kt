package com.ka1.app.feature.home

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import com.ka1.app.ui.theme.KaMotion

/**
 * One mode's layer of a stack: the selected mode fades and slides in, the others fade out toward
 * their side of the mode order. A layer stays composed until it has faded out; while it is not the
 * selected one, a barrier takes its touches and it shows nothing to accessibility.
 */
@Composable
internal fun HomeModeLayer(layer: HomeMode, selected: HomeMode, travelDp: Float, content: @Composable () -> Unit) {
    val target = modeLayerTarget(layer, selected)
    val morph = HomeModeMorphValues(
        alpha = animateFloatAsState(target.alpha, KaMotion.standard(), label = "mode-alpha").value,
        offsetDirection = animateFloatAsState(target.offsetDirection, KaMotion.standard(), label = "mode-offset").value,
    )
    if (layer != selected && morph.alpha <= 0f) return
    val on = layer == selected
    val policy = HomeModeLayerPolicy(receivesPointerInput = on, exposesSemantics = on, zIndex = if (on) 1f else 0f)
    Box(
        Modifier.layerPolicy(policy.receivesPointerInput, policy.exposesSemantics, policy.zIndex)
            .graphicsLayer { alpha = morph.alpha; translationX = morph.offsetDirection * travelDp.dp.toPx() },
    ) { content() }
}

/**
 * Applies a layer's policy: the owning layer reads pointer events without taking them, any other
 * consumes them before its content sees them and drops its semantics; [zIndex] puts the owner on top.
 */
internal fun Modifier.layerPolicy(receivesPointerInput: Boolean, exposesSemantics: Boolean, zIndex: Float): Modifier =
    zIndex(zIndex)
        .pointerInput(receivesPointerInput) {
            awaitPointerEventScope { if (receivesPointerInput) awaitPointerEventsForever() else consumePointerEvents() }
        }
        .then(if (exposesSemantics) Modifier else Modifier.clearAndSetSemantics {})
