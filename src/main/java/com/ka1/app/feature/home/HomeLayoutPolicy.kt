package com.ka1.app.feature.home

import com.ka1.app.ui.adaptive.resolveHomeActionLayout
import com.ka1.app.ui.adaptive.resolveWindowProfile
import com.ka1.app.ui.adaptive.usesCompactVerticalSpacing

/**
 * Computes the home layout metrics from the window size and the font scale.
 */
fun resolveHomeLayout(
    widthDp: Int,
    heightDp: Int,
    fontScale: Float,
): HomeLayoutMetrics = resolveWindowProfile(widthDp, heightDp, fontScale).let { profile -> HomeLayoutMetrics(
    topBarHorizontalPaddingDp = 18,
    horizontalPaddingDp = 22,
    controlContainerMaxWidthDp = widthDp.coerceIn(0, 620),
    contentMaxWidthDp = (widthDp - 44).coerceAtMost(620).coerceAtLeast(0),
    actionIconSurfaceDp = 48,
    microphoneSlotDp = 104,
    microphoneDiameterDp = 84,
    actionToMicrophoneGapDp = 10,
    homeActionLayout = resolveHomeActionLayout(profile),
    compactVerticalSpacing = usesCompactVerticalSpacing(profile),
) }

/**
 * Positional arguments: the fourth and fifth flags are always true when the sixth is, e.g. width
 * 400 at fontScale 2 sets all three, width 500 at 1 none.
 */
internal fun resolveHomeTextLayout(
    widthDp: Int,
    fontScale: Float,
): HomeTextLayoutMetrics = HomeTextLayoutMetrics(
    11.5f,
    13f,
    11.5f,
    fontScale >= 1.3f,
    widthDp < 420 || fontScale > 1f,
    widthDp < 420 && fontScale >= 2f,
)
