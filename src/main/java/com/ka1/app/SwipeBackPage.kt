/*
 * Wraps a sub-page so a horizontal drag moves it. Drag deltas become a fraction of the page width
 * held in an Animatable, and the graphics layer shifts the page by that fraction times the width.
 * On release, resolveGestureProgress and resolveSwipeBackRelease choose a target fraction and
 * whether to navigate. The page then animates to that target, and back is called when navigation
 * was chosen.
 */
package com.ka1.app

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.onSizeChanged
import com.ka1.app.ui.motion.MotionPolicy
import com.ka1.app.ui.motion.resolveGestureProgress
import com.ka1.app.ui.motion.resolveSwipeBackRelease
import com.ka1.app.ui.theme.KaMotion
import kotlinx.coroutines.launch

/**
 * A page that follows a rightward drag; released past the swipe-back threshold it slides out and
 * goes [back], otherwise it settles where it was.
 */
@Composable
internal fun SwipeBackPage(motion: MotionPolicy, back: () -> Unit, content: @Composable () -> Unit) {
    val scope = rememberCoroutineScope()
    // Fraction 0 means the page sits in place; the drag and the release animation both write this
    // one value.
    val fraction = remember { Animatable(0f) }
    // Stays 0 until the first size change, so the offset and translation are 0 before layout.
    var width by remember { mutableIntStateOf(0) }
    // Each delta is added to the current offset in pixels and turned back into a fraction. With
    // width 400 and fraction 0.25, a delta of 20 gives position 120, which resolveGestureProgress
    // turns into the new fraction.
    val drag = rememberDraggableState { delta ->
        scope.launch { fraction.snapTo(resolveGestureProgress(fraction.value * width + delta, width.toFloat(), 0f).fraction) }
    }
    Box(
        Modifier.fillMaxSize()
            .onSizeChanged { width = it.width }
            .graphicsLayer { translationX = fraction.value * width }
            .draggable(drag, Orientation.Horizontal, onDragStopped = { velocity ->
                val progress = resolveGestureProgress(fraction.value * width, width.toFloat(), velocity)
                val release = resolveSwipeBackRelease(progress.fraction, progress.velocityPxPerSecond)
                fraction.animateTo(release.targetFraction, KaMotion.pagePush(motion))
                if (release.navigateOnRelease) back()
            }),
    ) { content() }
}
