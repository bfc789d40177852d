package com.ka1.app.feature.home

/**
 * Translation is stored in dp, not pixels; convert before applying.
 */
data class DialogueBottomVisual(
    val alpha: Float,
    val translationYDp: Float,
)

/**
 * 线上/线下双描述层直接按 progress 取视觉值。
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
