/*
 * Builds two pairs of light and dark KaPalette values, each pair from seven base colours and a
 * dark flag, through the private kaPalette. Every semantic role is one of the base colours or that
 * colour at a fixed alpha, so changing a base colour moves every role derived from it. The dark
 * flag picks the glass alphas, the highlight strength and a fixed near-black deep background. The
 * glow colours pass through unchanged.
 */
package com.ka1.app.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Builds a palette from a few base colours; the semantic roles are tints of them, so each skin
 * only names what sets it apart.
 */
private fun kaPalette(
    isDark: Boolean,
    bg: Color,
    surface: Color,
    text: Color,
    accent: Color,
    accentOn: Color,
    glow1: Color,
    glow2: Color,
): KaPalette {
    // text2 and text3 also fill textSecondary and textMuted, so each legacy role and its newer
    // name always hold the same colour.
    val text2 = text.copy(alpha = 0.72f)
    val text3 = text.copy(alpha = 0.48f)
    val divider = text.copy(alpha = 0.12f)
    // The translucent fill of floating surfaces is less opaque in dark schemes: 0.62 alpha against
    // 0.78 in light ones.
    val glassA = surface.copy(alpha = if (isDark) 0.62f else 0.78f)
    // In light palettes bgDeep is bg forced to full alpha, so a translucent bg still gives an
    // opaque deep layer. Many background roles are plainly bg or surface, so they only diverge if
    // this mapping changes.
    return KaPalette(
        bg = bg,
        bgDeep = if (isDark) Color(0xFF07080C) else bg.copy(alpha = 1f),
        bgOuter = bg,
        barBg = surface.copy(alpha = 0.92f),
        text = text,
        text2 = text2,
        text3 = text3,
        divider = divider,
        glassA = glassA,
        glassB = surface.copy(alpha = if (isDark) 0.44f else 0.6f),
        glassBorder = text.copy(alpha = 0.08f),
        glassHi = Color.White.copy(alpha = if (isDark) 0.08f else 0.5f),
        accent = accent,
        accentOn = accentOn,
        glow1 = glow1,
        glow2 = glow2,
        glassSolid = surface,
        appCanvasBg = bg,
        homeContentBg = bg,
        pageContentBg = bg,
        sheetBg = surface,
        homeBottomBg = surface,
        textInputAreaBg = surface,
        cardSurface = surface,
        pillSurface = text.copy(alpha = 0.06f),
        inputInsetBg = text.copy(alpha = 0.05f),
        avatarSurface = accent.copy(alpha = 0.16f),
        micFill = accent,
        primaryButtonFill = accent,
        selectedFill = accent,
        selectedOn = accentOn,
        selectionContainer = accent.copy(alpha = 0.14f),
        secondaryActionContainer = text.copy(alpha = 0.08f),
        progressFill = accent,
        progressTrack = text.copy(alpha = 0.1f),
        textPrimary = text,
        textSecondary = text2,
        textMuted = text3,
        dividerSubtle = text.copy(alpha = 0.06f),
        isDark = isDark,
    )
}

val LightPalette: KaPalette = kaPalette(
    isDark = false, bg = Color(0xFFF4F5FB), surface = Color.White, text = Color(0xFF1B1D2A),
    accent = Color(0xFF5268A5), accentOn = Color.White, glow1 = Color(0x335268A5), glow2 = Color(0x33A58BE0),
)

/**
 * In both dark palettes accentOn equals bg, so content on an accent fill takes the background tone
 * rather than white.
 */
val DarkPalette: KaPalette = kaPalette(
    isDark = true, bg = Color(0xFF10121A), surface = Color(0xFF1C1F2B), text = Color(0xFFECEEF6),
    accent = Color(0xFF8EA2E0), accentOn = Color(0xFF10121A), glow1 = Color(0x338EA2E0), glow2 = Color(0x33B79CF0),
)

val DopamineCandyLightPalette: KaPalette = kaPalette(
    isDark = false, bg = Color(0xFFFFF3FA), surface = Color.White, text = Color(0xFF2A1730),
    accent = Color(0xFFFF66C4), accentOn = Color.White, glow1 = Color(0x40FF66C4), glow2 = Color(0x40FFD166),
)

val DopamineCandyDarkPalette: KaPalette = kaPalette(
    isDark = true, bg = Color(0xFF1A0F1C), surface = Color(0xFF2A1A2D), text = Color(0xFFFBEAF6),
    accent = Color(0xFFFF8AD4), accentOn = Color(0xFF1A0F1C), glow1 = Color(0x40FF8AD4), glow2 = Color(0x40FFD166),
)
