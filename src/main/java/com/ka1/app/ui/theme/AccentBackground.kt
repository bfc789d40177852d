package com.ka1.app.ui.theme

import androidx.compose.foundation.background
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape

/** Fills with the skin's [gradient], or with [solid] where the style has none (an empty list). */
fun Modifier.accentBackground(gradient: List<Color>, solid: Color, shape: Shape = RectangleShape): Modifier =
    if (gradient.isEmpty()) background(solid, shape) else background(Brush.verticalGradient(gradient), shape)
