/*
 * Shared dp sizes and colors for the home screen layout.
 */
package com.ka1.app.feature.home

internal object HomeVisualPolicy {
    const val LanguagePillHeightDp = 48
    const val BalanceRowHeightDp = 28
    const val ContentBottomRadiusDp = 30
    const val EarnVisibleHeightDp = 20
    const val MinimumTouchDp = 48
    /**
     * These literals exceed the Int range, so they are Long, and the top byte 0xFF gives full
     * opacity.
     */
    const val LightContentArgb = 0xFFFFFFFF
    const val LightBottomArgb = 0xFFE8E3F7
}
