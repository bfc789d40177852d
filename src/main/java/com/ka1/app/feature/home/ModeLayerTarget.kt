package com.ka1.app.feature.home

/**
 * Target alpha and offset direction for one mode layer.
 */
data class ModeLayerTarget(
    val alpha: Float,
    val offsetDirection: Float,
)

/**
 * - alpha: 1 for the selected layer, 0 for the others.
 * - offsetDirection: 0 for the selected layer, -1 for layers before it, 1 for those after it.
 */
fun modeLayerTarget(
    layer: HomeMode,
    selected: HomeMode,
): ModeLayerTarget {
    return ModeLayerTarget(
        alpha = if (layer == selected) 1f else 0f,
        offsetDirection = when {
            layer == selected -> 0f
            // Direction follows HomeMode declaration order, so reordering the enum changes which
            // side layers slide from.
            layer.ordinal < selected.ordinal -> -1f
            else -> 1f
        },
    )
}
