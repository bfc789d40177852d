/*
 * Immutable value grouping a single-row flag, icon and microphone dp sizes, a gap, and a secondary
 * action count.
 */
package com.ka1.app.feature.home

internal data class HomeBottomBarMetrics(
    val isSingleRow: Boolean,
    val actionIconSurfaceDp: Int,
    val actionToMicrophoneGapDp: Int,
    val microphoneSlotDp: Int,
    val microphoneDiameterDp: Int,
    val secondaryActionCount: Int,
)
