package com.ka1.app.ui.components

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Canonical sizing for the audio blob. */
object KaAudioBlob {
    val DefaultWidth: Dp = 190.dp
    /**
     * The height is a fifth of the width, so 190dp gives 38dp.
     */
    val LayoutHeight: Dp = DefaultWidth * 0.20f
}
