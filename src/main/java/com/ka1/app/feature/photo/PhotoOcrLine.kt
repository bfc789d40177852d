/*
 * Holds one recognized text line with its rectangle, angle and turns.
 */
package com.ka1.app.feature.photo

data class PhotoOcrLine(
    val text: String,
    val rect: PhotoLayoutRect,
    val angle: Double = 0.0,
    val turns: Int = 0,
)
