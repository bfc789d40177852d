/*
 * Holds the shared rounded-corner shapes; Pill and Tile both use 16 dp but stay separate tokens,
 * so either can change alone.
 */
package com.ka1.app.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.unit.dp

/**
 * Corner radii: pill 16, card 24, sheet 28, FAB 18, tile 16, iconSq 12.
 */
object KaShape {
    val Pill = RoundedCornerShape(16.dp)
    val Tile = RoundedCornerShape(16.dp)
    val Card = RoundedCornerShape(24.dp)
    val Fab = RoundedCornerShape(18.dp)
    val IconSq = RoundedCornerShape(12.dp)
    val Sheet = RoundedCornerShape(28.dp)
}
