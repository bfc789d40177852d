/*
 * Fixed dp and sp sizes for the home top bar, kept as compile-time constants so that every layout
 * reads the same values.
 */
package com.ka1.app.feature.home

internal object HomeTopBarMetrics {
    /**
     * A unitless float, unlike the dp and sp entries around it.
     */
    const val CompactFontScaleThreshold = 1.5f
    const val CompactWidthThresholdDp = 284
    const val HeightDp = 52
    const val ExpandedHorizontalPaddingDp = 16
    const val ExpandedMaxRowWidthDp = 360
    const val SideVisualFadeDistanceDp = 16
    const val ModeSurfaceDp = 32
    /**
     * The 48 dp touch area around 32 dp content leaves 8 dp of margin on each side.
     */
    const val AvatarTouchDp = 48
    const val AvatarContentDp = 32
    /**
     * The 48 dp touch area is larger than the 25 dp icon it holds.
     */
    const val HistoryTouchDp = 48
    const val HistoryIconDp = 25
    const val VoiceSurfaceWidthDp = 74
    const val CompactVoiceSurfaceWidthDp = 48
    const val MoreSurfaceHeightDp = 48
    const val CollapsedModeMinWidthDp = 84
    const val LargeTextCollapsedModeWidthDp = 158
    const val CollapsedModeHorizontalPaddingDp = 12
    const val CollapsedModeChromeDp = 44
    const val CollapsedModeLabelSp = 17f
    const val CenterControlHeightDp = 32
    const val ModeSpacingDp = 6
    const val MoreSurfaceWidthDp = 48
    /**
     * The touch size is 4 dp larger than the 34 dp visible size below it.
     */
    const val CollapseTouchDp = 38
    const val CollapseVisibleDp = 34
}
