/*
 * Lists the selectable skins and, for each, its display label, a swatch color, the palette pair
 * for light and dark mode, and the accent style that supplies its decorative colors.
 */
package com.ka1.app.ui.theme

import androidx.compose.ui.graphics.Color

enum class ThemeSkin {
    BLUE_PURPLE,
    DOPAMINE_CANDY,
    ;

    val display: String
        get() = when (this) {
            BLUE_PURPLE -> "蓝紫"
            DOPAMINE_CANDY -> "多巴胺泡泡糖"
        }

    val previewColor: Color
        get() = when (this) {
            BLUE_PURPLE -> Color(0xFF5268A5)
            DOPAMINE_CANDY -> Color(0xFFFF66C4)
        }

    /**
     * BLUE_PURPLE uses the base light and dark palettes.
     */
    fun palette(dark: Boolean): KaPalette = when (this) {
        BLUE_PURPLE -> if (dark) DarkPalette else LightPalette
        DOPAMINE_CANDY -> if (dark) DopamineCandyDarkPalette else DopamineCandyLightPalette
    }

    val accentStyle: ThemeAccentStyle
        get() = when (this) {
            BLUE_PURPLE -> ThemeAccentStyle.STANDARD
            DOPAMINE_CANDY -> ThemeAccentStyle.DOPAMINE_CANDY
        }
}
