package com.ka1.app.feature.scene.core

/**
 * Scene server endpoint paths, kept in one place.
 */
object KaSceneEndpoint {
  /** Configuration endpoint. */
  const val config = "/scene/config"

  /** Balance endpoint. */
  const val balance = "/scene/balance"

  /** Compose leg. */
  const val compose = "/scene/compose"

  /** Understand leg. */
  const val understand = "/scene/understand"

  /** Explanation leg. */
  const val explain = "/scene/explain"
}
