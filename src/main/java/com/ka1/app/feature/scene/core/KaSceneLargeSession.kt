package com.ka1.app.feature.scene.core

/**
 * The least that describes a large session: session id + byte count.
 */
data class KaSceneLargeSession(val id: String, val bytes: Long)
