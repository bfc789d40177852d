/*
 * Holds the home screen sizes in dp, the chosen action layout and a compact-spacing flag.
 * resolveHomeLayout fixes every size except the two max widths, which follow window width.
 */
package com.ka1.app.feature.home

import com.ka1.app.ui.adaptive.HomeActionLayout

data class HomeLayoutMetrics(
    val topBarHorizontalPaddingDp: Int,
    val horizontalPaddingDp: Int,
    val controlContainerMaxWidthDp: Int,
    val contentMaxWidthDp: Int,
    val actionIconSurfaceDp: Int,
    val microphoneSlotDp: Int,
    val microphoneDiameterDp: Int,
    val actionToMicrophoneGapDp: Int,
    val homeActionLayout: HomeActionLayout,
    val compactVerticalSpacing: Boolean,
)
