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
 * 只有视觉归属层接收指针事件、暴露语义并置于上层。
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
