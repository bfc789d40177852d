package com.ka1.app.feature.home

/**
 * Target alpha and offset direction for one mode layer.
 */
data class ModeLayerTarget(
    val alpha: Float,
    val offsetDirection: Float,
)

/**
 * - alpha：选中层为 1，其余层为 0。
 * - offsetDirection：选中层为 0，排在选中层之前的为 -1，之后的为 1。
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
