package com.ka1.app.ui.theme

import androidx.compose.ui.graphics.Color

/** The same saturation, value and alpha under another hue (degrees). */
fun Color.withHue(hue: Float): Color {
    val max = maxOf(red, green, blue)
    val min = minOf(red, green, blue)
    val saturation = if (max == 0f) 0f else (max - min) / max
    return Color.hsv(((hue % 360f) + 360f) % 360f, saturation, max, alpha)
}
