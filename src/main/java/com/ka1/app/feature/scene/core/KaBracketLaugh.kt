package com.ka1.app.feature.scene.core

/** Смех в скобках: количество и интенсивность. */
data class KaBracketLaugh(
    val count: Int,
    val intensity: Int,
)
