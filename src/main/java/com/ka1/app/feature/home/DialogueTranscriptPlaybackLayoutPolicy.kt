/*
 * Dp sizes and top offsets for a playback control's touch area and visible surface.
 */
package com.ka1.app.feature.home

internal data class DialogueTranscriptPlaybackLayoutPolicy(
    val touchTargetDp: Int,
    val visibleSurfaceDp: Int,
    val touchTopOffsetDp: Int,
    val visibleSurfaceTopOffsetDp: Int,
)
