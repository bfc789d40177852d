package com.ka1.app.ui.theme

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

/** The palette of the current theme skin and scheme; Root provides it. */
val LocalPalette: ProvidableCompositionLocal<KaPalette> = staticCompositionLocalOf { LightPalette }
