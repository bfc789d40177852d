/*
 * Holds a scale factor with window size and width class, multiplying raw dp values by the factor.
 */
package com.ka1.app.ui.adaptive

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

data class KaUiScale(
    val factor: Float = 1f,
    val widthDp: Int = 390,
    val heightDp: Int = 844,
    val widthClass: WidthClass = WidthClass.Compact,
) {
    /**
     * With factor 1.2, dp(10) gives 12.dp.
     */
    fun dp(value: Int): Dp = (value * factor).dp
    fun dp(value: Float): Dp = (value * factor).dp
}
