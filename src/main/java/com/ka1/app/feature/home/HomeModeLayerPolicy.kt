/*
 * Groups whether a home mode layer takes pointer input, exposes semantics, and its zIndex.
 */
package com.ka1.app.feature.home

data class HomeModeLayerPolicy(
    val receivesPointerInput: Boolean,
    val exposesSemantics: Boolean,
    val zIndex: Float,
)
