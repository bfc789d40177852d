/*
 * Gives each accent style its decorative colors for light and dark mode: gradient stop lists for
 * the top, bottom, controls and current row, plus a soft tint and a color for content on controls.
 * STANDARD returns an empty list from every gradient method and Transparent from softTint.
 */
package com.ka1.app.ui.theme

import androidx.compose.ui.graphics.Color

enum class ThemeAccentStyle {
    STANDARD,
    DOPAMINE_CANDY,
    ;

    /**
     * True for every style except STANDARD.
     */
    val isExpressive: Boolean
        get() = this != STANDARD

    fun topGradient(dark: Boolean): List<Color> = when (this) {
        STANDARD -> emptyList()
        DOPAMINE_CANDY -> if (dark) {
            listOf(Color(0xFF151018), Color(0xFF211827), Color(0xFF44243F))
        } else {
            listOf(Color(0xFFD9F4FF), Color(0xFFFFF6FB), Color(0xFFFFE1F2))
        }
    }

    fun bottomGradient(dark: Boolean): List<Color> = when (this) {
        STANDARD -> emptyList()
        DOPAMINE_CANDY -> if (dark) {
            listOf(Color(0xFF211827), Color(0xFF173246), Color(0xFF151018))
        } else {
            // The light bottom gradient has two stops, while the dark one has three.
            listOf(Color(0xFFFFE1F2), Color(0xFFD9F4FF))
        }
    }

    fun controlGradient(dark: Boolean): List<Color> = when (this) {
        STANDARD -> emptyList()
        DOPAMINE_CANDY -> if (dark) {
            listOf(Color(0xFFFF7DD0), Color(0xFF8B5BE8), Color(0xFF5CCBFF))
        } else {
            listOf(Color(0xFFFF66C4), Color(0xFFB978E6), Color(0xFF38BDF8))
        }
    }

    /**
     * Returns the same color regardless of style or mode.
     */
    fun controlOnColor(dark: Boolean): Color = Color(0xFFFFF6FB)

    fun currentRowGradient(dark: Boolean): List<Color> = when (this) {
        STANDARD -> emptyList()
        DOPAMINE_CANDY -> if (dark) {
            listOf(Color(0xFF44243F), Color(0xFF173246))
        } else {
            listOf(Color(0xFFFFD8F4), Color(0xFFD8E7FF))
        }
    }

    fun softTint(dark: Boolean): Color = when (this) {
        STANDARD -> Color.Transparent
        DOPAMINE_CANDY -> if (dark) Color(0xFF44243F) else Color(0xFFFFDDF4)
    }
}
