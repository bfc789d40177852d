/*
 * Pairs a logical layout size with the rotation in degrees applied to media.
 */
package com.ka1.app.feature.photo

data class PhotoMediaLayout(
    val logicalSize: PhotoSize,
    val rotationDegrees: Float,
)
