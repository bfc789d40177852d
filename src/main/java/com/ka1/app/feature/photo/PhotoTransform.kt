package com.ka1.app.feature.photo

/*
 * Photo view state: rotation, scale and pan.
 */
data class PhotoTransform(
    val rotationDegrees: Int = 0,
    val scale: Float = 1f,
    val offsetX: Float = 0f,
    val offsetY: Float = 0f
)
