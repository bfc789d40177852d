/*
 * Two separate flags for whether the leading and trailing sides are shown.
 */
package com.ka1.app.feature.home

internal data class HomeTopBarPresentation(
    val showLeading: Boolean,
    val showTrailing: Boolean,
)
