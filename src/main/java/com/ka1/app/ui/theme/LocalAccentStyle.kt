package com.ka1.app.ui.theme

import androidx.compose.runtime.staticCompositionLocalOf

/** The current skin's accent style, beside [LocalPalette]; Root provides it. */
val LocalAccentStyle = staticCompositionLocalOf { ThemeAccentStyle.STANDARD }
