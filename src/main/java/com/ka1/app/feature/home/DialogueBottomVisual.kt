package com.ka1.app.feature.home

/**
 * Translation is stored in dp, not pixels; convert before applying.
 */
data class DialogueBottomVisual(
    val alpha: Float,
    val translationYDp: Float,
)

/**
 * The online and offline bottom layers take their visual values straight from progress.
 */
fun resolveDialogueBottomVisual(
    progress: Float,
    travelDp: Float,
): DialogueBottomVisual {
    val safeProgress = progress.coerceIn(0f, 1f)
    val safeTravel = travelDp.coerceAtLeast(0f)
    return DialogueBottomVisual(
        alpha = safeProgress,
        translationYDp = (1f - safeProgress) * safeTravel,
    )
}
