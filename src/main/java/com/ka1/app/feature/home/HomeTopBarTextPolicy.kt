/*
 * Bundles top bar text choices: a compact flag, a collapsed width in dp, and labels keyed by
 * processing mode.
 */
package com.ka1.app.feature.home

internal data class HomeTopBarTextPolicy(
    val compact: Boolean,
    val collapsedWidthDp: Int,
    val collapsedLabel: String,
    val processingLabels: Map<DialogueProcessingMode, String>,
    val autoPlayLabel: String,
)
