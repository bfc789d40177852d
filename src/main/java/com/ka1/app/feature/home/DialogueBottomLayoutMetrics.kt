/*
 * Groups dialogue bottom padding in dp with the home action layout to apply.
 */
package com.ka1.app.feature.home

import com.ka1.app.ui.adaptive.HomeActionLayout

internal data class DialogueBottomLayoutMetrics(
    val horizontalPaddingDp: Int,
    val verticalPaddingDp: Int,
    val homeActionLayout: HomeActionLayout,
)
