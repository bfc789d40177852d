/*
 * Immutable value holding two visibility flags and three integer dp sizes for the home balance
 * display.
 */
package com.ka1.app.feature.home

internal data class HomeBalancePresentation(
    val showCloudTime: Boolean,
    val showVoiceChars: Boolean,
    val earnVisibleHeightDp: Int,
    val earnTouchHeightDp: Int,
    val rowHeightDp: Int,
)
