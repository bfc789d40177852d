/*
 * Classifies window size into a profile, then derives the spacing and home layout choices from
 * that profile.
 */
package com.ka1.app.ui.adaptive

internal fun resolveWindowProfile(widthDp: Int, heightDp: Int, fontScale: Float): WindowProfile = WindowProfile(
    width = when {
        // Bounds are exclusive upper limits: 599 dp is Compact, 600 dp is Medium, 840 dp is
        // Expanded.
        widthDp < 600 -> WidthClass.Compact
        widthDp < 840 -> WidthClass.Medium
        else -> WidthClass.Expanded
    },
    height = if (heightDp < 480) HeightClass.Compact else HeightClass.Regular,
    fontScale = fontScale,
)

/**
 * True for short windows or a font scale of 2 and up, so a 700 dp tall window at scale 2.0 counts.
 */
internal fun usesCompactVerticalSpacing(profile: WindowProfile): Boolean =
    profile.height == HeightClass.Compact || profile.fontScale >= 2f

/**
 * Returns SingleRow for every profile.
 */
internal fun resolveHomeActionLayout(profile: WindowProfile): HomeActionLayout =
    HomeActionLayout.SingleRow
