package com.ka1.app.feature.home

/**
 * Pointer input and semantics are set independently; zIndex orders this layer.
 */
internal data class DialogueBottomLayerPolicy(
    val receivesPointerInput: Boolean,
    val exposesSemantics: Boolean,
    val zIndex: Float,
)
