/*
 * One text row with rect and angle; weight counts non-blank characters.
 */
package com.ka1.app.feature.photo

data class PhotoLayoutRow(val text: String, val rect: PhotoLayoutRect, val angle: Double = 0.0, val turns: Int = 0) {
    val weight get() = text.count { !it.isWhitespace() }
}
