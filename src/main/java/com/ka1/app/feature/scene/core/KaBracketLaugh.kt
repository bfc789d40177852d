package com.ka1.app.feature.scene.core

/** Laughter in brackets: count and intensity. */
data class KaBracketLaugh(
    val count: Int,
    val intensity: Int,
)
