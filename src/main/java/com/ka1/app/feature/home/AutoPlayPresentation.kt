/*
 * Carries auto-play labels, full and compact, with active and available flags.
 */
package com.ka1.app.feature.home

internal data class AutoPlayPresentation(
    val label: String,
    val compactLabel: String,
    val active: Boolean,
    val available: Boolean,
)
