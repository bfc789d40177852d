/*
 * Lets only one pill side hold the drag at a time and tags animations with a rising generation
 * number so stale ones can be recognised. A side must acquire before it can release or cancel.
 */
package com.ka1.app.feature.home

internal class HomeLanguageDragCoordinator {
  var activeSide: HomeLanguagePillSide? = null
    private set

  private var animationGeneration = 0L

  fun tryAcquire(side: HomeLanguagePillSide): Boolean {
    if (activeSide != null) return false
    activeSide = side
    return true
  }

  /**
   * Returns false when the other side or no side holds the drag, so a late release changes
   * nothing.
   */
  fun release(side: HomeLanguagePillSide): Boolean {
    if (activeSide != side) return false
    activeSide = null
    return true
  }

  fun cancel(side: HomeLanguagePillSide) {
    if (activeSide == side) activeSide = null
  }

  fun nextAnimationGeneration(): Long {
    animationGeneration += 1L
    return animationGeneration
  }

  /**
   * Bumping the counter makes every previously issued generation fail isCurrentAnimation.
   */
  fun invalidateAnimations() {
    animationGeneration += 1L
  }

  fun isCurrentAnimation(generation: Long): Boolean = generation == animationGeneration
}
