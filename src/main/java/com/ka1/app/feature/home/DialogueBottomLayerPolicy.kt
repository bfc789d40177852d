package com.ka1.app.feature.home

/**
 * Pointer input and semantics are set independently; zIndex orders this layer.
 */
data class DialogueBottomLayerPolicy(
    val receivesPointerInput: Boolean,
    val exposesSemantics: Boolean,
    val zIndex: Float,
)

/**
 * Only the layer that visually owns the bottom area takes pointer events, exposes semantics and
 * sits on top.
 */
fun resolveDialogueBottomLayerPolicy(
    layer: DialogueBottomKind,
    visualOwner: DialogueBottomKind,
): DialogueBottomLayerPolicy {
    val visible = layer == visualOwner
    return DialogueBottomLayerPolicy(
        receivesPointerInput = visible,
        exposesSemantics = visible,
        zIndex = if (visible) 1f else 0f,
    )
}
