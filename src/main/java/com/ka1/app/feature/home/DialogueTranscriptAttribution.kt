/*
 * Pairs a transcript label with the colour slot used for it.
 */
package com.ka1.app.feature.home

internal data class DialogueTranscriptAttribution(
    val label: String,
    val colorIndex: Int,
)
