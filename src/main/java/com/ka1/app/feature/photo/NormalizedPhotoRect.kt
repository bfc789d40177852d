/*
 * Photo rectangle stored as a left/top origin plus width and height.
 */
package com.ka1.app.feature.photo

data class NormalizedPhotoRect(
    val left: Float,
    val top: Float,
    val width: Float,
    val height: Float,
)
