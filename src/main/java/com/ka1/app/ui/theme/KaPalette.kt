/*
 * Holds one full set of theme colors: background, ink, glass, accent and glow tones, named
 * semantic roles and a dark-mode flag. Three status colors are derived from the primary button
 * fill.
 */
package com.ka1.app.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * As a data class, its equals, hashCode, copy and toString cover only the constructor values; the
 * derived status colors live in the body and never take part.
 */
data class KaPalette(
    // Backgrounds
    val bg: Color,
    val bgDeep: Color,
    val bgOuter: Color,
    val barBg: Color,
    // Ink
    val text: Color,
    val text2: Color,
    val text3: Color,
    val divider: Color,
    // Glass surfaces
    val glassA: Color,
    val glassB: Color,
    val glassBorder: Color,
    val glassHi: Color,
    // Accent
    val accent: Color,
    val accentOn: Color,
    // Atmospheric glows
    val glow1: Color,
    val glow2: Color,
    val glassSolid: Color,
    // Semantic roles
    val appCanvasBg: Color,
    val homeContentBg: Color,
    val pageContentBg: Color,
    val sheetBg: Color,
    val homeBottomBg: Color,
    val textInputAreaBg: Color,
    val cardSurface: Color,
    val pillSurface: Color,
    val inputInsetBg: Color,
    val avatarSurface: Color,
    val micFill: Color,
    val primaryButtonFill: Color,
    val selectedFill: Color,
    val selectedOn: Color,
    val selectionContainer: Color,
    val secondaryActionContainer: Color,
    val progressFill: Color,
    val progressTrack: Color,
    val textPrimary: Color,
    val textSecondary: Color,
    val textMuted: Color,
    val dividerSubtle: Color,
    val isDark: Boolean
) {
    // Status colors: the primary button fill moved to a fixed hue
    val danger: Color by lazy {
        // Computed on first read and then cached per instance, so a copy with a new
        // primaryButtonFill gets its own recomputed value.
        primaryButtonFill.withHue(8f)
    }
    val warning: Color by lazy {
        // Same derivation as danger, with hue argument 32.
        primaryButtonFill.withHue(32f)
    }
    val success: Color by lazy {
        // Same derivation as danger, with hue argument 142.
        primaryButtonFill.withHue(142f)
    }
}
