/*
 * Pixel offsets at which the left and right pills are drawn.
 */
package com.ka1.app.feature.home

data class HomeLanguageDragVisualOffsets(
    val leftPx: Float,
    val rightPx: Float,
)
