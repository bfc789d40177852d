/*
 * Wraps an Animatable for the overlay's reveal progress, from 0 when dismissed to 1 when
 * presented. present and dismiss animate toward those ends using the page spec for the given
 * motion policy, and snapTo jumps there without animating.
 */
package com.ka1.app.feature.history

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import com.ka1.app.ui.motion.MotionPolicy
import com.ka1.app.ui.theme.KaMotion

class HistoryRevealState internal constructor(
  internal val animation: Animatable<Float, AnimationVector1D>,
) {
  val progress: Float
    get() = animation.value

  suspend fun present(policy: MotionPolicy) {
    animation.animateTo(targetValue = 1f, animationSpec = KaMotion.page(policy = policy))
  }

  suspend fun dismiss(policy: MotionPolicy) {
    animation.animateTo(targetValue = 0f, animationSpec = KaMotion.page(policy = policy))
  }

  suspend fun snapTo(progress: Float) {
    // Clamping keeps progress within 0 to 1, so a value of 1.4 lands at 1 and -0.2 lands at 0.
    animation.snapTo(progress.coerceIn(0f, 1f))
  }
}
