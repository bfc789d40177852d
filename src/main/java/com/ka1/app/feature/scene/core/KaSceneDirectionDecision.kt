package com.ka1.app.feature.scene.core

/**
 * Resolved direction plus a marker for whether it was predicted automatically
 * ([isAutomatic] is false when a manual override was used).
 */
data class KaSceneDirectionDecision(
  val direction: KaSceneTranslateDirection,
  val isAutomatic: Boolean,
)
