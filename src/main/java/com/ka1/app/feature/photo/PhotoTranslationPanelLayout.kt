package com.ka1.app.feature.photo

/**
 * Photo translation panel heights: the minimum reveal is at least 17% of the screen height, fully expanded at most 78%.
 */
object PhotoTranslationPanelLayout {
    /**
     * With the defaults the floor is 17% of the screen. A header plus margin can raise it.
     */
    fun minimumVisibleHeight(
        screenHeight: Float,
        headerHeight: Float = 0f,
        marginPx: Float = 0f,
    ): Float = maxOf(screenHeight * MinimumVisibleRatio, headerHeight + marginPx)

    fun expandedVisibleHeight(
        screenHeight: Float,
        headerHeight: Float,
        contentHeight: Float,
    ): Float {
        // The floor ignores the header. Example: screen 2000, header 100, content 1800 gives 1920,
        // which is clamped to 1560.
        return (headerHeight + contentHeight + ContentBottomPadding).coerceIn(
            minimumValue = minimumVisibleHeight(screenHeight),
            maximumValue = screenHeight * MaximumVisibleRatio,
        )
    }

    const val MinimumVisibleRatio = 0.17f
    const val MaximumVisibleRatio = 0.78f
    const val ContentBottomPadding = 20f
    const val HeaderRevealMarginDp = 24f
}
