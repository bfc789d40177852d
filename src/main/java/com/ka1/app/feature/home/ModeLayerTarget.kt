package com.ka1.app.feature.home

/**
 * Target alpha and offset direction for one mode layer.
 */
internal data class ModeLayerTarget(
    val alpha: Float,
    val offsetDirection: Float,
)
