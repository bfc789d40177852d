/*
 * Bundles width and height classes with font scale, built by resolveWindowProfile.
 */
package com.ka1.app.ui.adaptive

internal data class WindowProfile(
    val width: WidthClass,
    val height: HeightClass,
    val fontScale: Float,
)
